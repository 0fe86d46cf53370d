package com.linkedin.kafka.cruisecontrol.analyzer.goals.thresholds;

import com.linkedin.kafka.cruisecontrol.common.Resource;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;

/**
 * Helpers for the distribution thresholds of resource goals.
 */
public final class DistributionThresholdUtils {

  private DistributionThresholdUtils() {
  }

  /**
   * The mean utilization ratio, in [0, 1], of the resource over the alive brokers.
   */
  public static double clusterUtilizationAverage(ClusterModel clusterModel, Resource resource) {
    return clusterModel.aliveBrokers().stream()
        .mapToDouble(b -> b.load().expectedUtilizationFor(resource) / 100).average().orElse(0);
  }
}
