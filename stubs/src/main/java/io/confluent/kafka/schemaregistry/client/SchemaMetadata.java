// Stands in for the maker's schema-registry SchemaMetadata (not on Maven Central): one version of a subject.
package io.confluent.kafka.schemaregistry.client;

public class SchemaMetadata {

  private final int id;
  private final int version;

  public SchemaMetadata(int id, int version) {
    this.id = id;
    this.version = version;
  }

  public int getId() {
    return id;
  }

  public int getVersion() {
    return version;
  }
}
