// Stands in for the maker's TopicNameStrategy (not on Maven Central): the subject is <topic>-key or <topic>-value.
package io.confluent.kafka.serializers.subject;

import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

@SuppressWarnings("rawtypes")
public class TopicNameStrategy implements SubjectNameStrategy {

  @Override
  public String subjectName(String topic, boolean isKey, Object schema) {
    return topic + (isKey ? "-key" : "-value");
  }
}
