// Stands in for the maker's REST server cluster entity, here only its id.
package io.confluent.kafkarest.entities;

public final class Cluster {
  private final String clusterId;

  public Cluster(String clusterId) {
    this.clusterId = clusterId;
  }

  public String getClusterId() {
    return clusterId;
  }
}
