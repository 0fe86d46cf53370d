// Stands in for the maker's SubjectNameStrategy (not on Maven Central): names the registry subject of a key's or
// value's schema. The schema given is a ParsedSchema or an Avro Schema, as the caller holds it.
package io.confluent.kafka.serializers.subject.strategy;

import java.util.Map;

import org.apache.kafka.common.Configurable;

public interface SubjectNameStrategy<T> extends Configurable {

  String subjectName(String topic, boolean isKey, T schema);

  /** Whether the subject depends on the schema (else it may be called with a null schema). */
  default boolean usesSchema() {
    return false;
  }

  @Override
  default void configure(Map<String, ?> configs) {
  }
}
