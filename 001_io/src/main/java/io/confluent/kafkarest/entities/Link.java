package io.confluent.kafkarest.entities;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.clients.admin.ClusterLinkTaskDescription;
import org.apache.kafka.common.Uuid;

/**
 * A cluster link as the REST API shows it. The remote cluster is the source of a destination link and the
 * destination of a source link.
 */
public final class Link {
  private final ClusterLinkDescription description;

  private Link(ClusterLinkDescription description) {
    this.description = description;
  }

  public static Link fromClusterLinkDescription(ClusterLinkDescription description) {
    return new Link(description);
  }

  public String getLinkName() {
    return description.linkName();
  }

  public String getSourceClusterId() {
    return description.linkMode() == ClusterLinkDescription.LinkMode.DESTINATION ? description.remoteClusterId() : null;
  }

  public String getDestinationClusterId() {
    return description.linkMode() == ClusterLinkDescription.LinkMode.SOURCE ? description.remoteClusterId() : null;
  }

  public String getRemoteClusterId() {
    return description.remoteClusterId();
  }

  /** The link id as a UUID; getClusterLinkId gives the same id in Kafka's base64 form. */
  public UUID getLinkId() {
    Uuid id = description.linkId();
    return new UUID(id.getMostSignificantBits(), id.getLeastSignificantBits());
  }

  public String getClusterLinkId() {
    return description.linkId().toString();
  }

  public List<String> getTopics() {
    return description.topics() == null ? Collections.emptyList() : List.copyOf(description.topics());
  }

  public String getLinkError() {
    return description.clusterLinkError().name();
  }

  public String getLinkErrorMessage() {
    return description.linkErrorMessage() == null ? "" : description.linkErrorMessage();
  }

  public String getLinkState() {
    return description.linkState().name();
  }

  public List<ClusterLinkTaskDescription> getTasks() {
    return description.taskDescriptions();
  }

  public Map<String, Integer> getCategoryCounts() {
    return description.partitionStateCategoryCounts();
  }
}
