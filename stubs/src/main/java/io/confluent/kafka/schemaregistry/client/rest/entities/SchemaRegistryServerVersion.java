// Stands in for the maker's schema-registry SchemaRegistryServerVersion entity (not on Maven Central): the
// version a registry reports.
package io.confluent.kafka.schemaregistry.client.rest.entities;

public class SchemaRegistryServerVersion {

  private final String version;

  public SchemaRegistryServerVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }
}
