package com.linkedin.kafka.cruisecontrol.analyzer.goals.metrics;

/**
 * Metrics that an optimizer may hand to goals for one run. The goals of this build record none.
 */
public final class OptimizationMetrics {
}
