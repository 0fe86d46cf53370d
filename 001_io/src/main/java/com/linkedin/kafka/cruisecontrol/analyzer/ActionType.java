package com.linkedin.kafka.cruisecontrol.analyzer;

/**
 * A kind of balancing action.
 */
public enum ActionType {
  INTER_BROKER_REPLICA_MOVEMENT,
  LEADERSHIP_MOVEMENT,
  INTER_BROKER_REPLICA_SWAP
}
