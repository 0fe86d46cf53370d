package com.linkedin.kafka.cruisecontrol.common;

/**
 * A broker resource whose utilization the balancer reads.
 */
public enum Resource {
  CPU
}
