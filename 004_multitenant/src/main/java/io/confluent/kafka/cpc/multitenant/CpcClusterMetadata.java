/*
 * Keeps an in-memory map of CPC tenant metadata built from a compacted Kafka topic, and turns each
 * change into tenant callbacks, broker quotas and deletion of deactivated tenants. configure reads
 * the settings and builds the lifecycle manager, so it must run before start and startClients.
 * start creates the log and runs startLog asynchronously; startLog replays register callbacks for
 * every active tenant, pushes quotas, switches the state to RUNNING and schedules a periodic
 * deactivated-tenant check. Each consumed record reaches updateLogicalCluster, which keeps only
 * newer sequence ids and fires callbacks, and consume then rebuilds quotas from all active
 * tenants. logicalClusterMap is the shared state, and writes to it and to the callback lists are
 * made while holding its monitor.
 */
package io.confluent.kafka.cpc.multitenant;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.multitenant.CommonTopicBasedPhysicalClusterMetadata;
import io.confluent.kafka.multitenant.quota.MultiTenantQuotaConfig;
import io.confluent.kafka.multitenant.quota.TenantQuotaCallback;
import io.confluent.kafka.multitenant.utils.AuthUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.Endpoint;
import org.apache.kafka.common.config.TopicConfig;
import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.util.Callback;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.apache.kafka.connect.util.TopicAdmin;
import org.apache.kafka.server.config.CpcConfigs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PhysicalClusterMetadata implementation for CPC.
 *
 * Manages LogicalClusterMetadata (tenant metadata) for CPC deployments,
 * using a common Kafka topic as the source of truth for tenant state.
 */
public class CpcClusterMetadata
    extends CommonTopicBasedPhysicalClusterMetadata<CpcLogicalClusterMetadata> {

  private static final Logger LOG =
      LoggerFactory.getLogger(CpcClusterMetadata.class);

  /**
   * The metadata topic is created with one partition, so records for all tenants are read as a
   * single ordered stream.
   */
  private static final int DEFAULT_NUM_PARTITIONS = 1;
  /**
   * Ten MiB, 10 * 1024 * 1024 = 10,485,760 bytes, kept as a String because topic configs are
   * passed as strings.
   */
  private static final String DEFAULT_SEGMENT_BYTES = String.valueOf(10 * 1024 * 1024);

  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  // Minimum producer/consumer byte rate (1KB/s) used in tenant quotas
  // in place of non-positive byte rates.
  private static final long MIN_NETWORK_BYTE_RATE = 1024;

  // Callbacks notified of tenant changes
  private final List<Function<String, Boolean>> tenantRegisterCallbacks;
  /**
   * Update callbacks fire when an active tenant receives a newer active record; deactivated
   * callbacks fire when an active tenant turns inactive. Like the register list, these are
   * synchronized lists, so single calls such as contains, made outside the map lock, are
   * synchronized on their own.
   */
  private final List<Function<String, Boolean>> tenantUpdateCallbacks;
  private final List<Function<String, Boolean>> tenantDeactivatedCallbacks;

  /**
   * Set by the first call to startMonitoringDeactivatedTenants, so the periodic check is scheduled
   * at most once.
   */
  private final AtomicBoolean startedMonitoringDeactivatedClusters = new AtomicBoolean(false);

  // Broker session uuid taken from the broker's configs
  private String sessionUuid;
  /**
   * Period of the deactivated-tenant check; a value below 1 turns the check off in
   * startMonitoringDeactivatedTenants.
   */
  private long deactivatedTenantCheckIntervalMs;
  /**
   * Replication factor for the created metadata topic, defaulting to 3; it also sets the topic's
   * min in-sync replicas.
   */
  private short replicationFactor;
  // Default broker request_percentage applied when LCM doesn't specify one.
  private double defaultRequestPercentage = 250.0;
  /**
   * Assigned by the supplier built in createKafkaBasedLog when the log asks for an admin, so
   * shutdown can close it.
   */
  private TopicAdmin topicAdmin;
  /**
   * Created in configure and null before that, which is why shutdown checks it for null.
   */
  private CpcTenantLifecycleManager tenantLifecycleManager;

  public CpcClusterMetadata(Metrics metrics) {
    this(metrics, Time.SYSTEM);
  }

  /**
   * The callback lists are created here, so registration works even before configure or start.
   */
  public CpcClusterMetadata(Metrics metrics, Time time) {
    super(metrics, time, false);
    tenantRegisterCallbacks = Collections.synchronizedList(new ArrayList<>());
    tenantUpdateCallbacks = Collections.synchronizedList(new ArrayList<>());
    tenantDeactivatedCallbacks = Collections.synchronizedList(new ArrayList<>());
  }

  CpcClusterMetadata() {
    this(new Metrics(), Time.SYSTEM);
  }

  CpcClusterMetadata(Time time) {
    this(new Metrics(), time);
  }

  protected String getSessionUuid(Map<String, ?> configs) {
    return AuthUtils.getBrokerSessionUuid(configs);
  }

  protected Sensor getStartSensor() {
    return null;
  }

  protected Sensor getEndToEndSensor() {
    return null;
  }

  /**
   * Returns the config name for the CPC tenant metadata topic.
   */
  protected String getTopicConfig() {
    return "confluent.cpc.metadata.topic";
  }

  /**
   * Joins the topic name, the consumer client type and the raw broker.session.uuid config with
   * hyphens; it reads the config map, not the sessionUuid field set in configure.
   */
  protected String getTopicClientId(Map<String, ?> configs) {
    return String.format("%s-%s-%s", topicName, ConfluentConfigs.ClientType.CONSUMER,
        configs.get("broker.session.uuid"));
  }

  protected long getTopicLoadTimeoutMs(Map<String, ?> configs) {
    // The value must already be a Long or the cast throws ClassCastException; null, 0 or a
    // negative value all fall back to the default.
    Long timeoutMs = (Long) configs.get("confluent.cpc.metadata.topic.load.timeout.ms");
    return (timeoutMs != null && timeoutMs > 0)
        ? timeoutMs : CpcConfigs.CPC_METADATA_TOPIC_LOAD_TIMEOUT_MS_DEFAULT;
  }

  @Override
  protected CpcLogicalClusterMetadata parseLCM(ConsumerRecord<String, byte[]> record) {
    try {
      // Any Jackson failure is rethrown as IllegalArgumentException with the original exception
      // kept as its cause.
      return OBJECT_MAPPER.readValue(
          record.value(), CpcLogicalClusterMetadata.class);
    } catch (Exception e) {
      throw new IllegalArgumentException("Failed to parse CpcLogicalClusterMetadata", e);
    }
  }

  @Override
  protected void recordEndToEndSensor(CpcLogicalClusterMetadata newLcm) {
    // No end-to-end sensor is recorded for CPC tenants
  }

  /**
   * Quotas are rebuilt in consume instead, so nothing extra is done after an update.
   */
  protected void postUpdateBookkeeping() {
    // Do nothing we already have quota config
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Superclass configuration runs first; the log statement below reads the inherited topicName
    // and topicLoadTimeoutMs.
    super.configure(configs);
    this.sessionUuid = getSessionUuid(configs);
    this.multitenantListenerNames =
        ConfluentConfigs.multitenantListenerNames(
            configs,
            null
        );

    // Each of these settings must already have the exact boxed type it is cast to (Long, Short,
    // Integer, Double), or configure throws ClassCastException. The interval is not range-checked
    // here.
    Long checkIntervalMs =
        (Long) configs.get("confluent.cpc.tenant.delete.check.ms");
    this.deactivatedTenantCheckIntervalMs =
        checkIntervalMs != null
            ? checkIntervalMs
            : CpcConfigs.CPC_TENANT_DELETE_CHECK_MS_DEFAULT;

    Short rf = (Short) configs.get("confluent.cpc.metadata.topic.replication.factor");
    this.replicationFactor = rf != null
        ? rf
        : (short) 3;

    // The batch size defaults to 10 and is handed only to the lifecycle manager; it is not kept as
    // a field.
    Integer batchSize = (Integer) configs.get("confluent.cpc.tenant.delete.batch.size");
    int tenantDeleteBatchSize = batchSize != null
        ? batchSize
        : 10;

    Double defaultRequestPercentageConfig =
        (Double) configs.get("confluent.cpc.default.tenant.broker.request.percentage");
    // Null, 0 or a negative value falls back to 250.0, so 0.0 yields 250.0 while 75.0 stays 75.0.
    this.defaultRequestPercentage =
        defaultRequestPercentageConfig != null && defaultRequestPercentageConfig > 0
            ? defaultRequestPercentageConfig
            : 250.0;

    // Create the lifecycle manager with the configured batch size and time source
    this.tenantLifecycleManager =
        new CpcTenantLifecycleManager(tenantDeleteBatchSize, time);

    LOG.info("Configured CpcClusterMetadata for session {} with topic={}, loadTimeoutMs={}, "
            + "deleteCheckMs={}, deleteBatchSize={}, defaultRequestPercentage={}, listeners={}",
        sessionUuid, this.topicName, this.topicLoadTimeoutMs,
        this.deactivatedTenantCheckIntervalMs, tenantDeleteBatchSize,
        this.defaultRequestPercentage, this.multitenantListenerNames);
  }

  /**
   * Uses the listener names read in configure, so endpoint gating depends on configure having run.
   */
  private Map<Endpoint, CompletableFuture<Void>> endpointsToFutures(
      Collection<Endpoint> endpoints, CompletableFuture<Void> future) {
    return endpointsToFutures(endpoints, future, multitenantListenerNames);
  }

  /**
   * Only the caller that moves the state from NOT_READY to STARTING builds the log and starts it
   * on the common fork-join pool. Every later caller gets an already completed future once
   * ensureNonTerminalState has passed. The returned map makes multi-tenant listeners wait for
   * startup while other listeners are ready at once.
   */
  public Map<Endpoint, CompletableFuture<Void>> start(
      Map<String, Object> interBrokerClientConfig, Collection<Endpoint> endpoints) {
    // Copied so later changes to the caller's map do not affect the stored config.
    this.interBrokerClientConfig = new HashMap<>(interBrokerClientConfig);

    CompletableFuture<Void> finishedStarting;
    if (logConsumerState.compareAndSet(State.NOT_READY, State.STARTING)) {
      this.lcLog = createKafkaBasedLog(interBrokerClientConfig);
      try {
        finishedStarting = CompletableFuture.runAsync(this::startLog);
      } catch (Exception e) {
        // If the async task cannot be scheduled, the state is marked failed so that a later start
        // is not treated as a normal repeat call.
        logConsumerState.set(State.FAILED_TO_START);
        throw new IllegalStateException("Unable to create a future for startLog()", e);
      }
    } else {
      ensureNonTerminalState(logConsumerState.get());
      LOG.warn("Trying to start a CpcClusterMetadata which was already started!");
      finishedStarting = CompletableFuture.completedFuture(null);
    }

    return endpointsToFutures(endpoints, finishedStarting);
  }

  /**
   * Throws NullPointerException if configure has not created the lifecycle manager yet.
   */
  public void startClients(Function<String, Admin> adminClientSupplier) {
    tenantLifecycleManager.setAdminSupplierAndCreateClient(adminClientSupplier);
  }

  /**
   * Runs once per instance, either on the async task from start or directly from the test-only
   * start(KafkaBasedLog); it requires the STARTING state.
   */
  protected void startLog() {
    State currentState = logConsumerState.get();
    if (currentState != State.STARTING) {
      throw new IllegalStateException(
          "Trying to start a log which is in a non-starting state: " + currentState);
    }

    boolean logStarted = false;
    try {
      // Records consumed while the state is STARTING are stored by updateLogicalCluster, but
      // updateTenant and consume skip callbacks and quotas until RUNNING. Those are done in bulk
      // below.
      this.lcLog.start();
      logStarted = true;

      // Holding the map lock across the replay and the switch to RUNNING means a concurrent
      // registerTenantCallback is either already in the list and replayed here, or sees RUNNING
      // and replays itself, so no active tenant is missed or notified twice.
      synchronized (this.logicalClusterMap) {
        // Notify registered callbacks of all active tenants and apply quotas
        LOG.info("Invoking all tenant callback functions for all active tenants");
        // A callback exception is rethrown, which lands in the catch below, marks the state
        // FAILED_TO_START and stops the log.
        invokeAllCallbacksForActiveTenants();
        updateQuotas();
        logConsumerState.set(State.RUNNING);
      }

      LOG.info("Consumed initial set of {} tenants metadata from topic {}",
          logicalClusterMap.size(), topicName);

      // Start background monitoring of deactivated tenants
      startMonitoringDeactivatedTenants();
    } catch (Exception e) {
      logConsumerState.set(State.FAILED_TO_START);
      // The flag keeps stop from being called on a log whose start threw.
      if (logStarted) {
        try {
          this.lcLog.stop();
        } catch (Exception stopError) {
          LOG.error("Error when stopping lcLog after a failed start", stopError);
        }
      }
      // When startLog runs under runAsync, this makes the startup future complete exceptionally,
      // and endpoints on multi-tenant listeners see the failure.
      throw new IllegalStateException("Unable to start consuming tenant metadata from topic", e);
    }
  }

  protected void shutdown() {
    LOG.info("Shutting down");
    try {
      // Setting CLOSED first makes updateLogicalCluster and the periodic check reject further
      // work. The log is stopped only if it had been STARTING or RUNNING.
      State prevLogState = logConsumerState.getAndSet(State.CLOSED);
      if (prevLogState.equals(State.RUNNING) || prevLogState.equals(State.STARTING)) {
        lcLog.stop();
      } else {
        LOG.info("Trying to close a log that was in a non-closable state: {}", prevLogState);
      }
    } catch (Exception e) {
      LOG.error("Error when shutting down lcLog", e);
    }

    // Each resource is closed in its own step with its own error handling, so a failure in one
    // does not skip closing the rest; the wait is bounded by CLOSE_TIMEOUT_MS.
    backgroundUpdatesExecutorService.shutdownNow();
    try {
      backgroundUpdatesExecutorService.awaitTermination(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      LOG.debug("Shutting down was interrupted", e);
    }

    if (topicAdmin != null) {
      try {
        topicAdmin.close();
      } catch (Exception e) {
        LOG.error("Error when shutting down topicAdmin", e);
      }
    }

    if (tenantLifecycleManager != null) {
      tenantLifecycleManager.close();
    }

    LOG.info("Closed CPC tenant cluster metadata store");
  }

  public boolean isUp() {
    // CPC is considered available only once the metadata log is running
    return State.RUNNING.equals(logConsumerState.get());
  }

  /**
   * Returns a new set holding only entries whose pair reports an active cluster, so inactive and
   * deleted tenants are left out.
   */
  public Set<String> logicalClusterIds() {
    ensureOpen();
    return logicalClusterMap
        .entrySet()
        .stream()
        .filter(e -> e.getValue().isActiveCluster())
        .map(Map.Entry::getKey)
        .collect(Collectors.toSet());
  }

  public Set<String> kafkaLogicalClusterIds() {
    return logicalClusterIds();
  }

  /**
   * Always throws; CPC has no dedicated logical cluster.
   */
  public String dedicatedLogicalClusterId() {
    throw new UnsupportedOperationException(
        "dedicatedLogicalClusterId is not supported in CPC");
  }

  public void registerTenantCallback(Function<String, Boolean> callback) {
    // Duplicates are detected by equals, so the same lambda instance is skipped while an
    // equivalent new lambda is not.
    if (tenantRegisterCallbacks.contains(callback)) {
      LOG.error("Callback function {} already registered in tenantRegisterCallbacks. Skipping.",
          callback);
      return;
    }

    synchronized (logicalClusterMap) {
      tenantRegisterCallbacks.add(callback);
      // Before RUNNING, startLog replays the callback instead. An exception from the replay
      // reaches the caller, and the callback stays registered.
      if (State.RUNNING.equals(logConsumerState.get())) {
        LOG.info("Invoking new tenant callback function {} for all existing active tenants",
            callback);
        invokeCallbackForActiveTenants(callback);
      }
    }
  }

  public void registerTenantMetadataUpdateCallback(Function<String, Boolean> callback) {
    if (tenantUpdateCallbacks.contains(callback)) {
      LOG.error("Callback function {} already registered in tenantUpdateCallbacks. Skipping.",
          callback);
      return;
    }

    synchronized (logicalClusterMap) {
      // Update callbacks are not replayed; they fire only for changes that arrive after
      // registration.
      tenantUpdateCallbacks.add(callback);
    }
  }

  public void registerTenantDeactivatedCallback(Function<String, Boolean> callback) {
    if (tenantDeactivatedCallbacks.contains(callback)) {
      LOG.error("Callback function {} already registered in tenantDeactivatedCallbacks. Skipping.",
          callback);
      return;
    }

    synchronized (logicalClusterMap) {
      tenantDeactivatedCallbacks.add(callback);
    }
  }

  @Override
  public void consume(ConsumerRecord<String, byte[]> record) {
    // While RUNNING, every record rebuilds quotas from the whole map; during STARTING this is
    // skipped because startLog does it once.
    super.consume(record);
    if (State.RUNNING.equals(logConsumerState.get())) {
      // Update broker quotas with tenants
      updateQuotas();
    }
  }

  @Override
  protected void updateLogicalCluster(String clusterId,
                                      Long sequenceId,
                                      CpcLogicalClusterMetadata lcm) {
    // Records are accepted only while STARTING or RUNNING, so anything after shutdown is dropped.
    if (!isStartingOrRunningState(this.logConsumerState.get())) {
      LOG.warn("Tried to add or update a logical cluster with a non running log (state = {})",
          logConsumerState.get());
      return;
    }

    synchronized (logicalClusterMap) {
      LCMPair prevRecord = logicalClusterMap.get(clusterId);
      CpcLogicalClusterMetadata prevLcm = null;

      if (prevRecord != null) {
        prevLcm = prevRecord.getLCM();
      }

      // An unseen cluster id is always stored. Otherwise the sequence id must be strictly larger
      // and either the stored or the new record must be active. Example: stored seq 5 active,
      // incoming seq 5 or 4 is ignored; incoming seq 6 inactive is stored; a later seq 7 inactive
      // is then dropped, since neither side is active.
      boolean needUpdate = (prevRecord == null)
          || (prevRecord.getSequenceId() < sequenceId
              && (prevRecord.isActiveCluster() || lcm.isActive()));

      if (needUpdate) {
        // The map is written before the lifecycle manager and callbacks run, so callbacks that
        // read the map see the new record; a callback exception propagates after the map is
        // already updated.
        logicalClusterMap.put(clusterId, new LCMPair(this, sequenceId, lcm));
        tenantLifecycleManager.updateTenantState(lcm);
        updateTenant(prevLcm, lcm);
      }
    }
  }

  @SuppressWarnings("MethodLength")
  @Override
  protected KafkaBasedLog<String, byte[]> createKafkaBasedLog(Map<String, ?> clientConfigs) {
    String adminClientId = String.format("%s-%s-%s", topicName, ConfluentConfigs.ClientType.ADMIN,
        sessionUuid);

    // Client configs are filtered down to known consumer configs, with metric reporters removed,
    // so broker-wide keys are not passed to the consumer and reporters are not started for it.
    Set<String> consumerConfigNames = new HashSet<>(ConsumerConfig.configNames());
    consumerConfigNames.remove(ConsumerConfig.METRIC_REPORTER_CLASSES_CONFIG);
    Map<String, Object> consumerProps = new HashMap<>(clientConfigs);
    consumerProps.keySet().retainAll(consumerConfigNames);
    consumerProps.put(ConsumerConfig.CLIENT_ID_CONFIG, topicClientId);
    consumerProps.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG,
        clientConfigs.get("bootstrap.servers"));
    // Auto-creation is off because the initializer below creates the topic with explicit settings.
    consumerProps.put(ConsumerConfig.ALLOW_AUTO_CREATE_TOPICS_CONFIG, false);
    consumerProps.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG,
        StringDeserializer.class.getName());
    consumerProps.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG,
        ByteArrayDeserializer.class.getName());
    // The long timeout is clamped to int range, so 3,000,000,000 ms becomes 2,147,483,647.
    consumerProps.put(ConsumerConfig.DEFAULT_API_TIMEOUT_MS_CONFIG,
        (int) Math.min(this.topicLoadTimeoutMs, Integer.MAX_VALUE));
    consumerProps.put(ConsumerConfig.ENABLE_METRICS_PUSH_CONFIG, false);

    // Unlike the consumer, the admin client receives every client config unfiltered.
    Map<String, Object> adminProps = new HashMap<>(clientConfigs);
    //this is used to create the metadata topic
    adminProps.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG,
        clientConfigs.get("bootstrap.servers"));
    adminProps.put(AdminClientConfig.CLIENT_ID_CONFIG, adminClientId);
    // The supplier stores the TopicAdmin it creates in a field, which is how shutdown can close
    // it.
    Supplier<TopicAdmin> topicAdminSupplier = () -> {
      topicAdmin = new TopicAdmin(adminProps);
      return topicAdmin;
    };
    Consumer<TopicAdmin> initializer = admin -> {
      if (admin != null) {
        Map<String, Object> topicConfigs = new HashMap<>();
        topicConfigs.put(TopicConfig.CLEANUP_POLICY_CONFIG,
            TopicConfig.CLEANUP_POLICY_COMPACT);
        topicConfigs.put(TopicConfig.COMPRESSION_TYPE_CONFIG, "producer");
        topicConfigs.put(TopicConfig.SEGMENT_BYTES_CONFIG, DEFAULT_SEGMENT_BYTES);
        topicConfigs.put(TopicConfig.UNCLEAN_LEADER_ELECTION_ENABLE_CONFIG, "false");
        topicConfigs.put(TopicConfig.MIN_IN_SYNC_REPLICAS_CONFIG,
            String.valueOf(metadataTopicMinIsr(this.replicationFactor)));
        NewTopic topicDescription = TopicAdmin.defineTopic(this.topicName)
            .compacted()
            .partitions(DEFAULT_NUM_PARTITIONS)
            .replicationFactor(this.replicationFactor)
            .config(topicConfigs)
            .build();

        // Creation is retried with a one-second backoff for up to topicLoadTimeoutMs; the returned
        // set holds the topic name only if this call created it.
        Set<String> created = admin.createTopicsWithRetry(topicDescription, topicLoadTimeoutMs,
            TimeUnit.SECONDS.toMillis(1), time);
        if (created.contains(topicName)) {
          LOG.info("Created CPC metadata topic {}", this.topicName);
        } else {
          LOG.info("CPC metadata topic {} already exists", this.topicName);
        }
      }
    };

    // An error is only logged and the record is skipped, so a failed read does not stop
    // consumption.
    Callback<ConsumerRecord<String, byte[]>> consumeCallback = (error, record) -> {
      // We expect the onCompletion to have no exception in all acceptable cases.
      if (error != null) {
        LOG.error("Unexpected error in CpcClusterMetadata consume callback", error);
      } else {
        consume(record);
      }
    };

    return new ReadOnlyKafkaBasedLog<>(topicName,
        null,
        consumerProps,
        topicAdminSupplier,
        consumeCallback,
        time, initializer);
  }

  /**
   * Calculate the minimum in-sync replica count for the CPC metadata topic:
   * the replication factor, capped at 2.
   */
  static short metadataTopicMinIsr(short replicationFactor) {
    // Example: replication factor 3 gives 2, 2 gives 2, and 1 gives 1.
    return (short) Math.min(replicationFactor, 2);
  }

  /**
   * Does nothing unless RUNNING. Absent or inactive to active fires register callbacks; active to
   * active fires update callbacks; active to inactive or null fires deactivated callbacks with the
   * previous id; inactive to inactive fires none. Callback return values are ignored.
   */
  private void updateTenant(CpcLogicalClusterMetadata prev, CpcLogicalClusterMetadata curr) {
    // Update tenant
    if (State.RUNNING.equals(logConsumerState.get())) {
      if (curr != null) {
        LOG.info("Adding or updating tenant metadata for {}", curr.logicalClusterId());
      } else if (prev != null) {
        LOG.info("Removing tenant metadata for {}", prev.logicalClusterId());
      }

      // Issue callbacks to the tenant if needed

      // If the tenant was inactive and is now active, issue tenant registration callbacks
      if (prev == null || !prev.isActive()) {
        if (curr != null && curr.isActive()) {
          for (Function<String, Boolean> cb : tenantRegisterCallbacks) {
            cb.apply(curr.logicalClusterId());
          }
        }
        // If the tenant was active and still is, its properties may have changed;
        // issue tenant update callbacks so they can be applied
      } else {
        if (curr != null && curr.isActive()) {
          for (Function<String, Boolean> cb : tenantUpdateCallbacks) {
            cb.apply(curr.logicalClusterId());
          }
          // If the tenant was active and is now deactivated (or null), issue deactivated callbacks
        } else if (prev != null && prev.isActive()) {
          if (curr == null || !curr.isActive()) {
            for (Function<String, Boolean> cb : tenantDeactivatedCallbacks) {
              cb.apply(prev.logicalClusterId());
            }
          }
        }
      }
    }
  }

  /**
   * The active ids are snapshotted first. The current id is tracked so the error log names the
   * failing tenant, and the rethrow skips the remaining tenants; with no active tenants nothing is
   * called.
   */
  private void invokeCallbackForActiveTenants(Function<String, Boolean> callback) {
    Set<String> activeTenants = logicalClusterMap
        .entrySet()
        .stream()
        .filter(e -> e.getValue().isActiveCluster())
        .map(Map.Entry::getKey)
        .collect(Collectors.toSet());

    // Log and rethrow if invoking the callback fails for some tenant,
    // so that starting does not continue in a bad state.
    String currentLkcId = "";
    try {
      for (String lkcId : activeTenants) {
        currentLkcId = lkcId;
        callback.apply(lkcId);
      }
    } catch (Exception e) {
      LOG.error("Error invoking tenant callback {} for tenant {} on cluster start",
          callback, currentLkcId, e);
      throw e;
    }
  }

  private void invokeAllCallbacksForActiveTenants() {
    LOG.info("Invoking all tenant callback functions for all active tenants");
    // The list is iterated while the caller holds the map lock, the same lock under which
    // registrations add to it.
    for (Function<String, Boolean> callback: tenantRegisterCallbacks) {
      invokeCallbackForActiveTenants(callback);
    }
  }

  void updateQuotas() {
    // The quota map holds only active tenants; UNLIMITED_QUOTA is passed as the second argument.
    TenantQuotaCallback.updateQuotas(buildTenantQuotas(),
        MultiTenantQuotaConfig.UNLIMITED_QUOTA);
  }

  Map<String, MultiTenantQuotaConfig> buildTenantQuotas() {
    // Built under the map lock so the quota map reflects one consistent view of the tenants.
    synchronized (logicalClusterMap) {
      return logicalClusterMap.entrySet().stream()
          .filter(e -> e.getValue().isActiveCluster())
          .collect(Collectors.toMap(
              Map.Entry::getKey,
              e -> quotaConfig(e.getValue().getLCM(), defaultRequestPercentage)));
    }
  }

  static MultiTenantQuotaConfig quotaConfig(CpcLogicalClusterMetadata lcm,
                                            double defaultRequestPercentage) {
    Double brokerRequestPercentage = lcm.brokerRequestPercentage();
    // Example with the default 250.0: a null or 0 percentage gives 250.0, and 80.0 stays 80.0. The
    // four null arguments leave those quota fields unset.
    double requestPercentage =
        (brokerRequestPercentage == null || brokerRequestPercentage <= 0)
            ? defaultRequestPercentage
            : brokerRequestPercentage;
    return new MultiTenantQuotaConfig(
        sanitizeByteRate(lcm.producerByteRate()),
        sanitizeByteRate(lcm.consumerByteRate()),
        requestPercentage,
        null,
        null,
        null,
        null,
        MultiTenantQuotaConfig.UNLIMITED_QUOTA);
  }

  /**
   * Enforces minimum byte rate for Kafka broker per logical quota.
   *
   * @param byteRate the byte rate
   * @return the enforced minimum byte rate
   */
  private static Long sanitizeByteRate(Long byteRate) {
    if (byteRate == null) {
      return null;
    }
    // Null passes through unchanged; 0 or -5 becomes 1024, while 2048 stays 2048.
    return byteRate > 0 ? byteRate : MIN_NETWORK_BYTE_RATE;
  }

  private void startMonitoringDeactivatedTenants() {
    if (deactivatedTenantCheckIntervalMs < 1) {
      LOG.error("The interval to check for deactivated tenants is set at {}. "
          + "Resources (topics, partitions, ACLs) for tenants deactivated by MDS will "
          + "not be cleaned up!", deactivatedTenantCheckIntervalMs);
      return;
    }

    // The first delay equals the interval, so the first check runs one interval after startup, not
    // immediately.
    if (!startedMonitoringDeactivatedClusters.getAndSet(true)) {
      backgroundUpdatesExecutorService.scheduleAtFixedRate(
          this::checkDeactivatedTenants,
          deactivatedTenantCheckIntervalMs,
          deactivatedTenantCheckIntervalMs,
          TimeUnit.MILLISECONDS);
    } else {
      LOG.info("startMonitoringDeactivatedTenants() called twice. Ignoring");
    }
  }

  /**
   * Runs on the background executor and returns early unless RUNNING.
   */
  private void checkDeactivatedTenants() {
    if (!State.RUNNING.equals(logConsumerState.get())) {
      return;
    }

    // Every existing inactive tenant is collected, including those already handed to the lifecycle
    // manager on earlier runs.
    List<CpcLogicalClusterMetadata> deactivated = logicalClusterMap.values().stream()
        .filter(LCMPair::exists)
        .map(LCMPair::getLCM)
        .filter(lcm -> !lcm.isActive())
        .collect(Collectors.toList());

    if (deactivated.isEmpty()) {
      return;
    }

    LOG.info("Found {} deactivated tenants", deactivated.size());

    // Delegate to the lifecycle manager to handle batching and state tracking
    deactivated.forEach(tenantLifecycleManager::updateTenantState);
    tenantLifecycleManager.deleteTenants();

    // Remove fully-deleted tenants from the cache so they no longer appear
    // in logicalClusterMap or get re-scanned on subsequent deletion cycles.
    Set<String> fullyDeleted = tenantLifecycleManager.fullyDeletedClusters();
    if (!fullyDeleted.isEmpty()) {
      synchronized (logicalClusterMap) {
        for (String lkcId : fullyDeleted) {
          LCMPair previous = logicalClusterMap.get(lkcId);
          if (previous != null) {
            // The entry is replaced by a pair with no LCM but the same sequence id, so a replayed
            // record with the same or a lower sequence id is still ignored by
            // updateLogicalCluster.
            logicalClusterMap.put(lkcId,
                new LCMPair(this, previous.getSequenceId(), /* NoneLCM */ null));
          }
          LOG.info("Removed fully deleted tenant {} from cache", lkcId);
        }
      }
      // Runs only when something was removed, so the removed tenants drop out of the pushed
      // quotas.
      updateQuotas();
    }
  }

  // Visible for testing
  Map<String, CpcLogicalClusterMetadata> tenantCache() {
    // Only entries with an LCM appear, and the returned map is unmodifiable.
    return logicalClusterMap.entrySet().stream()
        .filter(e -> e.getValue().exists())
        .collect(Collectors.toUnmodifiableMap(
            Map.Entry::getKey, e -> e.getValue().getLCM()));
  }

  // Visible for testing
  boolean tenantCacheContains(String lkcId) {
    // Also true for placeholder entries left by deletion, unlike tenantExists.
    return logicalClusterMap.containsKey(lkcId);
  }

  // Visible for testing
  boolean tenantExists(String lkcId) {
    LCMPair pair = logicalClusterMap.get(lkcId);
    return pair != null && pair.exists();
  }

  // Visible for testing
  long tenantSequenceId(String lkcId) {
    LCMPair pair = logicalClusterMap.get(lkcId);
    // Returns -1 for an unknown id.
    return pair != null ? pair.getSequenceId() : -1L;
  }

  // Visible for testing
  void setTopicAdmin(TopicAdmin admin) {
    this.topicAdmin = admin;
  }

  // Mostly used for tests to set mocked KafkaBasedLog
  void start(KafkaBasedLog<String, byte[]> kafkaBasedLog) {
    LOG.warn("start(KafkaBasedLog<>) called, shouldn't happen outside tests "
        + "(Ignore if this is a unittest.)");
    // Unlike start, this throws if called twice and runs startLog on the caller's thread, so any
    // failure surfaces directly.
    if (!logConsumerState.compareAndSet(State.NOT_READY, State.STARTING)) {
      throw new IllegalStateException("startWithMockedLog called on non-NOT_READY state");
    }
    this.lcLog = kafkaBasedLog;
    startLog();
  }

  Map<Endpoint, CompletableFuture<Void>> endpointsToFutures(
      Collection<Endpoint> endpoints,
      CompletableFuture<Void> future,
      List<String> mtListenerNames
  ) {
    // With no listener names every endpoint gets a completed future, so the broker does not wait
    // for tenant metadata.
    if (mtListenerNames.isEmpty()) {
      LOG.warn("No multi-tenant listeners specified. Broker may start without tenant metadata.");
    }

    // An endpoint with no listener name maps to contains(null) and gets a completed future.
    // Duplicate endpoints make Collectors.toMap throw IllegalStateException.
    return endpoints.stream()
        .collect(Collectors.toMap(
            Function.identity(),
            e -> mtListenerNames.contains(e.listenerName().orElse(null))
                ? future : CompletableFuture.completedFuture(null)
        ));
  }
}
