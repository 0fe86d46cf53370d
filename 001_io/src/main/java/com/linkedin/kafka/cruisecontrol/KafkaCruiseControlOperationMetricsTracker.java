package com.linkedin.kafka.cruisecontrol;

import java.util.EnumMap;
import java.util.Map;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks which balancer operations are in progress and logs how long each took.
 */
public class KafkaCruiseControlOperationMetricsTracker {
  private static final Logger LOG = LoggerFactory.getLogger(KafkaCruiseControlOperationMetricsTracker.class);

  /**
   * An operation, and the operation it is a way of carrying out, if any.
   */
  public enum Operation {
    BROKER_ADDITION(null),
    BROKER_ADDITION_WITH_TRDG(BROKER_ADDITION),
    BROKER_ADDITION_WITH_CPU(BROKER_ADDITION);

    private final Operation parent;

    Operation(Operation parent) {
      this.parent = parent;
    }
  }

  private final Time time;
  private final Map<Operation, Long> startTimesMs = new EnumMap<>(Operation.class);

  public KafkaCruiseControlOperationMetricsTracker(Time time) {
    this.time = time;
  }

  /**
   * Marks the operation, and the one it carries out, in progress, unless they are already.
   */
  public synchronized void beginOperation(Operation operation) {
    for (Operation op = operation; op != null; op = op.parent) {
      startTimesMs.putIfAbsent(op, time.milliseconds());
    }
  }

  /**
   * Ends the operation and the ones that carry it out.
   */
  public synchronized void completeOperation(Operation operation) {
    for (Operation op : Operation.values()) {
      Long startMs = (op == operation || op.parent == operation) ? startTimesMs.remove(op) : null;
      if (startMs != null) {
        LOG.info("Operation {} completed after {} ms", op, time.milliseconds() - startMs);
      }
    }
  }
}
