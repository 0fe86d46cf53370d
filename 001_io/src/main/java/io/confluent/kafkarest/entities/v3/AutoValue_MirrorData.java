/*
 * Holds the state of one mirror topic on a link as an immutable value object, exposed to Jackson
 * under snake_case keys. The nested Builder requires every property. Its setters reject null
 * references. Its primitive setters store into boxed fields so that build can tell which
 * properties are unset. build reports every missing property and then calls the private
 * constructor, so no field of a built instance is null. equals and hashCode compare the two
 * primitives directly and every other property through equals and hashCode.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

/**
 * Every field is final and is set once by the private constructor, which only Builder.build calls.
 */
final class AutoValue_MirrorData extends MirrorData {

  private final String kind;

  private final Resource.Metadata metadata;

  private final String linkName;

  private final String mirrorTopicName;

  private final String sourceTopicName;

  /**
   * A primitive, so it can never be null here; the builder tracks whether it was set through a
   * boxed copy.
   */
  private final int numPartitions;

  private final ImmutableList<MirrorLagData> mirrorLags;

  private final String mirrorStatus;

  private final String mirrorTopicError;

  /**
   * A primitive long; it is hashed by folding its two 32-bit halves together.
   */
  private final long stateTimeMs;

  private final ImmutableList<LinkTaskErrorData> mirrorStateTransitionErrors;

  /**
   * Assigns without checks; Builder.build has already ensured that no reference is null and has
   * unboxed the two primitives.
   */
  private AutoValue_MirrorData(
      String kind,
      Resource.Metadata metadata,
      String linkName,
      String mirrorTopicName,
      String sourceTopicName,
      int numPartitions,
      ImmutableList<MirrorLagData> mirrorLags,
      String mirrorStatus,
      String mirrorTopicError,
      long stateTimeMs,
      ImmutableList<LinkTaskErrorData> mirrorStateTransitionErrors) {
    this.kind = kind;
    this.metadata = metadata;
    this.linkName = linkName;
    this.mirrorTopicName = mirrorTopicName;
    this.sourceTopicName = sourceTopicName;
    this.numPartitions = numPartitions;
    this.mirrorLags = mirrorLags;
    this.mirrorStatus = mirrorStatus;
    this.mirrorTopicError = mirrorTopicError;
    this.stateTimeMs = stateTimeMs;
    this.mirrorStateTransitionErrors = mirrorStateTransitionErrors;
  }

  /**
   * Each JsonProperty gives the key Jackson writes for that getter; changing a key changes the
   * JSON format only.
   */
  @JsonProperty("kind")
  @Override
  public String getKind() {
    return kind;
  }

  @JsonProperty("metadata")
  @Override
  public Resource.Metadata getMetadata() {
    return metadata;
  }

  @JsonProperty("link_name")
  @Override
  public String getLinkName() {
    return linkName;
  }

  @JsonProperty("mirror_topic_name")
  @Override
  public String getMirrorTopicName() {
    return mirrorTopicName;
  }

  @JsonProperty("source_topic_name")
  @Override
  public String getSourceTopicName() {
    return sourceTopicName;
  }

  @JsonProperty("num_partitions")
  @Override
  public int getNumPartitions() {
    return numPartitions;
  }

  @JsonProperty("mirror_lags")
  @Override
  public ImmutableList<MirrorLagData> getMirrorLags() {
    return mirrorLags;
  }

  @JsonProperty("mirror_status")
  @Override
  public String getMirrorStatus() {
    return mirrorStatus;
  }

  @JsonProperty("mirror_topic_error")
  @Override
  public String getMirrorTopicError() {
    return mirrorTopicError;
  }

  @JsonProperty("state_time_ms")
  @Override
  public long getStateTimeMs() {
    return stateTimeMs;
  }

  /**
   * Exposed under the key mirror_state_transition_errors; the builder requires the list, so it is
   * never null.
   */
  @JsonProperty("mirror_state_transition_errors")
  @Override
  public ImmutableList<LinkTaskErrorData> getMirrorStateTransitionErrors() {
    return mirrorStateTransitionErrors;
  }

  /**
   * Prints every property in declaration order as name=value, with the primitives in decimal and
   * the lists through their own toString.
   */
  @Override
  public String toString() {
    return "MirrorData{"
        + "kind=" + kind + ", "
        + "metadata=" + metadata + ", "
        + "linkName=" + linkName + ", "
        + "mirrorTopicName=" + mirrorTopicName + ", "
        + "sourceTopicName=" + sourceTopicName + ", "
        + "numPartitions=" + numPartitions + ", "
        + "mirrorLags=" + mirrorLags + ", "
        + "mirrorStatus=" + mirrorStatus + ", "
        + "mirrorTopicError=" + mirrorTopicError + ", "
        + "stateTimeMs=" + stateTimeMs + ", "
        + "mirrorStateTransitionErrors=" + mirrorStateTransitionErrors
        + "}";
  }

  /**
   * Accepts any MirrorData and reads the other object through getters, so the comparison is by
   * value across implementations.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MirrorData) {
      MirrorData that = (MirrorData) o;
      return this.kind.equals(that.getKind())
          && this.metadata.equals(that.getMetadata())
          && this.linkName.equals(that.getLinkName())
          && this.mirrorTopicName.equals(that.getMirrorTopicName())
          && this.sourceTopicName.equals(that.getSourceTopicName())
          && this.numPartitions == that.getNumPartitions()
          && this.mirrorLags.equals(that.getMirrorLags())
          && this.mirrorStatus.equals(that.getMirrorStatus())
          && this.mirrorTopicError.equals(that.getMirrorTopicError())
          && this.stateTimeMs == that.getStateTimeMs()
          && this.mirrorStateTransitionErrors.equals(that.getMirrorStateTransitionErrors());
    }
    return false;
  }

  /**
   * Same fold as the other value types: multiply by 1000003, then XOR in each property's hash in
   * declaration order, with int overflow wrapping silently.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.kind.hashCode();
    h *= 1000003;
    h ^= this.metadata.hashCode();
    h *= 1000003;
    h ^= this.linkName.hashCode();
    h *= 1000003;
    h ^= this.mirrorTopicName.hashCode();
    h *= 1000003;
    h ^= this.sourceTopicName.hashCode();
    h *= 1000003;
    // An int contributes its own value directly as its hash.
    h ^= this.numPartitions;
    h *= 1000003;
    h ^= this.mirrorLags.hashCode();
    h *= 1000003;
    h ^= this.mirrorStatus.hashCode();
    h *= 1000003;
    h ^= this.mirrorTopicError.hashCode();
    h *= 1000003;
    // Folds the high half into the low half. For stateTimeMs = 2^32 + 5, the high half is 1 and
    // the low half is 5, so 1 ^ 5 contributes 4.
    h ^= (int) ((this.stateTimeMs >>> 32) ^ this.stateTimeMs);
    h *= 1000003;
    h ^= this.mirrorStateTransitionErrors.hashCode();
    return h;
  }

  /**
   * Gathers values with no synchronization; setters return this for chaining, and build does not
   * reset anything.
   */
  static final class Builder extends MirrorData.Builder {
    private String kind;
    private Resource.Metadata metadata;
    private String linkName;
    private String mirrorTopicName;
    private String sourceTopicName;
    /**
     * Boxed so that null means never set. build can then report numPartitions as missing even
     * though its setter takes an int, and a value of 0 still counts as set.
     */
    private Integer numPartitions;
    private ImmutableList<MirrorLagData> mirrorLags;
    private String mirrorStatus;
    private String mirrorTopicError;
    private Long stateTimeMs;
    private ImmutableList<LinkTaskErrorData> mirrorStateTransitionErrors;
    @Override
    public MirrorData.Builder setKind(String kind) {
      if (kind == null) {
        throw new NullPointerException("Null kind");
      }
      this.kind = kind;
      return this;
    }
    @Override
    public MirrorData.Builder setMetadata(Resource.Metadata metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    @Override
    public MirrorData.Builder setLinkName(String linkName) {
      if (linkName == null) {
        throw new NullPointerException("Null linkName");
      }
      this.linkName = linkName;
      return this;
    }
    @Override
    public MirrorData.Builder setMirrorTopicName(String mirrorTopicName) {
      if (mirrorTopicName == null) {
        throw new NullPointerException("Null mirrorTopicName");
      }
      this.mirrorTopicName = mirrorTopicName;
      return this;
    }
    @Override
    public MirrorData.Builder setSourceTopicName(String sourceTopicName) {
      if (sourceTopicName == null) {
        throw new NullPointerException("Null sourceTopicName");
      }
      this.sourceTopicName = sourceTopicName;
      return this;
    }
    /**
     * Takes a primitive, so no null check is needed; any int is stored, including zero or a
     * negative value.
     */
    @Override
    public MirrorData.Builder setNumPartitions(int numPartitions) {
      this.numPartitions = numPartitions;
      return this;
    }
    @Override
    public MirrorData.Builder setMirrorLags(ImmutableList<MirrorLagData> mirrorLags) {
      if (mirrorLags == null) {
        throw new NullPointerException("Null mirrorLags");
      }
      this.mirrorLags = mirrorLags;
      return this;
    }
    @Override
    public MirrorData.Builder setMirrorStatus(String mirrorStatus) {
      if (mirrorStatus == null) {
        throw new NullPointerException("Null mirrorStatus");
      }
      this.mirrorStatus = mirrorStatus;
      return this;
    }
    @Override
    public MirrorData.Builder setMirrorTopicError(String mirrorTopicError) {
      if (mirrorTopicError == null) {
        throw new NullPointerException("Null mirrorTopicError");
      }
      this.mirrorTopicError = mirrorTopicError;
      return this;
    }
    /**
     * Like setNumPartitions, this stores into a boxed field, so calling it with 0 marks the
     * property as set.
     */
    @Override
    public MirrorData.Builder setStateTimeMs(long stateTimeMs) {
      this.stateTimeMs = stateTimeMs;
      return this;
    }
    @Override
    public MirrorData.Builder setMirrorStateTransitionErrors(ImmutableList<LinkTaskErrorData> mirrorStateTransitionErrors) {
      if (mirrorStateTransitionErrors == null) {
        throw new NullPointerException("Null mirrorStateTransitionErrors");
      }
      this.mirrorStateTransitionErrors = mirrorStateTransitionErrors;
      return this;
    }
    /**
     * Lists every required property still unset, in declaration order, and throws one
     * IllegalStateException naming them all.
     */
    @Override
    public MirrorData build() {
      // Names are appended with a leading space; for example, unset numPartitions and stateTimeMs
      // give "Missing required properties: numPartitions stateTimeMs".
      String missing = "";
      if (kind == null) {
        missing += " kind";
      }
      if (metadata == null) {
        missing += " metadata";
      }
      if (linkName == null) {
        missing += " linkName";
      }
      if (mirrorTopicName == null) {
        missing += " mirrorTopicName";
      }
      if (sourceTopicName == null) {
        missing += " sourceTopicName";
      }
      if (numPartitions == null) {
        missing += " numPartitions";
      }
      if (mirrorLags == null) {
        missing += " mirrorLags";
      }
      if (mirrorStatus == null) {
        missing += " mirrorStatus";
      }
      if (mirrorTopicError == null) {
        missing += " mirrorTopicError";
      }
      if (stateTimeMs == null) {
        missing += " stateTimeMs";
      }
      if (mirrorStateTransitionErrors == null) {
        missing += " mirrorStateTransitionErrors";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // numPartitions and stateTimeMs are unboxed here. The checks above must run first, because
      // unboxing a null would throw NullPointerException instead of the descriptive error.
      return new AutoValue_MirrorData(
          this.kind,
          this.metadata,
          this.linkName,
          this.mirrorTopicName,
          this.sourceTopicName,
          this.numPartitions,
          this.mirrorLags,
          this.mirrorStatus,
          this.mirrorTopicError,
          this.stateTimeMs,
          this.mirrorStateTransitionErrors);
    }
  }

}
