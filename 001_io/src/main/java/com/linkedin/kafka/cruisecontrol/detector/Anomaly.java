package com.linkedin.kafka.cruisecontrol.detector;

/**
 * An anomaly that a detector found.
 */
public interface Anomaly {

  /**
   * The time, in ms, at which the anomaly was detected.
   */
  long creationTime();
}
