package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.SchemaRegistryMetadata;

import java.util.List;

/**
 * Reads what a registry reports about itself: its licences and its server version.
 */
public final class MetadataUtils {

  public static final String UNKNOWN_VERSION = "unknown";

  private MetadataUtils() {
  }

  public static SchemaRegistryMetadata getMetadata(SchemaRegistryClient client) {
    String version = getVersion(client);
    return new SchemaRegistryMetadata(getLicenses(client), version != null ? version : UNKNOWN_VERSION);
  }

  /**
   * A registry that reports no licence runs the open-source build; one that cannot be asked gives
   * a single UNKNOWN licence.
   */
  public static List<LocalV1License> getLicenses(SchemaRegistryClient client) {
    try {
      List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(
          client.getSchemaRegistryDeployment().getAttributes());
      if (licenses.isEmpty()) {
        return List.of(new LocalV1License(LicenseType.OPEN_SOURCE, DeploymentScope.CP));
      }
      return licenses;
    } catch (Exception e) {
      return List.of(new LocalV1License(LicenseType.UNKNOWN, DeploymentScope.UNKNOWN));
    }
  }

  public static String getVersion(SchemaRegistryClient client) {
    try {
      return client.getSchemaRegistryServerVersion().getVersion();
    } catch (Exception e) {
      return null;
    }
  }
}
