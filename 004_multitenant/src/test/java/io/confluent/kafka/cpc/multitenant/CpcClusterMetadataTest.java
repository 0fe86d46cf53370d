/*
 * Tests CpcClusterMetadata end to end with a mocked log and admin client. It feeds records by hand
 * through consume and checks what follows: the tenant callbacks that fire, the tenant quotas seen
 * through TenantQuotaCallback, and the asynchronous deletion of a deactivated tenant's topics. A
 * second test checks which listeners must wait for the metadata to load.
 */
package io.confluent.kafka.cpc.multitenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.confluent.kafka.multitenant.quota.TenantQuotaCallback;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.DeleteTopicsResult;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.Endpoint;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.security.auth.SecurityProtocol;
import org.apache.kafka.connect.util.KafkaBasedLog;
import org.apache.kafka.server.config.CpcConfigs;
import org.apache.kafka.server.quota.ClientQuotaType;
import org.junit.jupiter.api.Test;

class CpcClusterMetadataTest {
  /**
   * Every record lands in partition 0 of topic "cpc". Its offset is what the metadata treats as
   * the record's sequence id.
   */
  private static ConsumerRecord<String, byte[]> record(long offset, String key, String json) {
    return new ConsumerRecord<>("cpc", 0, offset, key, json.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Parses the two CPC settings through the config definition, which sets the tenant-delete check
   * to 100 ms. The listener name is added to the parsed map afterwards, outside the definition.
   */
  private static CpcClusterMetadata configured() {
    CpcClusterMetadata metadata = new CpcClusterMetadata();
    Map<String, Object> configs = new HashMap<>(CpcConfigs.CONFIG_DEF.parse(Map.of(
        CpcConfigs.CPC_METADATA_TOPIC_CONFIG, "cpc",
        CpcConfigs.CPC_TENANT_DELETE_CHECK_MS_CONFIG, "100")));
    configs.put("confluent.multitenant.listener.names", "TENANT");
    metadata.configure(configs);
    return metadata;
  }

  @Test
  @SuppressWarnings("unchecked")
  void recordsDriveCallbacksQuotasAndTheDeletionOfDeactivatedTenants() {
    CpcClusterMetadata metadata = configured();
    // Collects the callback events in the order they fire, so the test can compare them to an
    // expected list.
    List<String> events = new CopyOnWriteArrayList<>();
    metadata.registerTenantCallback(lkc -> events.add("register " + lkc));
    metadata.registerTenantMetadataUpdateCallback(lkc -> events.add("update " + lkc));
    metadata.registerTenantDeactivatedCallback(lkc -> events.add("deactivated " + lkc));
    // The admin lists one topic per tenant but stubs a deletion only for lkc-1's topic. A delete
    // request for any other list gets no stubbed result.
    Admin admin = mock(Admin.class);
    ListTopicsResult topics = mock(ListTopicsResult.class);
    when(topics.names()).thenReturn(KafkaFuture.completedFuture(Set.of("lkc-1_orders", "lkc-2_orders")));
    when(admin.listTopics()).thenReturn(topics);
    DeleteTopicsResult deleted = mock(DeleteTopicsResult.class);
    when(deleted.all()).thenReturn(KafkaFuture.completedFuture(null));
    when(admin.deleteTopics(List.of("lkc-1_orders"))).thenReturn(deleted);

    // Starting with a mocked log needs no broker, and startClients hands in the admin the deletion
    // work will use.
    metadata.start(mock(KafkaBasedLog.class));
    metadata.startClients(clientId -> admin);
    assertTrue(metadata.isUp());
    // The first record for lkc-1, at offset 0, adds the tenant and fires the register callback.
    metadata.consume(record(0, "lkc-1", "{\"logicalClusterId\":\"lkc-1\",\"active\":true,\"producerByteRate\":0}"));
    // Malformed JSON for lkc-2 is expected to leave no trace: lkc-2 shows up in neither the events
    // nor the ids.
    metadata.consume(record(1, "lkc-2", "{not json"));
    // A record no newer than the stored one is dropped.
    metadata.consume(record(0, "lkc-1", "{\"logicalClusterId\":\"lkc-1\",\"active\":false}"));
    // Offset 2 is newer than the stored 0, so this record replaces the metadata and fires the
    // update callback, not register.
    metadata.consume(record(2, "lkc-1", "{\"logicalClusterId\":\"lkc-1\",\"active\":true,\"producerByteRate\":-5,\"consumerByteRate\":10}"));
    assertEquals(List.of("register lkc-1", "update lkc-1"), events);
    assertEquals(Set.of("lkc-1"), metadata.logicalClusterIds());
    // A fresh callback instance sees the quotas because TenantQuotaCallback keeps them in static
    // fields that the metadata fills through updateQuotas. For "lkc-1_alice", '_' sits at index 5,
    // so the tenant tag is "lkc-1".
    TenantQuotaCallback callback = new TenantQuotaCallback();
    Map<String, String> tags = callback.quotaMetricTags(ClientQuotaType.PRODUCE,
        new KafkaPrincipal(KafkaPrincipal.USER_TYPE, "lkc-1_alice"), "client");
    // An empty tenant tag means no tenant, so quotaLimit returns null and no quota applies.
    assertEquals(null, callback.quotaLimit(ClientQuotaType.FETCH, Map.of("tenant", "")));
    assertEquals(1024.0, callback.quotaLimit(ClientQuotaType.PRODUCE, tags));
    // FETCH maps to consumerByteRate, which the record at offset 2 set to 10.
    assertEquals(10.0, callback.quotaLimit(ClientQuotaType.FETCH, tags));
    assertEquals(250.0, callback.quotaLimit(ClientQuotaType.REQUEST, tags));

    // Setting active to false at offset 3 fires the deactivated callback, third in the event list.
    metadata.consume(record(3, "lkc-1", "{\"logicalClusterId\":\"lkc-1\",\"active\":false}"));
    assertEquals("deactivated lkc-1", events.get(2));
    // Topic deletion runs off the test thread, so the verify waits up to 10 s for the call on
    // lkc-1's prefixed topic.
    verify(admin, timeout(10_000)).deleteTopics(List.of("lkc-1_orders"));
    // Spins until the tenant is gone or 10 s pass. The assertion after the loop reports a timeout.
    for (long end = System.currentTimeMillis() + 10_000; metadata.tenantExists("lkc-1")
        && System.currentTimeMillis() < end; ) {
      Thread.onSpinWait();
    }
    assertFalse(metadata.tenantExists("lkc-1"));
    // The test expects the sequence id of the last record, 3, to be kept after the tenant is
    // removed.
    assertEquals(3L, metadata.tenantSequenceId("lkc-1"));
    // With no tenants left, no tenant quotas remain.
    assertEquals(Map.of(), metadata.buildTenantQuotas());
    metadata.close();
    assertFalse(metadata.isUp());
  }

  @Test
  void onlyTenantListenersWaitForTheMetadata() {
    CpcClusterMetadata metadata = configured();
    Endpoint tenant = new Endpoint("TENANT", SecurityProtocol.PLAINTEXT, "localhost", 9092);
    Endpoint internal = new Endpoint("INTERNAL", SecurityProtocol.PLAINTEXT, "localhost", 9093);
    CompletableFuture<Void> loaded = new CompletableFuture<>();
    Map<Endpoint, CompletableFuture<Void>> futures =
        metadata.endpointsToFutures(List.of(tenant, internal), loaded, List.of("TENANT"));
    assertSame(loaded, futures.get(tenant));
    assertTrue(futures.get(internal).isDone());
  }
}
