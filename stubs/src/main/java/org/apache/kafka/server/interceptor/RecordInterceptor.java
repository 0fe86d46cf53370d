// Stands in for the broker fork's record interceptor hook, which no Apache Kafka release has: the broker
// creates one per topic whose configs ask for it and calls onAppend for each record it appends.
package org.apache.kafka.server.interceptor;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.record.Record;

public interface RecordInterceptor extends Configurable, AutoCloseable {

  enum RecordInterceptorResponse {
    ACCEPT,
    REJECT
  }

  RecordInterceptorResponse onAppend(TopicPartition tp, Record record);

  @Override
  void close();
}
