/*
 * Copies one partition's truncation figures from an admin-client AlterMirrorsResult into JSON
 * fields; AlterMirrorsResponse serialises a list of these per mirror topic.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import org.apache.kafka.clients.admin.AlterMirrorsResult;

/** What a truncate-and-restore removed from one partition. */
public final class PartitionTruncationInfo {
  @JsonProperty("partition_id")
  public final int partitionId;
  @JsonProperty("offset_truncated_to")
  public final long offsetTruncatedTo;
  @JsonProperty("messages_truncated")
  public final long messagesTruncated;

  private PartitionTruncationInfo(int partitionId, long offsetTruncatedTo, long messagesTruncated) {
    this.partitionId = partitionId;
    this.offsetTruncatedTo = offsetTruncatedTo;
    this.messagesTruncated = messagesTruncated;
  }

  public static PartitionTruncationInfo fromResponseTruncationData(AlterMirrorsResult.PartitionTruncation data) {
    // The three values are copied unchanged from the admin-client record: the partition, the
    // offset truncated to, and the count of messages removed.
    return new PartitionTruncationInfo(data.partition(), data.offsetTruncatedTo(), data.messagesTruncated());
  }
}
