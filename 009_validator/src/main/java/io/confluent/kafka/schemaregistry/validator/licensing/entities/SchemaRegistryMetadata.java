/*
 * Pairs the licences a registry reports with its server version, as MetadataUtils.getMetadata
 * builds it. equals and hashCode go through List.equals, so the same licences in another order
 * make a different value. They also compare the version string, which getMetadata sets to
 * "unknown" when the server gives none.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import java.util.List;
import java.util.Objects;

/**
 * The licences and the server version a registry reports.
 */
public class SchemaRegistryMetadata {

  private final List<LocalV1License> licenses;
  private final String version;

  public SchemaRegistryMetadata(List<LocalV1License> licenses, String version) {
    this.licenses = licenses;
    this.version = version;
  }

  public List<LocalV1License> getLicenses() {
    return licenses;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SchemaRegistryMetadata)) {
      return false;
    }
    SchemaRegistryMetadata that = (SchemaRegistryMetadata) o;
    return Objects.equals(licenses, that.licenses) && Objects.equals(version, that.version);
  }

  @Override
  public int hashCode() {
    return Objects.hash(licenses, version);
  }

  @Override
  public String toString() {
    return "SchemaRegistryMetadata{licenses=" + licenses + ", version='" + version + "'}";
  }
}
