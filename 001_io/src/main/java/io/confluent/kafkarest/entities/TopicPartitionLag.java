package io.confluent.kafkarest.entities;

import org.apache.kafka.common.TopicPartition;

/** How far one mirror partition is behind its source (-1 when unknown), and the offset the lag is measured at. */
public final class TopicPartitionLag {
  private final TopicPartition topicPartition;
  private final long lag;
  private final long offset;

  private TopicPartitionLag(TopicPartition topicPartition, long lag, long offset) {
    this.topicPartition = topicPartition;
    this.lag = lag;
    this.offset = offset;
  }

  public static TopicPartitionLag create(TopicPartition topicPartition, long lag, long offset) {
    return new TopicPartitionLag(topicPartition, lag, offset);
  }

  public TopicPartition getTopicPartition() {
    return topicPartition;
  }

  public long getLag() {
    return lag;
  }

  public long getOffset() {
    return offset;
  }
}
