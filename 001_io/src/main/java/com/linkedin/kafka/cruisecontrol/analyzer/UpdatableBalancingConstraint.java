/*
 * Holds one BalancingConstraint and swaps in a whole new instance rather than changing it. Each
 * setter rereads its named config key and rebuilds the constraint with that value as the CPU
 * ratio. Readers get whichever instance was current when they called balancingConstraint().
 */
package com.linkedin.kafka.cruisecontrol.analyzer;

import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A balancing constraint whose CPU low utilization threshold is lowered while broker additions wait too long for
 * topic balancing, and set back afterwards.
 */
public class UpdatableBalancingConstraint {
  private static final Logger LOG = LoggerFactory.getLogger(UpdatableBalancingConstraint.class);
  private final KafkaCruiseControlConfig config;
  /**
   * Volatile, so an instance swapped in by one thread is seen by readers on other threads.
   */
  private volatile BalancingConstraint balancingConstraint;

  public UpdatableBalancingConstraint(KafkaCruiseControlConfig config) {
    this.config = config;
    this.balancingConstraint = new BalancingConstraint(config);
  }

  public BalancingConstraint balancingConstraint() {
    return balancingConstraint;
  }

  public void setDefaultCpuLowUtilizationThreshold(String reason) {
    setCpuLowUtilizationThreshold(KafkaCruiseControlConfig.CPU_LOW_UTILIZATION_THRESHOLD_CONFIG, reason);
  }

  public void setCpuLowUtilizationThresholdForBrokerAddition(String reason) {
    setCpuLowUtilizationThreshold(KafkaCruiseControlConfig.BROKER_ADDITION_CPU_LOW_UTILIZATION_THRESHOLD_CONFIG, reason);
  }

  /**
   * The reason is only logged; it has no effect on the threshold.
   */
  private void setCpuLowUtilizationThreshold(String configName, String reason) {
    double threshold = config.getDouble(configName);
    LOG.debug("CPU low utilization threshold set to {} ({}): {}", threshold, configName, reason);
    // Callers still holding an earlier instance keep its old threshold until they call
    // balancingConstraint() again.
    balancingConstraint = new BalancingConstraint(config, threshold);
  }
}
