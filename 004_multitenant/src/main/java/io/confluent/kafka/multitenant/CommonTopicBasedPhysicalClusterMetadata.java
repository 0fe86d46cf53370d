package io.confluent.kafka.multitenant;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The metadata of the logical clusters (tenants) a physical cluster hosts, kept in a cache that is
 * filled from one compacted Kafka topic: each record is keyed by the logical cluster id and holds its
 * metadata, and a record with no value deletes it.
 *
 * <p>Subclasses say where the topic is and how to read it, build the log that reads it, and start it.
 */
public abstract class CommonTopicBasedPhysicalClusterMetadata<LCM extends LogicalClusterMetadata>
    implements Configurable, Closeable {

  private static final Logger LOG = LoggerFactory.getLogger(CommonTopicBasedPhysicalClusterMetadata.class);

  protected static final long CLOSE_TIMEOUT_MS = 30_000L;

  /** The life of the log that fills the cache. */
  public enum State { NOT_READY, STARTING, RUNNING, CLOSED, FAILED_TO_START }

  /**
   * One cache entry: the metadata of a logical cluster and the sequence id of the record it came from.
   * A pair with no metadata stands for a logical cluster that was deleted.
   */
  public class LCMPair {
    private final CommonTopicBasedPhysicalClusterMetadata<LCM> owner;
    private final Long sequenceId;
    private final LCM lcm;

    public LCMPair(CommonTopicBasedPhysicalClusterMetadata<LCM> owner, Long sequenceId, LCM lcm) {
      this.owner = owner;
      this.sequenceId = sequenceId;
      this.lcm = lcm;
    }

    public LCM getLCM() {
      return lcm;
    }

    public Long getSequenceId() {
      return sequenceId;
    }

    public boolean exists() {
      return lcm != null;
    }

    public boolean isActiveCluster() {
      return exists() && owner.isActive(lcm);
    }
  }

  protected final Metrics metrics;
  protected final Time time;
  /** Whether the physical cluster is dedicated to one logical cluster. */
  protected final boolean dedicated;

  protected String topicName;
  protected String topicClientId;
  protected long topicLoadTimeoutMs;
  protected List<String> multitenantListenerNames = List.of();
  protected Map<String, Object> interBrokerClientConfig;
  protected final AtomicReference<State> logConsumerState = new AtomicReference<>(State.NOT_READY);
  protected volatile KafkaBasedLog<String, byte[]> lcLog;
  /** The cache, by logical cluster id; updates hold its lock. */
  protected final Map<String, LCMPair> logicalClusterMap = new ConcurrentHashMap<>();
  protected final ScheduledExecutorService backgroundUpdatesExecutorService;

  protected CommonTopicBasedPhysicalClusterMetadata(Metrics metrics, Time time, boolean dedicated) {
    this.metrics = metrics;
    this.time = time;
    this.dedicated = dedicated;
    this.backgroundUpdatesExecutorService = Executors.newSingleThreadScheduledExecutor(runnable -> {
      Thread thread = new Thread(runnable, getClass().getSimpleName() + "-background");
      thread.setDaemon(true);
      return thread;
    });
  }

  /** The name of the config that names the metadata topic. */
  protected abstract String getTopicConfig();

  protected abstract String getTopicClientId(Map<String, ?> configs);

  protected abstract long getTopicLoadTimeoutMs(Map<String, ?> configs);

  /** Reads a record's metadata; throws IllegalArgumentException when the record is malformed. */
  protected abstract LCM parseLCM(ConsumerRecord<String, byte[]> record);

  protected abstract void recordEndToEndSensor(LCM newLcm);

  /** Applies one record to the cache; {@code lcm} is null when the record deletes the cluster. */
  protected abstract void updateLogicalCluster(String clusterId, Long sequenceId, LCM lcm);

  protected abstract KafkaBasedLog<String, byte[]> createKafkaBasedLog(Map<String, ?> clientConfigs);

  /** Called after each record is applied. */
  protected abstract void postUpdateBookkeeping();

  /** Starts {@link #lcLog} and reads the topic up to its end. */
  protected abstract void startLog();

  /** Stops the log and everything the subclass started. */
  protected abstract void shutdown();

  protected boolean isActive(LCM lcm) {
    return lcm.isActive();
  }

  @Override
  public void configure(Map<String, ?> configs) {
    Object topic = configs.get(getTopicConfig());
    if (topic == null) {
      throw new IllegalArgumentException("Missing config " + getTopicConfig());
    }
    this.topicName = topic.toString();
    this.topicClientId = getTopicClientId(configs);
    this.topicLoadTimeoutMs = getTopicLoadTimeoutMs(configs);
  }

  /** Applies one record of the metadata topic; a malformed record is logged and skipped. */
  public void consume(ConsumerRecord<String, byte[]> record) {
    LCM lcm = null;
    if (record.value() != null) {
      try {
        lcm = parseLCM(record);
      } catch (IllegalArgumentException e) {
        LOG.error("Skipping malformed metadata of logical cluster {} at offset {} of {}",
            record.key(), record.offset(), record.topic(), e);
        return;
      }
      recordEndToEndSensor(lcm);
    }
    // Offsets grow along the topic's one partition, so they order the records of a cluster.
    updateLogicalCluster(record.key(), record.offset(), lcm);
    postUpdateBookkeeping();
  }

  protected void ensureOpen() {
    if (logConsumerState.get() == State.CLOSED) {
      throw new IllegalStateException(getClass().getSimpleName() + " is closed");
    }
  }

  protected static void ensureNonTerminalState(State state) {
    if (state == State.CLOSED || state == State.FAILED_TO_START) {
      throw new IllegalStateException("Tenant metadata store is in terminal state " + state);
    }
  }

  protected static boolean isStartingOrRunningState(State state) {
    return state == State.STARTING || state == State.RUNNING;
  }

  @Override
  public void close() {
    shutdown();
  }
}
