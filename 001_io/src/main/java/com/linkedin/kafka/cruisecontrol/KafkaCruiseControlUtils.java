package com.linkedin.kafka.cruisecontrol;

import java.time.Instant;

/**
 * Helpers of the balancer.
 */
public final class KafkaCruiseControlUtils {

  private KafkaCruiseControlUtils() {
  }

  /**
   * The time, in ms since the epoch, as an ISO-8601 UTC date.
   */
  public static String utcDateFor(long timeMs) {
    return Instant.ofEpochMilli(timeMs).toString();
  }
}
