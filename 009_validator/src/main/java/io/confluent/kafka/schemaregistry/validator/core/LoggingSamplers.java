package io.confluent.kafka.schemaregistry.validator.core;

import org.apache.kafka.common.utils.AdaptiveSampler;
import org.apache.kafka.common.utils.LogAction;
import org.apache.kafka.common.utils.NoOpSampler;
import org.apache.kafka.common.utils.TimeBasedSampler;

/**
 * Factories for {@link TimeBasedSampler} instances used to throttle validator log output.
 */
public final class LoggingSamplers {

  /**
   * Holds no state, so one instance is shared by every caller.
   */
  private static final TimeBasedSampler ALL = new AllSampler();

  private LoggingSamplers() {
  }

  /**
   * Returns a sampler that always samples.
   */
  public static TimeBasedSampler all() {
    return ALL;
  }

  /**
   * Returns a sampler that allows about {@code samplesPerMin} events per minute.
   *
   * <p>Special cases: any negative value supplies a no-op sampler; {@code samplesPerMin == 0}
   * supplies an always-on sampler.
   */
  public static TimeBasedSampler perMinute(long samplesPerMin) {
    // A negative rate turns logging off entirely. Zero means no throttling and reuses the shared
    // always-on instance.
    if (samplesPerMin < 0L) {
      return new NoOpSampler();
    }
    if (samplesPerMin == 0L) {
      return all();
    }
    // The adaptive sampler is wrapped so that every thread shares one delegate through
    // synchronized calls.
    return new ConcurrentSampler(new AdaptiveSampler(true, samplesPerMin));
  }

  private static class AllSampler implements TimeBasedSampler {
    @Override
    public LogAction maybeSample(long requestTimeNanos) {
      // Every event is logged, whatever its timestamp.
      return LogAction.LOGGED;
    }
  }

  /**
   * Synchronized wrapper so a single delegate sampler can be shared across threads.
   */
  private static class ConcurrentSampler implements TimeBasedSampler {
    private final TimeBasedSampler sampler;

    ConcurrentSampler(TimeBasedSampler sampler) {
      this.sampler = sampler;
    }

    @Override
    public synchronized LogAction maybeSample(long requestTimeNanos) {
      return sampler.maybeSample(requestTimeNanos);
    }
  }
}
