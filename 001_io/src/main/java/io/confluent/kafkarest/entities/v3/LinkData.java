/*
 * Describes a cluster link as an immutable value whose implementation is the generated
 * AutoValue_LinkData class. builder fixes the kind to KafkaLink, fromLink fills every other
 * property from a Link, and the caller adds metadata before build. The three cluster ids may be
 * null; the other properties have no @Nullable marker.
 */
package io.confluent.kafkarest.entities.v3;

import com.google.common.collect.ImmutableList;
import io.confluent.kafkarest.entities.Link;
import jakarta.annotation.Nullable;
import java.util.UUID;

/** A cluster link resource; AutoValue_LinkData is its implementation. */
public abstract class LinkData {

  /**
   * The package-private constructor keeps subclasses, such as the AutoValue implementation, inside
   * this package.
   */
  LinkData() {
  }

  public abstract String getKind();

  public abstract Resource.Metadata getMetadata();

  @Nullable
  public abstract String getSourceClusterId();

  @Nullable
  public abstract String getDestinationClusterId();

  @Nullable
  public abstract String getRemoteClusterId();

  public abstract String getLinkName();

  public abstract UUID getLinkId();

  public abstract String getClusterLinkId();

  public abstract ImmutableList<String> getTopics();

  public abstract String getLinkError();

  public abstract String getLinkErrorMessage();

  public abstract String getLinkState();

  public abstract ImmutableList<LinkTaskData> getTasks();

  public abstract ImmutableList<LinkCategoryData> getCategoryCounts();

  public static Builder builder() {
    // The kind is set here, so every builder from this method already carries KafkaLink; setKind
    // can still change it.
    return new AutoValue_LinkData.Builder().setKind("KafkaLink");
  }

  /** Every property of the link but its metadata. */
  public static Builder fromLink(Link link) {
    // Topics are copied into an ImmutableList. Tasks become LinkTaskData, and each category-count
    // map entry becomes a LinkCategoryData in the map's iteration order. Metadata is left unset,
    // so build fails until setMetadata is called.
    return builder()
        .setSourceClusterId(link.getSourceClusterId())
        .setDestinationClusterId(link.getDestinationClusterId())
        .setRemoteClusterId(link.getRemoteClusterId())
        .setLinkName(link.getLinkName())
        .setLinkId(link.getLinkId())
        .setClusterLinkId(link.getClusterLinkId())
        .setTopics(ImmutableList.copyOf(link.getTopics()))
        .setLinkError(link.getLinkError())
        .setLinkErrorMessage(link.getLinkErrorMessage())
        .setLinkState(link.getLinkState())
        .setTasks(link.getTasks().stream().map(LinkTaskData::fromTaskDescription).collect(ImmutableList.toImmutableList()))
        .setCategoryCounts(link.getCategoryCounts().entrySet().stream()
            .map(e -> new LinkCategoryData(e.getKey(), e.getValue())).collect(ImmutableList.toImmutableList()));
  }

  public abstract static class Builder {

    Builder() {
    }

    public abstract Builder setKind(String kind);

    public abstract Builder setMetadata(Resource.Metadata metadata);

    public abstract Builder setSourceClusterId(@Nullable String sourceClusterId);

    public abstract Builder setDestinationClusterId(@Nullable String destinationClusterId);

    public abstract Builder setRemoteClusterId(@Nullable String remoteClusterId);

    public abstract Builder setLinkName(String linkName);

    public abstract Builder setLinkId(UUID linkId);

    public abstract Builder setClusterLinkId(String clusterLinkId);

    public abstract Builder setTopics(ImmutableList<String> topics);

    public abstract Builder setLinkError(String linkError);

    public abstract Builder setLinkErrorMessage(String linkErrorMessage);

    public abstract Builder setLinkState(String linkState);

    public abstract Builder setTasks(ImmutableList<LinkTaskData> tasks);

    public abstract Builder setCategoryCounts(ImmutableList<LinkCategoryData> categoryCounts);

    /**
     * Throws IllegalStateException if a required property, metadata included, was not set.
     */
    public abstract LinkData build();
  }
}
