/*
 * Response entity for a broker taken out of a cluster, filled in through a mutable Builder;
 * Jackson writes the fixed kind plus the cluster and broker ids.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A broker that was unregistered from a cluster. */
public final class UnregisterBrokerData {
  @JsonProperty("kind")
  public final String kind = "KafkaUnregisterBroker";
  @JsonProperty("cluster_id")
  public final String clusterId;
  @JsonProperty("broker_id")
  public final int brokerId;

  private UnregisterBrokerData(String clusterId, int brokerId) {
    this.clusterId = clusterId;
    this.brokerId = brokerId;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private String clusterId;
    /**
     * If a setter is never called, the broker id stays 0 and the cluster id stays null; build()
     * checks neither.
     */
    private int brokerId;

    public Builder setClusterId(String clusterId) {
      this.clusterId = clusterId;
      return this;
    }

    public Builder setBrokerId(int brokerId) {
      this.brokerId = brokerId;
      return this;
    }

    /**
     * Each call makes a new instance from the current fields, so one builder can produce several
     * objects.
     */
    public UnregisterBrokerData build() {
      return new UnregisterBrokerData(clusterId, brokerId);
    }
  }
}
