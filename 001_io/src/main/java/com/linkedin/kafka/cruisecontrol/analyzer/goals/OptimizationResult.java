package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import java.util.Map;
import java.util.TreeMap;

/**
 * What one goal's optimization run came to.
 *
 * @param status         whether the goal optimized, and whether work is left for a later run
 * @param replicaChanges the number of replica changes proposed, by goal name
 * @param proposalStats  the goal's proposal counts
 */
public record OptimizationResult(Status status, Map<String, Integer> replicaChanges, ProposalStats proposalStats) {

  public enum Status {
    NOT_OPTIMIZED,
    SUCCESSFUL,
    /** Optimized, with work left for a later run. */
    IN_PROGRESS
  }

  public static class Builder {
    private Status status = Status.NOT_OPTIMIZED;
    private final Map<String, Integer> replicaChanges = new TreeMap<>();

    public void markSuccessfulOptimization() {
      status = Status.SUCCESSFUL;
    }

    public void markInProgressOptimization() {
      status = Status.IN_PROGRESS;
    }

    public void addReplicaChange(String goalName) {
      replicaChanges.merge(goalName, 1, Integer::sum);
    }

    public void removeReplicaChange(String goalName) {
      replicaChanges.remove(goalName);
    }

    public OptimizationResult build(ProposalStats proposalStats) {
      return new OptimizationResult(status, Map.copyOf(replicaChanges), proposalStats);
    }
  }
}
