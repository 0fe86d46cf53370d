package io.confluent.kafkarest.entities;

/** A broker being removed from a cluster, and whether it is shut down once its replicas are moved. */
public final class BrokerRemoval {
  private final String clusterId;
  private final int brokerId;
  private final boolean shouldShutdown;

  public BrokerRemoval(String clusterId, int brokerId, boolean shouldShutdown) {
    this.clusterId = clusterId;
    this.brokerId = brokerId;
    this.shouldShutdown = shouldShutdown;
  }

  public String getClusterId() {
    return clusterId;
  }

  public int getBrokerId() {
    return brokerId;
  }

  public boolean isShouldShutdown() {
    return shouldShutdown;
  }
}
