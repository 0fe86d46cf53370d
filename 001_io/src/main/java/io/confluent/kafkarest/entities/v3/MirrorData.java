/*
 * Describes a mirror topic as an immutable value implemented by the generated AutoValue_MirrorData
 * class. builder fixes the kind to KafkaMirror, fromMirror copies every other property from a
 * Mirror, and MirrorDataList then adds each mirror's metadata before build.
 */
package io.confluent.kafkarest.entities.v3;

import com.google.common.collect.ImmutableList;
import io.confluent.kafkarest.entities.Mirror;

/** A mirror topic resource; AutoValue_MirrorData is its implementation. */
public abstract class MirrorData {

  /**
   * Package-private, so only this package can subclass it.
   */
  MirrorData() {
  }

  public abstract String getKind();

  public abstract Resource.Metadata getMetadata();

  public abstract String getLinkName();

  public abstract String getMirrorTopicName();

  public abstract String getSourceTopicName();

  public abstract int getNumPartitions();

  public abstract ImmutableList<MirrorLagData> getMirrorLags();

  public abstract String getMirrorStatus();

  public abstract String getMirrorTopicError();

  public abstract long getStateTimeMs();

  public abstract ImmutableList<LinkTaskErrorData> getMirrorStateTransitionErrors();

  public static Builder builder() {
    // Every builder made here already has the kind KafkaMirror; setKind can still replace it.
    return new AutoValue_MirrorData.Builder().setKind("KafkaMirror");
  }

  /** Every property of the mirror but its metadata. */
  public static Builder fromMirror(Mirror mirror) {
    // Partition lags become MirrorLagData and transition errors become LinkTaskErrorData, each
    // list keeping the Mirror's order. Status and topic error are stored by name(), and the
    // Mirror's status time feeds the stateTimeMs property. Metadata stays unset here.
    return builder()
        .setLinkName(mirror.getLinkName())
        .setMirrorTopicName(mirror.getMirrorTopicName())
        .setSourceTopicName(mirror.getSourceTopicName())
        .setNumPartitions(mirror.getNumPartitions())
        .setMirrorLags(mirror.getPartitionLagList().stream().map(MirrorLagData::fromTopicPartitionLag)
            .collect(ImmutableList.toImmutableList()))
        .setMirrorStatus(mirror.getMirrorStatus().name())
        .setMirrorTopicError(mirror.getMirrorTopicError().name())
        .setStateTimeMs(mirror.getStatusTimeMs())
        .setMirrorStateTransitionErrors(mirror.getMirrorStateTransitionErrors().stream()
            .map(LinkTaskErrorData::fromTaskError).collect(ImmutableList.toImmutableList()));
  }

  public abstract static class Builder {

    Builder() {
    }

    public abstract Builder setKind(String kind);

    public abstract Builder setMetadata(Resource.Metadata metadata);

    public abstract Builder setLinkName(String linkName);

    public abstract Builder setMirrorTopicName(String mirrorTopicName);

    public abstract Builder setSourceTopicName(String sourceTopicName);

    public abstract Builder setNumPartitions(int numPartitions);

    public abstract Builder setMirrorLags(ImmutableList<MirrorLagData> mirrorLags);

    public abstract Builder setMirrorStatus(String mirrorStatus);

    public abstract Builder setMirrorTopicError(String mirrorTopicError);

    public abstract Builder setStateTimeMs(long stateTimeMs);

    public abstract Builder setMirrorStateTransitionErrors(ImmutableList<LinkTaskErrorData> mirrorStateTransitionErrors);

    public abstract MirrorData build();
  }
}
