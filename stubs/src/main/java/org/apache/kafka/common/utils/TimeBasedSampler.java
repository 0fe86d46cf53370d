// Stands in for the broker fork's log sampler interface (not in Apache Kafka).
package org.apache.kafka.common.utils;

public interface TimeBasedSampler {

  LogAction maybeSample(long requestTimeNanos);
}
