// Stands in for the maker's schema-registry SchemaRegistryDeployment entity (not on Maven Central): the
// deployment attributes a registry reports.
package io.confluent.kafka.schemaregistry.client.rest.entities;

import java.util.List;

public class SchemaRegistryDeployment {

  private final List<String> attributes;

  public SchemaRegistryDeployment(List<String> attributes) {
    this.attributes = attributes;
  }

  public List<String> getAttributes() {
    return attributes;
  }
}
