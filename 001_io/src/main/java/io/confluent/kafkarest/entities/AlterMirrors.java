/*
 * Holds one mirror topic's result from a bulk mirror state change. It is built only through create
 * and exposes each field through a getter. Lag and truncation lists are stored as given.
 */
package io.confluent.kafkarest.entities;

import io.confluent.kafkarest.entities.v3.PartitionTruncationInfo;
import java.util.List;

/**
 * The outcome of one mirror topic's state change: no error code on success, else the status and message, with
 * its lags and, for a truncate-and-restore, what was truncated.
 */
public final class AlterMirrors {
  private final String mirrorTopicName;
  /**
   * Boxed rather than int, so getErrorCode can return null.
   */
  private final Integer errorCode;
  private final String errorMessage;
  private final List<TopicPartitionLag> mirrorLags;
  /**
   * A primitive long, so unlike errorCode it always holds a value, even for changes that are not
   * truncations; the caller supplies it.
   */
  private final long messagesTruncated;
  private final List<PartitionTruncationInfo> partitionTruncationInfo;

  private AlterMirrors(String mirrorTopicName, Integer errorCode, String errorMessage, List<TopicPartitionLag> mirrorLags,
      long messagesTruncated, List<PartitionTruncationInfo> partitionTruncationInfo) {
    this.mirrorTopicName = mirrorTopicName;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.mirrorLags = mirrorLags;
    this.messagesTruncated = messagesTruncated;
    this.partitionTruncationInfo = partitionTruncationInfo;
  }

  /**
   * Forwards to the private constructor in the same argument order. The lists are kept by
   * reference, so later changes to them show through the getters.
   */
  public static AlterMirrors create(String mirrorTopicName, Integer errorCode, String errorMessage,
      List<TopicPartitionLag> mirrorLags, long messagesTruncated, List<PartitionTruncationInfo> partitionTruncationInfo) {
    return new AlterMirrors(mirrorTopicName, errorCode, errorMessage, mirrorLags, messagesTruncated, partitionTruncationInfo);
  }

  public String getMirrorTopicName() {
    return mirrorTopicName;
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public List<TopicPartitionLag> getMirrorLags() {
    return mirrorLags;
  }

  public long getMessagesTruncated() {
    return messagesTruncated;
  }

  public List<PartitionTruncationInfo> getPartitionTruncationInfo() {
    return partitionTruncationInfo;
  }
}
