/*
 * Holds the JSON body for creating a mirror topic, filled by Jackson through the constructor. The
 * two topic names are stored as passed, possibly null. Replication factor and configs get non-null
 * defaults, and the configs reuse CreateTopicRequest's entry type.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** The body of a create-mirror request: the source topic, the mirror topic's name and its configs. */
public final class CreateMirrorRequest {
  private final String sourceTopicName;
  private final String mirrorTopicName;
  private final Optional<Short> replicationFactor;
  private final List<CreateTopicRequest.ConfigEntry> configs;

  @JsonCreator
  public CreateMirrorRequest(
      @JsonProperty("source_topic_name") String sourceTopicName,
      @JsonProperty("mirror_topic_name") String mirrorTopicName,
      @JsonProperty("replication_factor") Optional<Short> replicationFactor,
      @JsonProperty("configs") List<CreateTopicRequest.ConfigEntry> configs) {
    this.sourceTopicName = sourceTopicName;
    this.mirrorTopicName = mirrorTopicName;
    // A null replication factor becomes Optional.empty, so an unset factor reads as absent rather
    // than null.
    this.replicationFactor = replicationFactor == null ? Optional.empty() : replicationFactor;
    // A null configs list becomes an immutable empty list; a given list is kept without copying.
    this.configs = configs == null ? Collections.emptyList() : configs;
  }

  public String getSourceTopicName() {
    return sourceTopicName;
  }

  public String getMirrorTopicName() {
    return mirrorTopicName;
  }

  public Optional<Short> getReplicationFactor() {
    return replicationFactor;
  }

  public List<CreateTopicRequest.ConfigEntry> getConfigs() {
    return configs;
  }
}
