/*
 * Immutable record of one partition replica, built by ReplicaStatusManagerImpl from the admin
 * client's replica status reply. The partition comes from the reply's key; the broker, leader flag
 * and log end offset come from the status entry. That manager sorts these records by topic name,
 * partition id and broker id.
 */
package io.confluent.kafkarest.entities;

/** One replica of a partition: the broker holding it, whether it leads and its log end offset. */
public final class ReplicaStatus {
  private final String clusterId;
  private final String topicName;
  private final int partitionId;
  private final int brokerId;
  private final boolean leader;
  private final long logEndOffset;

  public ReplicaStatus(String clusterId, String topicName, int partitionId, int brokerId, boolean leader, long logEndOffset) {
    this.clusterId = clusterId;
    this.topicName = topicName;
    this.partitionId = partitionId;
    this.brokerId = brokerId;
    this.leader = leader;
    this.logEndOffset = logEndOffset;
  }

  public String getClusterId() {
    return clusterId;
  }

  public String getTopicName() {
    return topicName;
  }

  public int getPartitionId() {
    return partitionId;
  }

  public int getBrokerId() {
    return brokerId;
  }

  public boolean isLeader() {
    return leader;
  }

  public long getLogEndOffset() {
    return logEndOffset;
  }
}
