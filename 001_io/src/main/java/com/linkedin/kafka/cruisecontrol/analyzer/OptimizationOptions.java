package com.linkedin.kafka.cruisecontrol.analyzer;

import java.util.Set;

/**
 * The options of one optimization run.
 *
 * @param excludedTopics                     topics the goals leave alone
 * @param oscillatingTopicPartitionMovements movements that went back and forth in earlier runs
 * @param wereProposalsGeneratedByHardGoals  whether hard goals proposed actions earlier in this run
 * @param isTriggeredByGoalViolation         whether the run was started by goal violation detection
 */
public record OptimizationOptions(Set<String> excludedTopics,
                                  Set<TopicPartitionMovement> oscillatingTopicPartitionMovements,
                                  boolean wereProposalsGeneratedByHardGoals,
                                  boolean isTriggeredByGoalViolation) {

  public static class Builder {
    private boolean triggeredByGoalViolation;

    public Builder triggeredByGoalViolation(boolean triggeredByGoalViolation) {
      this.triggeredByGoalViolation = triggeredByGoalViolation;
      return this;
    }

    public OptimizationOptions build() {
      return new OptimizationOptions(Set.of(), Set.of(), false, triggeredByGoalViolation);
    }
  }
}
