// Stands in for the maker's GenericContainerWithVersion (not on Maven Central): a deserialized Avro value with
// the version of its schema within its subject.
package io.confluent.kafka.serializers;

import org.apache.avro.generic.GenericContainer;

public class GenericContainerWithVersion {

  private final GenericContainer container;
  private final Integer version;

  public GenericContainerWithVersion(GenericContainer container, Integer version) {
    this.container = container;
    this.version = version;
  }

  public GenericContainer container() {
    return container;
  }

  public Integer version() {
    return version;
  }
}
