// Stands in for the broker fork's sampler that never logs (not in Apache Kafka).
package org.apache.kafka.common.utils;

public class NoOpSampler implements TimeBasedSampler {

  @Override
  public LogAction maybeSample(long requestTimeNanos) {
    return LogAction.SKIPPED;
  }
}
