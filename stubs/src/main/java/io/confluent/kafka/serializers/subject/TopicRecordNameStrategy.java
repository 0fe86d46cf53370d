// Stands in for the maker's TopicRecordNameStrategy (not on Maven Central): the subject is
// <topic>-<full record name>.
package io.confluent.kafka.serializers.subject;

public class TopicRecordNameStrategy extends RecordNameStrategy {

  @Override
  public String subjectName(String topic, boolean isKey, Object schema) {
    String recordName = super.subjectName(topic, isKey, schema);
    return recordName == null ? null : topic + "-" + recordName;
  }
}
