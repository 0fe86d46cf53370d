// Stands in for the broker fork's log-sampling decision (not in Apache Kafka): whether a sampled line is logged.
package org.apache.kafka.common.utils;

public enum LogAction {
  LOGGED,
  SKIPPED;

  public boolean shouldLog() {
    return this == LOGGED;
  }
}
