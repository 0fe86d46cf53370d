/*
 * Keeps the config and a CPU low utilization ratio fixed when the instance is built. Every other
 * getter reads the config again on each call. So the CPU ratio is the only value that can differ
 * from the config, through the package-private constructor.
 */
package com.linkedin.kafka.cruisecontrol.analyzer;

import com.linkedin.kafka.cruisecontrol.common.Resource;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;

/**
 * The limits and thresholds the goals balance by, read from the balancer's config.
 */
public class BalancingConstraint {
  private final KafkaCruiseControlConfig config;
  /**
   * Final, so changing the ratio means building a new instance; UpdatableBalancingConstraint does
   * this.
   */
  private final double cpuLowUtilizationRatio;

  public BalancingConstraint(KafkaCruiseControlConfig config) {
    // The public path takes the ratio from CPU_LOW_UTILIZATION_THRESHOLD_CONFIG, so by default it
    // matches the config.
    this(config, config.getDouble(KafkaCruiseControlConfig.CPU_LOW_UTILIZATION_THRESHOLD_CONFIG));
  }

  /**
   * Package-private, so only code in this package, such as UpdatableBalancingConstraint, can give
   * a ratio that differs from the config.
   */
  BalancingConstraint(KafkaCruiseControlConfig config, double cpuLowUtilizationRatio) {
    this.config = config;
    this.cpuLowUtilizationRatio = cpuLowUtilizationRatio;
  }

  /**
   * The utilization ratio, in [0, 1], below which a broker counts as lowly utilized in the resource.
   */
  public double lowUtilizationRatio(Resource resource) {
    // A switch expression with no default must cover every Resource constant, so adding one to
    // Resource breaks compilation here until it gets a case.
    return switch (resource) {
      case CPU -> cpuLowUtilizationRatio;
    };
  }

  /**
   * Read from the config on every call, not cached, so each call returns the config's current
   * value.
   */
  public int topicBalancingMaxReassignmentsPerIteration() {
    return config.getInt(KafkaCruiseControlConfig.TOPIC_BALANCING_MAX_REASSIGNMENTS_PER_ITERATION_CONFIG);
  }

  public double topicBalancingBadlyImbalancedTopicImbalanceScoreThreshold() {
    return config.getDouble(KafkaCruiseControlConfig.TOPIC_BALANCING_BADLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG);
  }

  public double topicBalancingSlightlyImbalancedTopicImbalanceScoreThreshold() {
    return config.getDouble(KafkaCruiseControlConfig.TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG);
  }

  public double topicBalancingSlightlyImbalancedTopicsPercentageGoalTrigger() {
    return config.getDouble(KafkaCruiseControlConfig.TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPICS_PERCENTAGE_GOAL_TRIGGER_CONFIG);
  }

  public boolean topicBalancingITRDGRunWithHardGoalsEnabled() {
    return config.getBoolean(KafkaCruiseControlConfig.TOPIC_BALANCING_ITRDG_RUN_WITH_HARD_GOALS_ENABLED_CONFIG);
  }
}
