package com.linkedin.kafka.cruisecontrol.executor;

/**
 * What the executor learned from the reassignments it carried out. The executor hands it to detectors.
 */
public interface ExecutorInsightsChecker {

  /**
   * The mean number of replicas reassigned per minute in earlier executions.
   */
  int avgReplicaReassignmentSpeedPerMinute();
}
