/*
 * Serialises a topic's last produced time as a KafkaLastProducedTime resource. fromProducedTime
 * returns a MetadataBuilder whose factory copies the cluster id, topic name and timestamp from the
 * LastProducedTime once setMetadata and build are called.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.LastProducedTime;

/** When a record was last produced to a topic, in ms since the epoch (-1 when never). */
public final class LastProducedTimeData {
  @JsonProperty("kind")
  public final String kind = "KafkaLastProducedTime";
  @JsonProperty("metadata")
  public final Resource.Metadata metadata;
  @JsonProperty("cluster_id")
  public final String clusterId;
  @JsonProperty("topic_name")
  public final String topicName;
  @JsonProperty("last_produced_time")
  public final long lastProducedTime;

  private LastProducedTimeData(Resource.Metadata metadata, LastProducedTime time) {
    this.metadata = metadata;
    this.clusterId = time.getClusterId();
    this.topicName = time.getTopicName();
    this.lastProducedTime = time.getTimestamp();
  }

  public static MetadataBuilder<LastProducedTimeData> fromProducedTime(LastProducedTime time) {
    // The lambda captures the LastProducedTime and reads it only at build time, so no data object
    // exists until build runs.
    return new MetadataBuilder<>(metadata -> new LastProducedTimeData(metadata, time));
  }
}
