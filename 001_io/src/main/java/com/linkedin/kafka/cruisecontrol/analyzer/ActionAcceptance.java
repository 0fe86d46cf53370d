package com.linkedin.kafka.cruisecontrol.analyzer;

/**
 * A goal's answer to an action that another goal proposes.
 */
public enum ActionAcceptance {
  ACCEPT,
  REPLICA_REJECT
}
