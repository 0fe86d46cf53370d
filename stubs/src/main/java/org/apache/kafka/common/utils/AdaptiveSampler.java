// Stands in for the broker fork's rate-limited log sampler (not in Apache Kafka): at most samplesPerMin
// events are logged in each minute, counted from the first event of that minute. Not thread-safe.
package org.apache.kafka.common.utils;

import java.util.concurrent.TimeUnit;

public class AdaptiveSampler implements TimeBasedSampler {

  private static final long MINUTE_NANOS = TimeUnit.MINUTES.toNanos(1);

  private final boolean enabled;
  private final long samplesPerMin;
  private long windowStartNanos;
  private long sampled;
  private boolean started;

  public AdaptiveSampler(boolean enabled, long samplesPerMin) {
    this.enabled = enabled;
    this.samplesPerMin = samplesPerMin;
  }

  @Override
  public LogAction maybeSample(long requestTimeNanos) {
    if (!enabled) {
      return LogAction.SKIPPED;
    }
    if (!started || requestTimeNanos - windowStartNanos >= MINUTE_NANOS) {
      started = true;
      windowStartNanos = requestTimeNanos;
      sampled = 0;
    }
    if (sampled < samplesPerMin) {
      sampled++;
      return LogAction.LOGGED;
    }
    return LogAction.SKIPPED;
  }
}
