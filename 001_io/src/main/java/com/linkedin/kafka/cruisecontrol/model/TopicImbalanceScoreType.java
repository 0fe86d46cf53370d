package com.linkedin.kafka.cruisecontrol.model;

/**
 * How the imbalance of a topic is scored.
 */
public enum TopicImbalanceScoreType {
  /** From the spread of the topic's leader and follower replicas over the brokers. */
  REPLICA_DISTRIBUTION_BASED
}
