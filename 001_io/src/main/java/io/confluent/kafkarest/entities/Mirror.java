/*
 * Value object for one mirror topic as listed or described. It is built only through create, which
 * forwards to a private constructor. It carries the link and topic names, the partition count,
 * per-partition lags, the mirror state with its error and status time, the stopped log end offsets
 * and any state transition errors. Lists are held by reference, not copied.
 */
package io.confluent.kafkarest.entities;

import java.util.List;
import org.apache.kafka.clients.admin.ClusterLinkTaskError;
import org.apache.kafka.clients.admin.MirrorTopicDescription;
import org.apache.kafka.common.MirrorTopicError;

/** A mirror topic: its link, source topic, state and per-partition lags. */
public final class Mirror {
  private final String linkName;
  private final String mirrorTopicName;
  private final String sourceTopicName;
  private final int numPartitions;
  private final List<TopicPartitionLag> partitionLagList;
  /**
   * Kafka's own mirror topic state enum, the type that MirrorStatus.getState maps filter names
   * onto by matching name.
   */
  private final MirrorTopicDescription.State mirrorStatus;
  private final MirrorTopicError mirrorTopicError;
  private final long statusTimeMs;
  private final List<Long> stoppedLogEndOffsets;
  private final List<ClusterLinkTaskError> mirrorStateTransitionErrors;

  private Mirror(String linkName, String mirrorTopicName, String sourceTopicName, int numPartitions,
      List<TopicPartitionLag> partitionLagList, MirrorTopicDescription.State mirrorStatus,
      MirrorTopicError mirrorTopicError, long statusTimeMs, List<Long> stoppedLogEndOffsets,
      List<ClusterLinkTaskError> mirrorStateTransitionErrors) {
    this.linkName = linkName;
    this.mirrorTopicName = mirrorTopicName;
    this.sourceTopicName = sourceTopicName;
    this.numPartitions = numPartitions;
    this.partitionLagList = partitionLagList;
    this.mirrorStatus = mirrorStatus;
    this.mirrorTopicError = mirrorTopicError;
    this.statusTimeMs = statusTimeMs;
    this.stoppedLogEndOffsets = stoppedLogEndOffsets;
    this.mirrorStateTransitionErrors = mirrorStateTransitionErrors;
  }

  /**
   * Arguments follow constructor order. With several Strings, several Lists and an int next to a
   * long, a swapped argument can still compile, so callers must match positions exactly.
   */
  public static Mirror create(String linkName, String mirrorTopicName, String sourceTopicName, int numPartitions,
      List<TopicPartitionLag> partitionLagList, MirrorTopicDescription.State mirrorStatus,
      MirrorTopicError mirrorTopicError, long statusTimeMs, List<Long> stoppedLogEndOffsets,
      List<ClusterLinkTaskError> mirrorStateTransitionErrors) {
    return new Mirror(linkName, mirrorTopicName, sourceTopicName, numPartitions, partitionLagList, mirrorStatus,
        mirrorTopicError, statusTimeMs, stoppedLogEndOffsets, mirrorStateTransitionErrors);
  }

  public String getLinkName() {
    return linkName;
  }

  public String getMirrorTopicName() {
    return mirrorTopicName;
  }

  public String getSourceTopicName() {
    return sourceTopicName;
  }

  public int getNumPartitions() {
    return numPartitions;
  }

  public List<TopicPartitionLag> getPartitionLagList() {
    return partitionLagList;
  }

  /**
   * Returns the Kafka state enum, not MirrorStatus. To compare against a filter, convert the
   * filter with MirrorStatus.getState.
   */
  public MirrorTopicDescription.State getMirrorStatus() {
    return mirrorStatus;
  }

  public MirrorTopicError getMirrorTopicError() {
    return mirrorTopicError;
  }

  public long getStatusTimeMs() {
    return statusTimeMs;
  }

  public List<Long> getStoppedLogEndOffsets() {
    return stoppedLogEndOffsets;
  }

  public List<ClusterLinkTaskError> getMirrorStateTransitionErrors() {
    return mirrorStateTransitionErrors;
  }
}
