/*
 * Declares the balancer's settings as one Kafka ConfigDef and parses a map of raw values against
 * it. AbstractConfig converts each value to its declared type and fills in the default for any key
 * left out, so readers get typed values by key. The public constants name keys for code that reads
 * them by name; the last five keys are declared by their literal string only.
 */
package com.linkedin.kafka.cruisecontrol.config;

import java.util.Map;
import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * The balancer's settings that its goals and detectors read.
 */
public class KafkaCruiseControlConfig extends AbstractConfig {
  /**
   * Topic balancing keys: a per-run reassignment cap, two imbalance score thresholds, a share of
   * topics that triggers the goal, and a flag. The badly imbalanced default of 50.0 lies above the
   * slightly imbalanced default of 10.0.
   */
  public static final String TOPIC_BALANCING_MAX_REASSIGNMENTS_PER_ITERATION_CONFIG =
      "topic.balancing.max.reassignments.per.iteration";
  public static final String TOPIC_BALANCING_BADLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG =
      "topic.balancing.badly.imbalanced.topic.imbalance.score.threshold";
  public static final String TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG =
      "topic.balancing.slightly.imbalanced.topic.imbalance.score.threshold";
  public static final String TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPICS_PERCENTAGE_GOAL_TRIGGER_CONFIG =
      "topic.balancing.slightly.imbalanced.topics.percentage.goal.trigger";
  public static final String TOPIC_BALANCING_ITRDG_RUN_WITH_HARD_GOALS_ENABLED_CONFIG =
      "topic.balancing.itrdg.run.with.hard.goals.enabled";
  /**
   * Both are utilization ratios, like the [0, 1] averages DistributionThresholdUtils reports; the
   * broker addition default of 0.1 is half the general default of 0.2.
   */
  public static final String CPU_LOW_UTILIZATION_THRESHOLD_CONFIG = "cpu.low.utilization.threshold";
  public static final String BROKER_ADDITION_CPU_LOW_UTILIZATION_THRESHOLD_CONFIG =
      "broker.addition.cpu.low.utilization.threshold";

  /**
   * Every key has a default, so an empty map yields a full config. Worked: 86,400,000 ms is 24
   * hours for a pending broker addition, and 5 windows of 300,000 ms span 1,500,000 ms, or 25
   * minutes of partition metrics.
   */
  private static final ConfigDef CONFIG = new ConfigDef()
      .define(TOPIC_BALANCING_MAX_REASSIGNMENTS_PER_ITERATION_CONFIG, ConfigDef.Type.INT, 1000,
          ConfigDef.Importance.MEDIUM, "The topic distribution goal proposes no more reassignments once a run has reached this many.")
      .define(TOPIC_BALANCING_BADLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG, ConfigDef.Type.DOUBLE, 50.0,
          ConfigDef.Importance.MEDIUM, "A topic with a higher imbalance score makes goal violation detection trigger the topic distribution goal.")
      .define(TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPIC_IMBALANCE_SCORE_THRESHOLD_CONFIG, ConfigDef.Type.DOUBLE, 10.0,
          ConfigDef.Importance.MEDIUM, "The imbalance score above which a topic counts as slightly imbalanced.")
      .define(TOPIC_BALANCING_SLIGHTLY_IMBALANCED_TOPICS_PERCENTAGE_GOAL_TRIGGER_CONFIG, ConfigDef.Type.DOUBLE, 0.5,
          ConfigDef.Importance.MEDIUM, "Goal violation detection triggers the topic distribution goal when more than this share of the topics is slightly imbalanced.")
      .define(TOPIC_BALANCING_ITRDG_RUN_WITH_HARD_GOALS_ENABLED_CONFIG, ConfigDef.Type.BOOLEAN, false,
          ConfigDef.Importance.LOW, "Whether the topic distribution goal rebalances, right after them, the topics that hard goals moved.")
      .define(CPU_LOW_UTILIZATION_THRESHOLD_CONFIG, ConfigDef.Type.DOUBLE, 0.2,
          ConfigDef.Importance.MEDIUM, "The CPU utilization ratio below which a broker counts as lowly utilized.")
      .define(BROKER_ADDITION_CPU_LOW_UTILIZATION_THRESHOLD_CONFIG, ConfigDef.Type.DOUBLE, 0.1,
          ConfigDef.Importance.MEDIUM, "The lowered CPU low utilization ratio while a broker addition waits for topic balancing that takes too long.")
      .define("broker.addition.mean.cpu.percent.completion.threshold", ConfigDef.Type.DOUBLE, 0.8,
          ConfigDef.Importance.MEDIUM, "The share of the cluster's mean CPU utilization a new broker must reach for its addition to complete.")
      .define("broker.addition.elapsed.time.ms.completion.threshold", ConfigDef.Type.INT, 86_400_000,
          ConfigDef.Importance.MEDIUM, "The time after which a pending broker addition is cancelled.")
      .define("broker.addition.detector.allowed.topic.balancing.operation.time.threshold.min", ConfigDef.Type.INT, -1,
          ConfigDef.Importance.MEDIUM, "The minutes a broker addition may wait for topic balancing; -1 means no limit.")
      .define("partition.metrics.window.ms", ConfigDef.Type.LONG, 300_000L,
          ConfigDef.Importance.MEDIUM, "The size of a partition metrics window.")
      .define("num.partition.metrics.windows", ConfigDef.Type.INT, 5,
          ConfigDef.Importance.MEDIUM, "The number of partition metrics windows a self-healing run needs.");

  /**
   * A value that cannot be converted to its key's declared type makes AbstractConfig throw a
   * ConfigException here, so a bad setting fails at construction rather than at a later read.
   */
  public KafkaCruiseControlConfig(Map<?, ?> originals) {
    super(CONFIG, originals);
  }
}
