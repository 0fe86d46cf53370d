// Stands in for the maker's RecordNameStrategy (not on Maven Central): the subject is the full name of the
// record's schema (a ParsedSchema or an Avro Schema).
package io.confluent.kafka.serializers.subject;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import org.apache.avro.Schema;

@SuppressWarnings("rawtypes")
public class RecordNameStrategy implements SubjectNameStrategy {

  @Override
  public String subjectName(String topic, boolean isKey, Object schema) {
    if (schema == null) {
      return null;
    }
    return schema instanceof ParsedSchema ? ((ParsedSchema) schema).name() : ((Schema) schema).getFullName();
  }

  @Override
  public boolean usesSchema() {
    return true;
  }
}
