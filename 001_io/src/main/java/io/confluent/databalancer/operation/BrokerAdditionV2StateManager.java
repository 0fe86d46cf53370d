package io.confluent.databalancer.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state of each broker addition: pending from its registration until it completes or is cancelled. States are
 * kept in memory: the state records the balancer persists are not written in this build.
 */
public class BrokerAdditionV2StateManager {
  private static final Logger LOG = LoggerFactory.getLogger(BrokerAdditionV2StateManager.class);

  public enum AdditionState {
    PENDING,
    COMPLETED,
    CANCELLED
  }

  /**
   * A pending addition: the broker and when its addition was registered, in ms.
   */
  public static class PendingAddition {
    public final int brokerId;
    public final long createdTimeMs;

    public PendingAddition(int brokerId, long createdTimeMs) {
      this.brokerId = brokerId;
      this.createdTimeMs = createdTimeMs;
    }

    @Override
    public String toString() {
      return "PendingAddition(broker " + brokerId + ", created " + createdTimeMs + ")";
    }
  }

  public static class CancellationResult {
    public final boolean cancelled;
    public final String failureReason;

    CancellationResult(boolean cancelled, String failureReason) {
      this.cancelled = cancelled;
      this.failureReason = failureReason;
    }
  }

  private final Map<Integer, AdditionState> states = new TreeMap<>();
  private final Map<Integer, PendingAddition> additions = new TreeMap<>();

  public synchronized void registerAddition(int brokerId, long createdTimeMs) {
    additions.put(brokerId, new PendingAddition(brokerId, createdTimeMs));
    states.put(brokerId, AdditionState.PENDING);
  }

  public synchronized AdditionState state(int brokerId) {
    return states.get(brokerId);
  }

  /**
   * The pending additions, in a list of the caller's own.
   */
  public synchronized List<PendingAddition> pendingBrokerAdditions() {
    return additions.values().stream().filter(a -> states.get(a.brokerId) == AdditionState.PENDING)
        .collect(Collectors.toCollection(ArrayList::new));
  }

  public synchronized void completeAddition(int brokerId) {
    if (states.get(brokerId) != AdditionState.PENDING) {
      throw new IllegalStateException("The addition of broker " + brokerId + " is not pending but " + states.get(brokerId));
    }
    states.put(brokerId, AdditionState.COMPLETED);
    LOG.info("The addition of broker {} is complete", brokerId);
  }

  /**
   * Cancels the addition of the broker if it is pending.
   */
  public synchronized CancellationResult maybeCancelAddition(int brokerId, String reason) {
    AdditionState state = states.get(brokerId);
    if (state != AdditionState.PENDING) {
      return new CancellationResult(false, "the addition of broker " + brokerId + " is " + state);
    }
    states.put(brokerId, AdditionState.CANCELLED);
    LOG.info("The addition of broker {} is cancelled: {}", brokerId, reason);
    return new CancellationResult(true, null);
  }
}
