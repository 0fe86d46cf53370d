/*
 * Holds the brokers that the cluster model places on one rack and answers replica counts by
 * summing them over those brokers.
 */
package com.linkedin.kafka.cruisecontrol.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * A rack and its brokers. A cluster model holds one instance per rack.
 */
public class Rack {
  private final String id;
  private final List<Broker> brokers = new ArrayList<>();

  Rack(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public int numLeaderReplicas() {
    return sum(Broker::numLeaderReplicas);
  }

  public int numReplicas() {
    return sum(Broker::numReplicas);
  }

  /**
   * With no brokers, anyMatch is false, so an empty rack never counts as alive; one alive broker
   * is enough.
   */
  boolean isAlive() {
    return brokers.stream().anyMatch(Broker::isAlive);
  }

  void addBroker(Broker broker) {
    brokers.add(broker);
  }

  private int sum(ToIntFunction<Broker> count) {
    return brokers.stream().mapToInt(count).sum();
  }

  @Override
  public String toString() {
    return "Rack " + id;
  }
}
