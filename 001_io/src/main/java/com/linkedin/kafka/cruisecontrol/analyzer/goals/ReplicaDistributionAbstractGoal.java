package com.linkedin.kafka.cruisecontrol.analyzer.goals;

/**
 * Names shared by goals that balance replica counts.
 */
public abstract class ReplicaDistributionAbstractGoal {

  /**
   * Whether a broker gains or loses a replica.
   */
  public enum ChangeType {
    ADD,
    REMOVE
  }
}
