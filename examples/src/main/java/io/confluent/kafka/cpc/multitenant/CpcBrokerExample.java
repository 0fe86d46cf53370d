/*
 * Starts a one-node Apache Kafka cluster whose quota callback is TenantQuotaCallback, creates
 * three tenant-prefixed topics, then configures a CpcClusterMetadata store on the broker's
 * listener and waits for its start future. Each argument is split at the first '=' into a tenant
 * key and a JSON value and produced to the metadata topic. The program then waits on the store's
 * callbacks or its tenantExists check before printing the active tenants, the cache, the quotas
 * and the produce limit for that tenant's user. The remaining topics are listed before the store
 * is closed in a finally block.
 */
package io.confluent.kafka.cpc.multitenant;

import io.confluent.kafka.multitenant.quota.TenantQuotaCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.Endpoint;
import org.apache.kafka.common.config.internals.ConfluentConfigs;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.security.auth.SecurityProtocol;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.apache.kafka.server.config.CpcConfigs;
import org.apache.kafka.server.quota.ClientQuotaType;

/**
 * Does a broker's part for {@link CpcClusterMetadata} on an in-process Apache Kafka broker: configures
 * and starts the store and its clients, then produces tenant records given as arguments
 * ({@code <tenant>=<json>}, in order) to its metadata topic and prints what the store does with each.
 * The broker applies the tenant quotas through {@link TenantQuotaCallback}.
 */
public class CpcBrokerExample {
  /**
   * The store is configured with this same name as its metadata topic, so the records produced
   * below reach it.
   */
  private static final String TOPIC = "_confluent-cpc-metadata";

  public static void main(String[] args) throws Exception {
    try (KafkaClusterTestKit cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
            .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build())
        .setConfigProp("client.quota.callback.class", TenantQuotaCallback.class.getName())
        .build()) {
      cluster.format();
      cluster.startup();
      cluster.waitForReadyBrokers();
      String bootstrap = cluster.bootstrapServers();
      // The broker's listener name serves both as the multitenant listener setting and as the name
      // of the endpoint passed to start.
      String listener = cluster.nodes().brokerListenerName().value();
      Map<String, Object> clientConfig = Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrap);
      try (Admin admin = Admin.create(clientConfig)) {
        // Each topic name carries a tenant prefix, lkc-1_ or lkc-2_. The topic listing at the end
        // shows which of these remain after the records are processed.
        admin.createTopics(List.of(new NewTopic("lkc-1_orders", 1, (short) 1),
            new NewTopic("lkc-1_payments", 1, (short) 1), new NewTopic("lkc-2_orders", 1, (short) 1)))
            .all().get();
      }

      Map<String, Object> configs = new HashMap<>(Map.of(
          "broker.session.uuid", "example-session",
          ConfluentConfigs.MULTITENANT_LISTENER_NAMES_CONFIG, listener));
      // CONFIG_DEF.parse fills every unset Cpc setting with its default and returns typed values,
      // which are added to the two plain entries above. The 500 ms delete check keeps the wait for
      // inactive tenants short.
      configs.putAll(CpcConfigs.CONFIG_DEF.parse(Map.of(
          CpcConfigs.CPC_METADATA_TOPIC_CONFIG, TOPIC,
          CpcConfigs.CPC_METADATA_TOPIC_REPLICATION_FACTOR_CONFIG, "1",
          CpcConfigs.CPC_TENANT_DELETE_CHECK_MS_CONFIG, "500")));
      CpcClusterMetadata metadata = new CpcClusterMetadata(new Metrics());
      metadata.configure(configs);
      try {
        // A concurrent set, because the callbacks may run on the store's own threads while main
        // reads and clears the set.
        Set<String> applied = ConcurrentHashMap.newKeySet();
        // print always returns true, so each of these callbacks logs and then records the tenant.
        // The deactivated callback only logs.
        metadata.registerTenantCallback(lkc -> print("register callback: " + lkc) && applied.add(lkc));
        metadata.registerTenantMetadataUpdateCallback(lkc -> print("update callback: " + lkc) && applied.add(lkc));
        metadata.registerTenantDeactivatedCallback(lkc -> print("deactivated callback: " + lkc));

        Endpoint endpoint = new Endpoint(listener, SecurityProtocol.PLAINTEXT, "localhost",
            Integer.parseInt(bootstrap.substring(bootstrap.lastIndexOf(':') + 1)));
        Map<Endpoint, CompletableFuture<Void>> futures = metadata.start(clientConfig, List.of(endpoint));
        // Blocks for up to 60 seconds on this listener's future. A timeout throws
        // TimeoutException, and the finally block still closes the store.
        futures.get(endpoint).get(60, TimeUnit.SECONDS);
        print("listener " + listener + " ready; store up: " + metadata.isUp());
        // Each client the store asks for is a new Admin with the requested client id on the same
        // bootstrap servers.
        metadata.startClients(clientId -> {
          Map<String, Object> props = new HashMap<>(clientConfig);
          props.put(AdminClientConfig.CLIENT_ID_CONFIG, clientId);
          return Admin.create(props);
        });

        // A separate instance from the broker's callback; it is queried below only through
        // quotaMetricTags and quotaLimit.
        TenantQuotaCallback quotas = new TenantQuotaCallback();
        Properties producerProps = new Properties();
        producerProps.putAll(clientConfig);
        try (KafkaProducer<String, String> producer =
                 new KafkaProducer<>(producerProps, new StringSerializer(), new StringSerializer())) {
          for (String arg : args) {
            // Splitting at the first '=' keeps any later '=' inside the JSON. An argument without
            // '=' makes indexOf return -1, and substring then throws.
            String tenant = arg.substring(0, arg.indexOf('='));
            String json = arg.substring(tenant.length() + 1);
            // Cleared before sending, so a callback left over from an earlier record for the same
            // tenant cannot end this wait early.
            applied.remove(tenant);
            // get() waits for the broker's acknowledgment, so the record is already in the topic
            // when the wait starts.
            producer.send(new ProducerRecord<>(TOPIC, tenant, json)).get();
            print("produced " + arg);
            // An active tenant is done once the store has applied the record (its register or update
            // callback has run); an inactive one once the background check has deleted it.
            if (json.contains("\"active\":true")) {
              waitFor(() -> applied.contains(tenant));
            } else if (json.contains("\"active\":false")) {
              waitFor(() -> !metadata.tenantExists(tenant));
            } else {
              Thread.sleep(1000);
            }
            // Tags for the user tenant_alice with client id client; for tenant lkc-1 the principal
            // is lkc-1_alice.
            Map<String, String> tags = quotas.quotaMetricTags(ClientQuotaType.PRODUCE,
                new KafkaPrincipal(KafkaPrincipal.USER_TYPE, tenant + "_alice"), "client");
            print("active tenants " + metadata.logicalClusterIds() + ", cache " + metadata.tenantCache().keySet()
                + ", quotas " + metadata.buildTenantQuotas());
            print("broker's produce quota for " + tenant + "_alice: "
                + quotas.quotaLimit(ClientQuotaType.PRODUCE, tags));
          }
        }
        try (Admin admin = Admin.create(clientConfig)) {
          print("topics left: " + new java.util.TreeSet<>(admin.listTopics().names().get()));
        }
      } finally {
        metadata.close();
      }
      print("closed; store up: " + metadata.isUp());
    }
  }

  /**
   * Returns true so that it can start a && chain in the callbacks.
   */
  private static boolean print(String line) {
    System.out.println(line);
    return true;
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks every 100 ms and gives up silently after 30 seconds; the caller prints the state
    // either way.
    long deadline = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
    }
  }
}
