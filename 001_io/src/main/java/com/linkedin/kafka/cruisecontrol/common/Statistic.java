package com.linkedin.kafka.cruisecontrol.common;

/**
 * A statistic over per-broker values, as kept in {@link com.linkedin.kafka.cruisecontrol.model.ClusterModelStats}.
 */
public enum Statistic {
  ST_DEV
}
