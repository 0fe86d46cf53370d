package com.linkedin.kafka.cruisecontrol.model;

import org.apache.kafka.common.TopicPartition;

/**
 * A replica of a partition on a broker, leader or follower.
 */
public class Replica {
  private final TopicPartition topicPartition;
  private Broker broker;
  private boolean isLeader;

  Replica(TopicPartition topicPartition, Broker broker, boolean isLeader) {
    this.topicPartition = topicPartition;
    this.broker = broker;
    this.isLeader = isLeader;
  }

  public TopicPartition topicPartition() {
    return topicPartition;
  }

  public Broker broker() {
    return broker;
  }

  public boolean isLeader() {
    return isLeader;
  }

  /**
   * A replica is offline while its broker is dead.
   */
  public boolean isCurrentOffline() {
    return !broker.isAlive();
  }

  void setBroker(Broker broker) {
    this.broker = broker;
  }

  void setLeadership(boolean isLeader) {
    this.isLeader = isLeader;
  }

  @Override
  public String toString() {
    return String.format("(%s on broker %d, %s)", topicPartition, broker.id(), isLeader ? "leader" : "follower");
  }
}
