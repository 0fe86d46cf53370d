package com.linkedin.kafka.cruisecontrol.model;

import com.linkedin.kafka.cruisecontrol.common.Resource;
import java.util.EnumMap;
import java.util.Map;

/**
 * The expected utilization of a broker's resources, in percent of the broker's capacity.
 */
public class Load {
  private final Map<Resource, Double> expectedUtilization = new EnumMap<>(Resource.class);

  public double expectedUtilizationFor(Resource resource) {
    return expectedUtilization.getOrDefault(resource, 0.0);
  }

  public void setExpectedUtilization(Resource resource, double percent) {
    expectedUtilization.put(resource, percent);
  }
}
