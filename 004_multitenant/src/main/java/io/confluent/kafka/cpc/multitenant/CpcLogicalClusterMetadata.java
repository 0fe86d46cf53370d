/*
 * Holds one tenant's record from the metadata topic as an immutable value. Jackson builds it
 * through the annotated constructor and writes it through the annotated accessors, so the same
 * JSON names apply both ways.
 */
package io.confluent.kafka.cpc.multitenant;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.confluent.kafka.multitenant.LogicalClusterMetadata;

/**
 * The metadata of one CPC tenant, one JSON record of the metadata topic, e.g.
 * {@code {"logicalClusterId":"lkc-1","active":true,"producerByteRate":1048576}}.
 * Rates and the request percentage may be left out.
 */
public final class CpcLogicalClusterMetadata implements LogicalClusterMetadata {
  private final String logicalClusterId;
  private final boolean active;
  /**
   * The three rate fields are boxed so an absent JSON key binds to null instead of zero.
   */
  private final Long producerByteRate;
  private final Long consumerByteRate;
  private final Double brokerRequestPercentage;

  /**
   * required = true makes Jackson reject a record that lacks logicalClusterId or active, while the
   * rate keys may be omitted.
   */
  @JsonCreator
  public CpcLogicalClusterMetadata(
      @JsonProperty(value = "logicalClusterId", required = true) String logicalClusterId,
      @JsonProperty(value = "active", required = true) boolean active,
      @JsonProperty("producerByteRate") Long producerByteRate,
      @JsonProperty("consumerByteRate") Long consumerByteRate,
      @JsonProperty("brokerRequestPercentage") Double brokerRequestPercentage) {
    this.logicalClusterId = logicalClusterId;
    this.active = active;
    this.producerByteRate = producerByteRate;
    this.consumerByteRate = consumerByteRate;
    this.brokerRequestPercentage = brokerRequestPercentage;
  }

  /**
   * The accessors do not follow getter naming, so each one is annotated to be written under the
   * same name the constructor reads.
   */
  @JsonProperty("logicalClusterId")
  @Override
  public String logicalClusterId() {
    return logicalClusterId;
  }

  @JsonProperty("active")
  @Override
  public boolean isActive() {
    return active;
  }

  @JsonProperty("producerByteRate")
  public Long producerByteRate() {
    return producerByteRate;
  }

  @JsonProperty("consumerByteRate")
  public Long consumerByteRate() {
    return consumerByteRate;
  }

  @JsonProperty("brokerRequestPercentage")
  public Double brokerRequestPercentage() {
    return brokerRequestPercentage;
  }

  @Override
  public String toString() {
    // Absent rates print as null.
    return "CpcLogicalClusterMetadata(logicalClusterId=" + logicalClusterId + ", active=" + active
        + ", producerByteRate=" + producerByteRate + ", consumerByteRate=" + consumerByteRate
        + ", brokerRequestPercentage=" + brokerRequestPercentage + ")";
  }
}
