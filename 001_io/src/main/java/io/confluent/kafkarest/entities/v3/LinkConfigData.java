/*
 * Serialises one cluster link config as a KafkaLinkConfig resource. fromLinkConfig returns a
 * MetadataBuilder, and build copies the cluster id, link name, config name, value and the
 * sensitive and read-only flags from the LinkConfig.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.LinkConfig;

/** A config of a cluster link; a sensitive value is not shown. */
public final class LinkConfigData {
  @JsonProperty("kind")
  public final String kind = "KafkaLinkConfig";
  @JsonProperty("metadata")
  public final Resource.Metadata metadata;
  @JsonProperty("cluster_id")
  public final String clusterId;
  @JsonProperty("link_name")
  public final String linkName;
  @JsonProperty("name")
  public final String name;
  @JsonProperty("value")
  public final String value;
  @JsonProperty("is_sensitive")
  public final boolean sensitive;
  @JsonProperty("is_read_only")
  public final boolean readOnly;

  private LinkConfigData(Resource.Metadata metadata, LinkConfig config) {
    this.metadata = metadata;
    this.clusterId = config.getClusterId();
    this.linkName = config.getLinkName();
    this.name = config.getName();
    // A sensitive config's value is replaced by null before it reaches the JSON, while
    // is_sensitive still reports true. A non-sensitive value is copied as is, null included.
    this.value = config.isSensitive() ? null : config.getValue();
    this.sensitive = config.isSensitive();
    this.readOnly = config.isReadOnly();
  }

  public static MetadataBuilder<LinkConfigData> fromLinkConfig(LinkConfig config) {
    return new MetadataBuilder<>(metadata -> new LinkConfigData(metadata, config));
  }
}
