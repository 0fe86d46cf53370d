/*
 * Turns a list of per-topic mirror state-change results into a KafkaAlterMirrorsResponse
 * collection. create maps each AlterMirrors result through the AlterMirrorsData constructor, which
 * copies the topic name, error fields, truncation figures and per-partition lags into JSON fields.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.AlterMirrors;
import java.util.List;
import java.util.stream.Collectors;

/** The outcome of a mirror state change, per mirror topic. */
public final class AlterMirrorsResponse extends DataList<AlterMirrorsResponse.AlterMirrorsData> {

  private AlterMirrorsResponse(ResourceCollection.Metadata metadata, List<AlterMirrorsData> data) {
    super("KafkaAlterMirrorsResponse", metadata, data);
  }

  public static AlterMirrorsResponse create(ResourceCollection.Metadata metadata, List<AlterMirrors> results) {
    // Keeps the order of the results and makes one AlterMirrorsData per result, so an empty list
    // gives a response with empty data.
    return new AlterMirrorsResponse(metadata, results.stream().map(AlterMirrorsData::new).collect(Collectors.toList()));
  }

  /**
   * NON_NULL leaves null fields out of the JSON; messages_truncated is a primitive long, so it is
   * always written.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static final class AlterMirrorsData {
    @JsonProperty("mirror_topic_name")
    public final String mirrorTopicName;
    @JsonProperty("error_code")
    public final Integer errorCode;
    @JsonProperty("error_message")
    public final String errorMessage;
    @JsonProperty("mirror_lags")
    public final List<MirrorLagData> mirrorLags;
    @JsonProperty("messages_truncated")
    public final long messagesTruncated;
    @JsonProperty("partition_level_truncation_data")
    public final List<PartitionTruncationInfo> partitionLevelTruncationData;

    private AlterMirrorsData(AlterMirrors result) {
      this.mirrorTopicName = result.getMirrorTopicName();
      this.errorCode = result.getErrorCode();
      this.errorMessage = result.getErrorMessage();
      // Each TopicPartitionLag becomes a MirrorLagData that holds only the partition number, lag
      // and offset; the topic name is dropped.
      this.mirrorLags = result.getMirrorLags().stream().map(MirrorLagData::fromTopicPartitionLag).collect(Collectors.toList());
      this.messagesTruncated = result.getMessagesTruncated();
      this.partitionLevelTruncationData = result.getPartitionTruncationInfo();
    }
  }
}
