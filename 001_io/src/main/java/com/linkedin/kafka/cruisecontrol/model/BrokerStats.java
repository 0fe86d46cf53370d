package com.linkedin.kafka.cruisecontrol.model;

import java.util.Map;

/**
 * What the balancer knew of each broker, by broker id, at one moment.
 */
public record BrokerStats(Map<Integer, SingleBrokerStats> stats) {

  public record SingleBrokerStats(Broker.Strategy strategy) {
  }
}
