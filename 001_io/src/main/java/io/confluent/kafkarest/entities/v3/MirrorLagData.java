/*
 * Serialises one mirror partition's lag and last source fetch offset from a TopicPartitionLag.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.TopicPartitionLag;

/** The lag of one mirror partition behind its source (-1 when unknown). */
public final class MirrorLagData {
  @JsonProperty("partition")
  public final int partition;
  @JsonProperty("lag")
  public final long lag;
  @JsonProperty("last_source_fetch_offset")
  public final long lastSourceFetchOffset;

  private MirrorLagData(int partition, long lag, long lastSourceFetchOffset) {
    this.partition = partition;
    this.lag = lag;
    this.lastSourceFetchOffset = lastSourceFetchOffset;
  }

  public static MirrorLagData fromTopicPartitionLag(TopicPartitionLag lag) {
    // Only the partition number is kept from the TopicPartition, so the topic name is dropped;
    // getOffset is written as last_source_fetch_offset.
    return new MirrorLagData(lag.getTopicPartition().partition(), lag.getLag(), lag.getOffset());
  }
}
