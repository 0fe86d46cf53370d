/*
 * Holds the JSON body that asks for a new cluster link, as Jackson builds it through the
 * @JsonCreator constructor. Each field is normalised there so the getters never return null:
 * absent ids become Optional.empty and absent configs an empty list. Each ConfigEntry does the
 * same for its value.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** The body of a create-link request: the cluster ids known to the caller and the link's configs. */
public final class CreateLinkRequest {
  private final Optional<String> sourceClusterId;
  private final Optional<String> destinationClusterId;
  private final Optional<String> remoteClusterId;
  private final Optional<String> clusterLinkId;
  private final List<ConfigEntry> configs;

  @JsonCreator
  public CreateLinkRequest(
      @JsonProperty("source_cluster_id") Optional<String> sourceClusterId,
      @JsonProperty("destination_cluster_id") Optional<String> destinationClusterId,
      @JsonProperty("remote_cluster_id") Optional<String> remoteClusterId,
      @JsonProperty("cluster_link_id") Optional<String> clusterLinkId,
      @JsonProperty("configs") List<ConfigEntry> configs) {
    // A null argument falls back to Optional.empty, so callers can test isPresent without a null
    // check; a body with only configs gives four empty ids.
    this.sourceClusterId = sourceClusterId == null ? Optional.empty() : sourceClusterId;
    this.destinationClusterId = destinationClusterId == null ? Optional.empty() : destinationClusterId;
    this.remoteClusterId = remoteClusterId == null ? Optional.empty() : remoteClusterId;
    this.clusterLinkId = clusterLinkId == null ? Optional.empty() : clusterLinkId;
    // A null configs list becomes an immutable empty list; a list that is given is kept as passed,
    // not copied.
    this.configs = configs == null ? Collections.emptyList() : configs;
  }

  public Optional<String> getSourceClusterId() {
    return sourceClusterId;
  }

  public Optional<String> getDestinationClusterId() {
    return destinationClusterId;
  }

  public Optional<String> getRemoteClusterId() {
    return remoteClusterId;
  }

  public Optional<String> getClusterLinkId() {
    return clusterLinkId;
  }

  public List<ConfigEntry> getConfigs() {
    return configs;
  }

  public static final class ConfigEntry {
    private final String name;
    private final Optional<String> value;

    @JsonCreator
    public ConfigEntry(@JsonProperty("name") String name, @JsonProperty("value") Optional<String> value) {
      this.name = name;
      // The name is kept as given, even if null; only the value is normalised, so an entry with no
      // value has Optional.empty.
      this.value = value == null ? Optional.empty() : value;
    }

    public String getName() {
      return name;
    }

    public Optional<String> getValue() {
      return value;
    }
  }
}
