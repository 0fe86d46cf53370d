/*
 * Holds one link's description as an immutable value object and exposes it to Jackson under
 * snake_case JSON keys. Callers fill the nested Builder, whose setters reject null for required
 * properties; build then reports any required property still unset before it calls the private
 * constructor. Because of that order, every field except the three cluster ids is non-null once an
 * instance exists. equals and hashCode rely on that and dereference those fields directly. They
 * treat the three optional ids as null-aware values.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import jakarta.annotation.Nullable;

import java.util.UUID;

/**
 * Every field is final and is set once by the private constructor, and only Builder.build calls
 * it, so instances cannot change after construction.
 */
final class AutoValue_LinkData extends LinkData {

  /**
   * Fields kind through categoryCounts are never null after build; only sourceClusterId,
   * destinationClusterId and remoteClusterId may hold null.
   */
  private final String kind;

  private final Resource.Metadata metadata;

  private final String sourceClusterId;

  private final String destinationClusterId;

  private final String remoteClusterId;

  private final String linkName;

  private final UUID linkId;

  private final String clusterLinkId;

  private final ImmutableList<String> topics;

  private final String linkError;

  private final String linkErrorMessage;

  private final String linkState;

  private final ImmutableList<LinkTaskData> tasks;

  private final ImmutableList<LinkCategoryData> categoryCounts;

  /**
   * Assigns without any checks of its own; the null rules are applied in Builder before this runs,
   * so callers must go through the builder.
   */
  private AutoValue_LinkData(
      String kind,
      Resource.Metadata metadata,
      @Nullable String sourceClusterId,
      @Nullable String destinationClusterId,
      @Nullable String remoteClusterId,
      String linkName,
      UUID linkId,
      String clusterLinkId,
      ImmutableList<String> topics,
      String linkError,
      String linkErrorMessage,
      String linkState,
      ImmutableList<LinkTaskData> tasks,
      ImmutableList<LinkCategoryData> categoryCounts) {
    this.kind = kind;
    this.metadata = metadata;
    this.sourceClusterId = sourceClusterId;
    this.destinationClusterId = destinationClusterId;
    this.remoteClusterId = remoteClusterId;
    this.linkName = linkName;
    this.linkId = linkId;
    this.clusterLinkId = clusterLinkId;
    this.topics = topics;
    this.linkError = linkError;
    this.linkErrorMessage = linkErrorMessage;
    this.linkState = linkState;
    this.tasks = tasks;
    this.categoryCounts = categoryCounts;
  }

  /**
   * Each getter's JsonProperty sets the key Jackson uses for that value, so changing a key changes
   * the JSON format without touching the Java API.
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

  /**
   * One of three optional properties; the builder never requires it, so this getter may return
   * null.
   */
  @JsonProperty("source_cluster_id")
  @Nullable
  @Override
  public String getSourceClusterId() {
    return sourceClusterId;
  }

  @JsonProperty("destination_cluster_id")
  @Nullable
  @Override
  public String getDestinationClusterId() {
    return destinationClusterId;
  }

  @JsonProperty("remote_cluster_id")
  @Nullable
  @Override
  public String getRemoteClusterId() {
    return remoteClusterId;
  }

  @JsonProperty("link_name")
  @Override
  public String getLinkName() {
    return linkName;
  }

  @JsonProperty("link_id")
  @Override
  public UUID getLinkId() {
    return linkId;
  }

  @JsonProperty("cluster_link_id")
  @Override
  public String getClusterLinkId() {
    return clusterLinkId;
  }

  /**
   * The JSON key is topic_names although the Java property is topics, so JSON clients see a
   * different name than the getter.
   */
  @JsonProperty("topic_names")
  @Override
  public ImmutableList<String> getTopics() {
    return topics;
  }

  @JsonProperty("link_error")
  @Override
  public String getLinkError() {
    return linkError;
  }

  @JsonProperty("link_error_message")
  @Override
  public String getLinkErrorMessage() {
    return linkErrorMessage;
  }

  @JsonProperty("link_state")
  @Override
  public String getLinkState() {
    return linkState;
  }

  @JsonProperty("tasks")
  @Override
  public ImmutableList<LinkTaskData> getTasks() {
    return tasks;
  }

  @JsonProperty("category_counts")
  @Override
  public ImmutableList<LinkCategoryData> getCategoryCounts() {
    return categoryCounts;
  }

  /**
   * Prints every property in declaration order as name=value; an unset optional id prints as the
   * text null, and the lists use their own toString.
   */
  @Override
  public String toString() {
    return "LinkData{"
        + "kind=" + kind + ", "
        + "metadata=" + metadata + ", "
        + "sourceClusterId=" + sourceClusterId + ", "
        + "destinationClusterId=" + destinationClusterId + ", "
        + "remoteClusterId=" + remoteClusterId + ", "
        + "linkName=" + linkName + ", "
        + "linkId=" + linkId + ", "
        + "clusterLinkId=" + clusterLinkId + ", "
        + "topics=" + topics + ", "
        + "linkError=" + linkError + ", "
        + "linkErrorMessage=" + linkErrorMessage + ", "
        + "linkState=" + linkState + ", "
        + "tasks=" + tasks + ", "
        + "categoryCounts=" + categoryCounts
        + "}";
  }

  /**
   * Accepts any LinkData, not only this class, and reads the other object through its getters, so
   * the comparison is by value across implementations.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LinkData) {
      LinkData that = (LinkData) o;
      return this.kind.equals(that.getKind())
          && this.metadata.equals(that.getMetadata())
          && (this.sourceClusterId == null ? that.getSourceClusterId() == null : this.sourceClusterId.equals(that.getSourceClusterId()))
          && (this.destinationClusterId == null ? that.getDestinationClusterId() == null : this.destinationClusterId.equals(that.getDestinationClusterId()))
          && (this.remoteClusterId == null ? that.getRemoteClusterId() == null : this.remoteClusterId.equals(that.getRemoteClusterId()))
          && this.linkName.equals(that.getLinkName())
          && this.linkId.equals(that.getLinkId())
          && this.clusterLinkId.equals(that.getClusterLinkId())
          && this.topics.equals(that.getTopics())
          && this.linkError.equals(that.getLinkError())
          && this.linkErrorMessage.equals(that.getLinkErrorMessage())
          && this.linkState.equals(that.getLinkState())
          && this.tasks.equals(that.getTasks())
          && this.categoryCounts.equals(that.getCategoryCounts());
    }
    return false;
  }

  /**
   * Folds the properties in declaration order: multiply the running value by 1000003, then XOR in
   * that property's hash, using 0 for a null optional id. For example, the first step gives
   * 1000003 ^ kind.hashCode(). int overflow wraps silently. Equal instances of this class
   * therefore hash alike.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.kind.hashCode();
    h *= 1000003;
    h ^= this.metadata.hashCode();
    h *= 1000003;
    h ^= (this.sourceClusterId == null) ? 0 : this.sourceClusterId.hashCode();
    h *= 1000003;
    h ^= (this.destinationClusterId == null) ? 0 : this.destinationClusterId.hashCode();
    h *= 1000003;
    h ^= (this.remoteClusterId == null) ? 0 : this.remoteClusterId.hashCode();
    h *= 1000003;
    h ^= this.linkName.hashCode();
    h *= 1000003;
    h ^= this.linkId.hashCode();
    h *= 1000003;
    h ^= this.clusterLinkId.hashCode();
    h *= 1000003;
    h ^= this.topics.hashCode();
    h *= 1000003;
    h ^= this.linkError.hashCode();
    h *= 1000003;
    h ^= this.linkErrorMessage.hashCode();
    h *= 1000003;
    h ^= this.linkState.hashCode();
    h *= 1000003;
    h ^= this.tasks.hashCode();
    h *= 1000003;
    h ^= this.categoryCounts.hashCode();
    return h;
  }

  /**
   * Gathers values one setter at a time with no synchronization; each setter returns this for
   * chaining. build leaves the fields in place, so a builder can produce further objects.
   */
  static final class Builder extends LinkData.Builder {
    private String kind;
    private Resource.Metadata metadata;
    private String sourceClusterId;
    private String destinationClusterId;
    private String remoteClusterId;
    private String linkName;
    private UUID linkId;
    private String clusterLinkId;
    private ImmutableList<String> topics;
    private String linkError;
    private String linkErrorMessage;
    private String linkState;
    private ImmutableList<LinkTaskData> tasks;
    private ImmutableList<LinkCategoryData> categoryCounts;
    /**
     * Required setters throw NullPointerException naming the property at the call, so a null value
     * fails there instead of surfacing later in build.
     */
    @Override
    public LinkData.Builder setKind(String kind) {
      if (kind == null) {
        throw new NullPointerException("Null kind");
      }
      this.kind = kind;
      return this;
    }
    @Override
    public LinkData.Builder setMetadata(Resource.Metadata metadata) {
      if (metadata == null) {
        throw new NullPointerException("Null metadata");
      }
      this.metadata = metadata;
      return this;
    }
    /**
     * The three optional setters accept null, and passing null clears a value set earlier.
     */
    @Override
    public LinkData.Builder setSourceClusterId(@Nullable String sourceClusterId) {
      this.sourceClusterId = sourceClusterId;
      return this;
    }
    @Override
    public LinkData.Builder setDestinationClusterId(@Nullable String destinationClusterId) {
      this.destinationClusterId = destinationClusterId;
      return this;
    }
    @Override
    public LinkData.Builder setRemoteClusterId(@Nullable String remoteClusterId) {
      this.remoteClusterId = remoteClusterId;
      return this;
    }
    @Override
    public LinkData.Builder setLinkName(String linkName) {
      if (linkName == null) {
        throw new NullPointerException("Null linkName");
      }
      this.linkName = linkName;
      return this;
    }
    @Override
    public LinkData.Builder setLinkId(UUID linkId) {
      if (linkId == null) {
        throw new NullPointerException("Null linkId");
      }
      this.linkId = linkId;
      return this;
    }
    @Override
    public LinkData.Builder setClusterLinkId(String clusterLinkId) {
      if (clusterLinkId == null) {
        throw new NullPointerException("Null clusterLinkId");
      }
      this.clusterLinkId = clusterLinkId;
      return this;
    }
    @Override
    public LinkData.Builder setTopics(ImmutableList<String> topics) {
      if (topics == null) {
        throw new NullPointerException("Null topics");
      }
      this.topics = topics;
      return this;
    }
    @Override
    public LinkData.Builder setLinkError(String linkError) {
      if (linkError == null) {
        throw new NullPointerException("Null linkError");
      }
      this.linkError = linkError;
      return this;
    }
    @Override
    public LinkData.Builder setLinkErrorMessage(String linkErrorMessage) {
      if (linkErrorMessage == null) {
        throw new NullPointerException("Null linkErrorMessage");
      }
      this.linkErrorMessage = linkErrorMessage;
      return this;
    }
    @Override
    public LinkData.Builder setLinkState(String linkState) {
      if (linkState == null) {
        throw new NullPointerException("Null linkState");
      }
      this.linkState = linkState;
      return this;
    }
    @Override
    public LinkData.Builder setTasks(ImmutableList<LinkTaskData> tasks) {
      if (tasks == null) {
        throw new NullPointerException("Null tasks");
      }
      this.tasks = tasks;
      return this;
    }
    @Override
    public LinkData.Builder setCategoryCounts(ImmutableList<LinkCategoryData> categoryCounts) {
      if (categoryCounts == null) {
        throw new NullPointerException("Null categoryCounts");
      }
      this.categoryCounts = categoryCounts;
      return this;
    }
    /**
     * Collects the names of all required properties never set and reports them in one
     * IllegalStateException, so the caller sees every gap at once.
     */
    @Override
    public LinkData build() {
      // Each missing name is appended with a leading space; if only linkName and topics are unset,
      // the message reads "Missing required properties: linkName topics".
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
      if (linkId == null) {
        missing += " linkId";
      }
      if (clusterLinkId == null) {
        missing += " clusterLinkId";
      }
      if (topics == null) {
        missing += " topics";
      }
      if (linkError == null) {
        missing += " linkError";
      }
      if (linkErrorMessage == null) {
        missing += " linkErrorMessage";
      }
      if (linkState == null) {
        missing += " linkState";
      }
      if (tasks == null) {
        missing += " tasks";
      }
      if (categoryCounts == null) {
        missing += " categoryCounts";
      }
      // The string stays empty only when every required check passed, so this is the single gate
      // before the constructor.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's current values as they are, so the built object holds the same list
      // instances that were given to the setters.
      return new AutoValue_LinkData(
          this.kind,
          this.metadata,
          this.sourceClusterId,
          this.destinationClusterId,
          this.remoteClusterId,
          this.linkName,
          this.linkId,
          this.clusterLinkId,
          this.topics,
          this.linkError,
          this.linkErrorMessage,
          this.linkState,
          this.tasks,
          this.categoryCounts);
    }
  }

}
