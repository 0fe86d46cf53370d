/*
 * Wraps one in-process KRaft broker for tests. The constructor builds or borrows a KafkaConfig and
 * creates the broker object without starting it, so startKafkaBroker must be called before the
 * broker serves requests. With a controller, the broker either reuses the controller's
 * SharedServer (combined mode, as reported by TestInfoUtils) or builds its own SharedServer from
 * the controller's quorum-voters and inter-broker-port futures. Without a controller, construction
 * throws. Shutdown nulls the broker, which lets startBroker build and start a new one over the
 * same log directory.
 */
package io.confluent.kafka.test.cluster;

import io.confluent.kafka.multitenant.KafkaLogicalClusterUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import kafka.cluster.EndPoint;
import kafka.server.BrokerServer;
import kafka.server.ControllerServer;
import kafka.server.K2StackBuilderWrapper;
import kafka.server.KafkaBroker;
import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.server.QuorumTestHarnessFaultHandlerFactory;
import kafka.server.Server;
import kafka.server.SharedServer;
import kafka.utils.CoreUtils;
import kafka.utils.EmptyTestInfo;
import kafka.utils.TestInfoUtils;
import kafka.utils.TestUtils;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.DirectoryId;
import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.metadata.properties.MetaProperties;
import org.apache.kafka.metadata.properties.MetaPropertiesEnsemble;
import org.apache.kafka.server.ServerSocketFactory;
import org.apache.kafka.server.fault.MockFaultHandler;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.junit.jupiter.api.TestInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.Option;
import scala.collection.JavaConverters;

public class EmbeddedKafka {

  private static final Logger log = LoggerFactory.getLogger(EmbeddedKafka.class);

  /**
   * In combined mode this is the controller config's first log dir; otherwise it is a fresh temp
   * dir under tmpDir, which brokerConfigs writes into log.dir.
   */
  private final File logDir;
  private final KafkaConfig kafkaConfig;
  private final Optional<ControllerServer> controllerServer;
  private final TestInfo testInfo;
  private final Optional<K2StackBuilderWrapper> stackBuilderOverride;
  private final Time time;
  /**
   * Assigned only outside combined mode and stays null otherwise.
   */
  private Path tmpDir;

  /**
   * Null after a completed shutdown; startBroker uses that null to decide whether to rebuild.
   */
  private volatile KafkaBroker broker;

  /**
   * Set true by a completed shutdown and reset by initializeKafkaBroker, so repeated shutdown
   * calls are skipped until the broker is rebuilt.
   */
  private boolean isShutdown;
  /**
   * Given to the SharedServer's fault handler factory when this class builds its own SharedServer;
   * shutdownAndCleanup checks it last.
   */
  private MockFaultHandler faultHandler = new MockFaultHandler("kafka");

  private EmbeddedKafka(final Properties config,
                        final Time time,
                        final Optional<ControllerServer> controllerServer) {
    this(config, time, controllerServer, new EmptyTestInfo(), Optional.empty());
  }

  private EmbeddedKafka(final Properties config,
                        final Time time,
                        final  Optional<ControllerServer> controllerServer, 
                        final TestInfo testInfo,  
                        Optional<K2StackBuilderWrapper> stackBuilderOverride) {
    try {
      this.controllerServer = controllerServer;
      this.testInfo = testInfo;
      this.stackBuilderOverride = stackBuilderOverride;
      this.time = time;

      // controllerServer.get() throws NoSuchElementException here if combined mode is reported but
      // no controller was set.
      if (TestInfoUtils.isCombinedKRaft(testInfo)) {
        kafkaConfig = controllerServer.get().sharedServer().brokerConfig();
        logDir = new File(kafkaConfig.logDirs().head());
      } else {
        tmpDir = TestUtils.tempDir().toPath();
        // The directory must exist before brokerConfigs runs, since that method writes its
        // absolute path into log.dir.
        logDir = Files.createTempDirectory(tmpDir, null).toFile();
        Properties effectiveConfig = brokerConfigs(config, controllerServer);
        kafkaConfig = new KafkaConfig(effectiveConfig, true);
      }
      initializeKafkaBroker();
    } catch (final IOException e) {
      // IOExceptions from temp dir creation or log dir formatting surface unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Formats logDir with fresh meta properties, then picks or builds a SharedServer and wraps it in
   * a BrokerServer that is not yet started.
   */
  private void initializeKafkaBroker() throws IOException {
    if (this.controllerServer.isPresent()) {
      log.debug("Starting embedded KRaft Kafka broker {} (with log.dirs={}).", kafkaConfig.nodeId(),
              logDir);

      String clusterId = this.controllerServer.get().clusterId();
      Metrics metrics = Server.initializeMetrics(kafkaConfig, time, clusterId);
      MultiTenantMetadata multiTenantMetadata = ConfluentConfigs.buildMultitenantMetadata(kafkaConfig.values(), metrics);
      // A new random directory id is generated on every call, including rebuilds after shutdown
      // through startBroker.
      MetaProperties metaProperties = new MetaProperties.Builder().
                setClusterId(clusterId).
                setNodeId(kafkaConfig.nodeId()).
                setDirectoryId(DirectoryId.random()).
                build();
      
      // Starting from the EMPTY ensemble, logDir becomes the only log dir and also the metadata
      // log dir; the pre-write handler creates the directory if it is missing.
      MetaPropertiesEnsemble.Copier copier = new MetaPropertiesEnsemble.Copier(MetaPropertiesEnsemble.EMPTY);
      copier.setLogDirProps(logDir.getAbsolutePath(), metaProperties);
      copier.setMetaLogDir(Optional.of(logDir.getAbsolutePath()));
      copier.emptyLogDirs().clear();
      copier.setPreWriteHandler((logDir, isNew, metaProperites) -> {
        log.info("Formatting {}.", logDir);
        Files.createDirectories(Paths.get(logDir));
      });
      // Writes the meta properties into logDir before any broker opens it.
      copier.writeLogDirChanges();

      SharedServer sharedServer; 
      if (TestInfoUtils.isCombinedKRaft(testInfo)) {
        sharedServer = controllerServer.get().sharedServer();
        // In combined mode the controller's existing SharedServer is used, so the Metrics created
        // above are closed rather than handed on, and multiTenantMetadata goes unused.
        metrics.close();
      } else {
        // The broker's own SharedServer receives a copy of the formatted ensemble and borrows the
        // controller's voter and inter-broker-port futures, which tie it to that controller.
        sharedServer = new SharedServer(
          this.kafkaConfig, 
          copier.copy(), 
          this.time,
          metrics, 
          this.controllerServer.get().sharedServer().controllerQuorumVotersFuture(),
          Collections.emptyList(),
          new QuorumTestHarnessFaultHandlerFactory(faultHandler),
          ServerSocketFactory.INSTANCE,
          Option.apply(multiTenantMetadata),
          KafkaRaftServer.configSchema(),
          this.controllerServer.get().sharedServer().interBrokerPortFuture());
      }

      this.broker = new BrokerServer(sharedServer, stackBuilderOverride);
      // Resetting here lets a broker rebuilt after shutdown be shut down again.
      isShutdown = false;

    } else {
      throw new UnsupportedOperationException("ZK Kafka Server is not supported");
    }
  }
  

  /**
   * Defaults go in first and overrideProps replace any of them; with a controller, missing
   * security map entries are then filled in; log.dir is set last, so overrides cannot change it.
   */
  private Properties brokerConfigs(Properties overrideProps, Optional<ControllerServer> controllerServer) {
    Properties brokerConfigs = new Properties();
    brokerConfigs.put("broker.id", 0);
    brokerConfigs.put("listeners", "PLAINTEXT://127.0.0.1:9092");
    brokerConfigs.put("num.partitions", 1);
    brokerConfigs.put("auto.create.topics.enable", true);
    brokerConfigs.put("message.max.bytes", 1000000);
    brokerConfigs.put("controlled.shutdown.enable", true);
    brokerConfigs.put("confluent.license.topic.replication.factor", "1");

    if (controllerServer.isPresent()) {
      brokerConfigs.put("process.roles", "broker");
      // For a controller with broker id 3000 this gives "3000@localhost:0".
      brokerConfigs.put("controller.quorum.voters",
                            String.format("%d@localhost:0", controllerServer.get().config().brokerId()));
      brokerConfigs.put(KafkaConfig.ClusterLinkEnableProp(), "false");
      brokerConfigs.put("controller.listener.names", "CONTROLLER");
    }
    brokerConfigs.putAll(overrideProps);


    if (controllerServer.isPresent()){
      String securityMap = brokerConfigs.getProperty("listener.security.protocol.map", "");
      List<String> securityEntries = new ArrayList<>();
      for (String securityEntry : securityMap.split(",")) {
        // Drops blank pieces, such as the single empty string produced when no map was configured.
        if (!securityEntry.trim().isEmpty()) {
          securityEntries.add(securityEntry);
        }
      }
      Set<String> listeners = new TreeSet<>();
      for (String listener : brokerConfigs.getProperty("listeners", "").split(",")) {
        // The listener name is the text before the first colon, and a piece with no colon is kept
        // whole; the TreeSet removes duplicates and sorts names, which fixes the order of appended
        // entries.
        int firstColon = listener.indexOf(':');
        if (firstColon < 0) {
          listeners.add(listener);
        } else {
          listeners.add(listener.substring(0, firstColon));
        }
      }
      // CONTROLLER is named in controller.listener.names above but is not in listeners, so it is
      // added to make sure it gets a protocol.
      listeners.add("CONTROLLER");
      for (String listener : listeners) {
        // An existing entry covers a listener only when its name before the colon matches exactly.
        if (!securityEntries.stream().anyMatch(e -> e.startsWith(listener + ":"))) {
          securityEntries.add(listener + ":PLAINTEXT");
        }
      }
      brokerConfigs.setProperty("listener.security.protocol.map", 
                                  securityEntries.stream().collect(Collectors.joining(",")));
    }
    brokerConfigs.setProperty("log.dir", logDir.getAbsolutePath());
    return brokerConfigs;
  }

  public synchronized String brokerConnect(final String listenerName) {
    // Throws if the listener is not advertised, since get() is called on an empty Scala Option,
    // and fails if the broker is null after shutdown.
    EndPoint endpoint = (EndPoint) broker.advertisedListener(listenerName).get();
    return endpoint.host() + ":" + endpoint.port();
  }

  public boolean isKRaft() {
    return controllerServer.isPresent();
  }

  public synchronized String zkConnect() {
    // ZooKeeper is not supported, so there is never a connect string.
    return null;
  }

  public synchronized String brokerSessionUuid() {
    return this.kafkaConfig.brokerSessionUuid();
  }

  /**
   * Deletes logDir and then tmpDir; an IOException from the second delete is rethrown unchecked,
   * and the fault handler check is skipped in that case.
   */
  public void shutdownAndCleanup() {
    shutdown();

    log.debug("Removing logs.dir at {} ...", logDir);
    List<String> logDirs = Collections.singletonList(logDir.getAbsolutePath());
    CoreUtils.delete(JavaConverters.asScalaBuffer(logDirs));

    try {
      KafkaLogicalClusterUtils.deleteDir(tmpDir);
    } catch (IOException ioException) {
      throw new RuntimeException(ioException.getMessage(), ioException);
    }

    log.debug("Shutdown and cleanup of embedded Kafka broker completed {}.", this);
    faultHandler.maybeRethrowFirstException();
  }

  /**
   * If the broker is already null and isShutdown is false, this does nothing and leaves the flag
   * unchanged.
   */
  public synchronized void shutdown() {
    if (isShutdown) {
      log.debug("Embedded Kafka broker {} was already shut down. Skipping shutdown", this);
      return;
    }
    if (broker != null) {
      log.debug("Shutting down embedded Kafka broker {} ...", this);
      broker.shutdown();
      // Blocks until the broker has fully stopped, so the log dir can be deleted safely
      // afterwards.
      broker.awaitShutdown();
      
      this.isShutdown = true;
      log.debug("Shutdown of embedded Kafka broker completed {}.", this);
      this.broker = null;
    }

    
  }

  /**
   * A freshly constructed instance already holds a broker, so this does nothing until after
   * shutdown; the first start goes through startKafkaBroker.
   */
  public synchronized void startBroker() throws IOException {
    if (broker == null) {
      initializeKafkaBroker();
      startKafkaBroker();
    }
  }

  /**
   * Requires a built broker; after shutdown the field is null, so startBroker must be used
   * instead.
   */
  public synchronized void startKafkaBroker() {
    broker.startup();
    log.debug("Startup of embedded BrokerServer completed: {}", this);
  }

  public void createTopic(ListenerName listenerName, final String topic, final int partitions,
                          final int replication,
                          final Properties topicConfig) {
    log.debug("Creating topic { name: {}, partitions: {}, replication: {}, config: {} }",
        topic, partitions, replication, topicConfig);
    // The admin client bootstraps from this one broker on the given listener and is closed when
    // the block exits.
    try (Admin admin = TestUtils.createAdminClient(
      JavaConverters.asScalaBuffer(Collections.singletonList(this.broker)).toSeq(),
      listenerName,
      new Properties())) {
      // Passes this broker, and the controller if set, as one-element Scala sequences, with no
      // replica assignment.
      TestUtils.createTopicWithAdmin(admin, topic,
        JavaConverters.asScalaBuffer(Collections.singletonList(this.broker)).toSeq(), 
        JavaConverters.asScalaBuffer(controllerServer.map(Collections::singletonList)
              .orElse(Collections.emptyList())).toSeq(),
        partitions,
        replication,
        JavaConverters.mapAsScalaMap(Collections.emptyMap()),
        topicConfig);
    }
  
  }

  public KafkaBroker kafkaBroker() {
    return this.broker;
  }

  public synchronized EndPoint endPoint() {
    // Returns only the first advertised listener.
    return (EndPoint) broker.advertisedListeners().head();
  }

  public synchronized List<String> listeners() {
    
    // Returns listener names in the order the broker config lists them.
    return JavaConverters.seqAsJavaList(broker.config().listeners()).stream()
                         .map(e -> e.listenerName().value())
                         .collect(Collectors.toList());
  }

  public synchronized String toString() {
    // Avoids calling broker methods after shutdown has nulled the field.
    if (broker == null) {
      return "EmbeddedKafka"; 
    }
    Map<String, String> endpoints = listeners().stream().collect(
        Collectors.toMap(Function.identity(), this::brokerConnect));
    return String.format("EmbeddedKafka(brokerId=%d, endpoints=%s, zkConnect=%s)",
                       broker.config().brokerId(), Utils.mkString(endpoints, "", "", ":", ","), zkConnect());
  }

  /**
   * Accumulates configs across addConfigs calls, so a later call wins when two calls set the same
   * key.
   */
  public static class Builder {

    private final Properties config;
    private final Time time;
    private Optional<ControllerServer> controllerServer;
    private Optional<K2StackBuilderWrapper> stackBuilderOverride;

    public Builder(
                   Time time) {
      this.controllerServer = Optional.empty();
      this.stackBuilderOverride = Optional.empty();
      this.config = new Properties();
      this.time = time;
    }

    public Builder addConfigs(final Properties props) {
      config.putAll(props);
      return this;
    }

    public Builder setControllerServer(ControllerServer controllerServer) {
      this.controllerServer = Optional.of(controllerServer);
      return this;
    }

    public Builder setStackBuilderOverride(Optional<K2StackBuilderWrapper> stackBuilderOverride) {
      this.stackBuilderOverride = stackBuilderOverride;
      return this;
    }

    public EmbeddedKafka build() {
      // Uses the empty TestInfo constructor, so any stack builder override set on this builder is
      // not passed on.
      return new EmbeddedKafka(config, time, controllerServer);
    }

    public EmbeddedKafka build(TestInfo testInfo) {
      return new EmbeddedKafka(config, time, controllerServer, testInfo, stackBuilderOverride);
    }
  }

}
