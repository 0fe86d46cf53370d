/*
 * Serialises one replica's status as a KafkaReplicaStatus resource. fromReplicaStatus returns a
 * MetadataBuilder, and build copies the cluster, topic, partition, broker, leadership and log end
 * offset from the ReplicaStatus.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.ReplicaStatus;

/** The status of one replica of a partition. */
public final class ReplicaStatusData {
  @JsonProperty("kind")
  public final String kind = "KafkaReplicaStatus";
  @JsonProperty("metadata")
  public final Resource.Metadata metadata;
  @JsonProperty("cluster_id")
  public final String clusterId;
  @JsonProperty("topic_name")
  public final String topicName;
  @JsonProperty("partition_id")
  public final int partitionId;
  @JsonProperty("broker_id")
  public final int brokerId;
  @JsonProperty("is_leader")
  public final boolean leader;
  @JsonProperty("log_end_offset")
  public final long logEndOffset;

  private ReplicaStatusData(Resource.Metadata metadata, ReplicaStatus status) {
    this.metadata = metadata;
    this.clusterId = status.getClusterId();
    this.topicName = status.getTopicName();
    this.partitionId = status.getPartitionId();
    this.brokerId = status.getBrokerId();
    this.leader = status.isLeader();
    this.logEndOffset = status.getLogEndOffset();
  }

  public static MetadataBuilder<ReplicaStatusData> fromReplicaStatus(ReplicaStatus status) {
    // The lambda captures the ReplicaStatus and reads it only when build runs, after setMetadata;
    // a build without setMetadata gives null metadata.
    return new MetadataBuilder<>(metadata -> new ReplicaStatusData(metadata, status));
  }
}
