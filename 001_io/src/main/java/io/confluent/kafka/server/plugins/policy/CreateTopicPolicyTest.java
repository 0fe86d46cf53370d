/*
 * Tests the multi-tenant topic-creation policy. Each test configures the policy from a string map,
 * passes logical-cluster metadata through onMetadataUpdate, and passes existing topic and broker
 * state through fullUpdate or partialUpdate. It then calls validate on a RequestMetadata and
 * checks either acceptance or the exact PolicyViolationException message. Topic names of the form
 * "lkc-abcde_foo" are counted against tenant "lkc-abcde", while names such as "baz",
 * "not-a-tenant-topic" and "blah_abc" skip the tenant checks. validate throws
 * NotControllerException until both onMetadataUpdate and fullUpdate have run, and it does not
 * record accepted requests, so tests call partialUpdate to record them. Each test owns a
 * CreateTopicPolicyTestContext in try-with-resources, and the static maps are read-only fixtures
 * shared by every test.
 */
package io.confluent.kafka.server.plugins.policy;

import io.confluent.kafka.multitenant.KafkaLogicalClusterMetadata;
import io.confluent.kafka.server.plugins.auth.TestLogicalClusterMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.TopicType;
import org.apache.kafka.common.config.TopicConfig;
import org.apache.kafka.common.errors.NotControllerException;
import org.apache.kafka.common.errors.PolicyViolationException;
import org.apache.kafka.common.metrics.KafkaMetric;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;
import org.apache.kafka.server.policy.CreateTopicPolicy.RequestMetadata;
import org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static java.util.Map.entry;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.COMPACTED_PARTITION_COUNT;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.CONNECTION_ATTEMPT;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.CONNECTION_COUNT;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.FETCH;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.MAX_ELASTIC_CKU;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.MIN_ELASTIC_CKU;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.NON_COMPACTED_PARTITION_COUNT;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.PRODUCE;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.REQUEST_COUNT;
import static org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey.TOTAL_THROUGHPUT;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each test method builds its own policy, so tests share only the read-only static fixtures and no
 * policy state.
 */
public class CreateTopicPolicyTest {
  /**
   * Four topics: lkc-abcde has two topics of 2 partitions each (4 in total), lkc-fghij has one
   * topic of 1 partition, and "baz" belongs to no tenant. Many limits in the tests below are
   * chosen relative to these totals.
   */
  static final Map<String, Integer> SAMPLE_TOPICS_TO_NUM_PARTITIONS;
  /**
   * Accepted by validate in testSettingTopicConfigs. Its min.insync.replicas of 2 sits inside the
   * range enforced for replication factor 3, and its retention.ms stays below the retention.ms.max
   * that the context sets.
   */
  static final Map<String, String> VALID_SAMPLE_TOPIC_CONFIG;
  /**
   * Accepted as a whole on a Freight request in testFreightTopicConfigs.
   */
  static final Map<String, String> VALID_SAMPLE_FREIGHT_TOPIC_CONFIG;
  /**
   * One minimum and one maximum elastic CKU, with 90 non-compacted and 10 compacted partitions per
   * unit. testUpdateTenantMaxPartitions expects this to give a tenant 100 partitions and 10
   * compacted partitions. Tests copy it into a HashMap and override MAX_ELASTIC_CKU to scale those
   * limits.
   */
  static final Map<ElasticCkuDefinitionKey, Integer> ELASTIC_CKU_METADATA_DEFAULT_CONFIG;
  /**
   * Rejected for tenant topics because of the "foobar" key, which the error message names.
   */
  static final Map<String, String> INVALID_SAMPLE_TOPIC_CONFIG;
  /**
   * Key and value schema-validation settings that validate accepts only when the context sets
   * confluent.schema.validator.multitenant.enable.
   */
  static final Map<String, String> SCHEMA_VALIDATION_TOPIC_CONFIG;

  static final boolean TOPIC_COMPACTED = true;

  static {
    // Topic name to partition count; tests pass it to fullUpdate as an entry iterator.
    Map<String, Integer> topics = new HashMap<>();
    topics.put("lkc-abcde_foo", 2);
    topics.put("lkc-abcde_bar", 2);
    topics.put("baz", 2); // Non-tenant topic
    topics.put("lkc-fghij_bar", 1);
    // Wrapped read-only so no test can change the shared fixture for the tests that follow.
    SAMPLE_TOPICS_TO_NUM_PARTITIONS = Collections.unmodifiableMap(topics);

    Map<String, String> topicConfig = new HashMap<>();
    topicConfig.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, "10000");
    // Integer.MAX_VALUE milliseconds is far under the Long.MAX_VALUE - 1 retention.ms.max
    // configured by the context, so this value passes.
    topicConfig.put(TopicConfig.RETENTION_MS_CONFIG, Integer.toString(Integer.MAX_VALUE));
    // Must be at least 1 and below the replication factor of 3, as
    // rejectsInvalidMinInSyncReplicasConfig shows.
    topicConfig.put(TopicConfig.MIN_IN_SYNC_REPLICAS_CONFIG, "2");
    VALID_SAMPLE_TOPIC_CONFIG = Collections.unmodifiableMap(topicConfig);
    Map<String, String> validFreightTopicConfig = new HashMap<>();
    validFreightTopicConfig.put("cleanup.policy", "delete");
    // Equals 8 * 1024 * 1024; rejectMaxMessageBytesTooHigh shows that one byte more is rejected
    // for both topic types.
    validFreightTopicConfig.put("max.message.bytes", "8388608");
    validFreightTopicConfig.put("message.timestamp.before.max.ms", "100");
    validFreightTopicConfig.put("message.timestamp.after.max.ms", "100");
    validFreightTopicConfig.put("message.timestamp.type", "CreateTime");
    // testFreightTopicConfigs shows that setting this key to "standard" on a Freight request is
    // rejected instead.
    validFreightTopicConfig.put("confluent.topic.type", TopicType.FREIGHT.logConfigValue());
    VALID_SAMPLE_FREIGHT_TOPIC_CONFIG = Collections.unmodifiableMap(validFreightTopicConfig);


    // Map.ofEntries yields an immutable map, so tests that need another MAX_ELASTIC_CKU copy it
    // into a HashMap first.
    ELASTIC_CKU_METADATA_DEFAULT_CONFIG = Map.ofEntries(
            entry(PRODUCE, 5 * 1024 * 1024),
            entry(FETCH, 5 * 1024 * 1024),
            entry(CONNECTION_ATTEMPT, 250),
            entry(CONNECTION_COUNT, 4500),
            entry(NON_COMPACTED_PARTITION_COUNT, 90),
            entry(COMPACTED_PARTITION_COUNT, 10),
            entry(REQUEST_COUNT, 7500),
            entry(MIN_ELASTIC_CKU, 1),
            entry(MAX_ELASTIC_CKU, 1),
            entry(TOTAL_THROUGHPUT, 10 * 1024 * 1024));

    // A fresh map is required here: the previous map still backs the read-only view held in
    // VALID_SAMPLE_TOPIC_CONFIG, so writing into it would change that fixture.
    topicConfig = new HashMap<>();
    topicConfig.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, "10000");
    // An unsupported property that makes the map invalid for tenant topics;
    // testNonTenantTopicsAreExempt shows non-tenant topics still accept it.
    topicConfig.put("foobar", "baz");
    INVALID_SAMPLE_TOPIC_CONFIG = Collections.unmodifiableMap(topicConfig);

    topicConfig = new HashMap<>();
    // Key validation is on and value validation is off. With the multitenant schema validator
    // disabled, requests carrying these keys are expected to fail.
    topicConfig.put("confluent.key.schema.validation", "true");
    topicConfig.put("confluent.key.subject.name.strategy",
            "io.confluent.kafka.serializers.subject.TopicNameStrategy");
    topicConfig.put("confluent.value.schema.validation", "false");
    topicConfig.put("confluent.value.subject.name.strategy",
            "io.confluent.kafka.serializers.subject.TopicNameStrategy");
    SCHEMA_VALIDATION_TOPIC_CONFIG = Collections.unmodifiableMap(topicConfig);
  }

  /**
   * Owns one configured policy and the Metrics registry it reports into. Closing the context
   * closes both, which try-with-resources does at the end of each test.
   */
  static class CreateTopicPolicyTestContext implements AutoCloseable {
    final CreateTopicPolicy policy;
    final Metrics metrics;
    /**
     * The exact map passed to configure. Reconfigure tests copy it and change one key, so every
     * other setting keeps its original value.
     */
    final Map<String, String> configs;

    /**
     * Leaves the topic-count, per-request and per-broker limits at Integer.MAX_VALUE. Only the
     * replication factor, the tenant partition limit and the cluster partition limit can then
     * reject a request.
     */
    CreateTopicPolicyTestContext(int replicationFactor,
                                 int maxPartitionsPerTenant,
                                 int maxPartitionsPerCluster,
                                 boolean schemaValidationEnabled) {
      this(replicationFactor, maxPartitionsPerTenant, maxPartitionsPerCluster, Integer.MAX_VALUE,
          schemaValidationEnabled, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Every limit is written as a string property, because configure reads a Map<String, String>.
     */
    CreateTopicPolicyTestContext(int replicationFactor,
                                 int maxPartitionsPerTenant,
                                 int maxPartitionsPerCluster,
                                 int maxTopicsPerCluster,
                                 boolean schemaValidationEnabled,
                                 int maxPartitionsPerRequest,
                                 int maxReplicasPerBroker) {
      // The policy is built unconfigured; configure below runs before any test touches it.
      this.policy = new CreateTopicPolicy();
      this.configs = new HashMap<>();
      this.configs.put(
          "confluent.plugins.topic.policy.replication.factor", String.valueOf(replicationFactor)
      );
      this.configs.put(
          "confluent.plugins.topic.policy.max.partitions.per.tenant",
          String.valueOf(maxPartitionsPerTenant)
      );
      this.configs.put(
              "confluent.multitenant.max.partitions.per.request", String.valueOf(maxPartitionsPerRequest)
      );
      this.configs.put(
          "confluent.plugins.topic.policy.max.partitions.per.cluster",
          String.valueOf(maxPartitionsPerCluster)
      );
      this.configs.put(
          "confluent.plugins.topic.policy.max.topics.per.cluster",
          String.valueOf(maxTopicsPerCluster)
      );
      this.configs.put(
          "confluent.plugins.topic.policy.max.replicas.per.broker",
          String.valueOf(maxReplicasPerBroker)
      );
      // Set one below Long.MAX_VALUE, so rejectRetentionMsTooHigh, which asks for Long.MAX_VALUE,
      // exceeds it by exactly one.
      this.configs.put(
          "confluent.plugins.topic.policy.retention.ms.max",
          String.valueOf(Long.MAX_VALUE - 1)
      );
      // When the feature is disabled the key is left out entirely rather than set to false.
      if (schemaValidationEnabled) {
        this.configs.put("confluent.schema.validator.multitenant.enable", "true");
      }
      this.policy.configure(this.configs);

      this.metrics = new Metrics();
      // Registration makes the per-tenant gauges "partitions" and "compacted-partitions" readable
      // through metricValue.
      this.policy.registerMetrics(this.metrics);
    }

    /**
     * Looks up a gauge in group "tenant-metrics" tagged only with the given tenant, and returns
     * null when none is registered. Tests use the null result to confirm a tenant has no gauge, as
     * for an unknown tenant or after its count falls to zero.
     */
    Integer metricValue(String metricName, String tenant) {
      // The tag map must match the registered metric's tags for the MetricName lookup to find it.
      Map<String, String> tags = new LinkedHashMap<>();
      tags.put("tenant", tenant);
      MetricName name = this.metrics.metricName(metricName, "tenant-metrics", "", tags);
      KafkaMetric metric = this.metrics.metric(name);
      if (metric != null) {
        // The cast assumes the policy's gauges report Integer values, which the assertions compare
        // against Integer.valueOf.
        return (Integer) metric.metricValue();
      }
      return null;
    }

    @Override
    public void close() {
      // The policy is closed before the registry it registered its gauges into.
      this.policy.close();
      this.metrics.close();
    }
  }

  /**
   * In these calls the first integer is the limit of 10, and a request passes while the other two
   * together stay at or under it. For example, 9 + 1 = 10 passes and 9 + 2 = 11 fails. The
   * compacted variant follows the same rule.
   */
  @Test
  public void testEnsureValidPartitionCountTenantLimit() {
    // Same number of partitions
    CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 1, 2);

    // New total partitions equal to the limit should not throw an exception
    CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 9, 1);

    // New total partitions greater than the limit should throw an exception
    assertThrows(
        PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 9, 2)
    );

    // New total partitions greater than the limit should throw an exception, even with a
    // partition reduction
    assertThrows(
        PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 0, 11)
    );

    // Same number of partitions
    CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 1, 2);

    // New total partitions equal to the limit should not throw an exception
    CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 9, 1);

    // New total partitions greater than the limit should throw an exception
    assertThrows(
            PolicyViolationException.class,
            () -> CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 9, 2)
    );

    // New total partitions greater than the limit should throw an exception, even with a
    // partition reduction
    assertThrows(
            PolicyViolationException.class,
            () -> CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 0, 11)
    );
  }

  /**
   * Here the first integer acts as the limit. (10, 9, 1) reaches exactly 10 and passes, while both
   * failing calls use a limit of 0, which the other values exceed.
   */
  @Test
  public void testEnsureValidPartitionCountClusterLimit() {
    // Same number of partitions
    CreateTopicPolicy.ensureValidClusterPartitionCount(10, 1, 2);

    // New total partitions equal to the limit should not throw an exception
    CreateTopicPolicy.ensureValidClusterPartitionCount(10, 9, 1);

    // New total partitions greater than the limit should throw an exception
    assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidClusterPartitionCount(0, 10, 2)
    );

    // New total partitions greater than the limit should throw an exception, even with a
    // partition reduction
    assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidClusterPartitionCount(0, 10, 11)
    );
  }

  /**
   * Checks that fullUpdate sums partitions per tenant and publishes them as gauges. It also checks
   * that a tenant one partition below its limit of 2 can still add one.
   */
  @Test
  public void testFullUpdate() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      // Logical-cluster metadata must arrive before validate will run. An empty map leaves every
      // tenant on the configured default limit.
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      // The arguments are topic-to-partition entries, broker-to-replica counts, and the names of
      // compacted topics; the last two are empty here.
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          new HashSet<>());
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde")); // 2 per topic
      assertEquals(Integer.valueOf(4), ctx.metricValue("partitions", "lkc-abcde"));
      assertEquals(1, ctx.policy.numPartitions("lkc-fghij")); // 1 for one topic
      assertEquals(Integer.valueOf(1), ctx.metricValue("partitions", "lkc-fghij"));
      assertEquals(0, ctx.policy.numPartitions("lkc-klmno")); // 0 for unspecified tenant
      // An unknown tenant has no gauge at all, rather than one reading zero.
      assertEquals(null, ctx.metricValue("partitions", "lkc-klmno"));

      // Brings the tenant up to its limit, which is still accepted
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_blah", null, null, Collections.singletonMap(
                      2, Arrays.asList(0, 1, 2)), Collections.emptyMap());
      // The request gives no partition count or replication factor. Its single explicit assignment
      // entry supplies one partition with three replicas, so lkc-fghij goes from 1 to 2, equal to
      // the limit.
      ctx.policy.validate(md);
    }
  }

  /**
   * Like testFullUpdate, but also marks topics as compacted. It checks that a second fullUpdate
   * replaces the earlier counts rather than adding to them.
   */
  @Test
  public void testFullUpdateWithCompactedPartitions() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      // Topics named here count toward both the tenant's total and its compacted total.
      HashSet<String> compactTopicNames = new HashSet<>();
      compactTopicNames.add("lkc-abcde_foo");
      compactTopicNames.add("lkc-fghij_bar");
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              new HashMap<>(),
              compactTopicNames
      );
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde")); // 2 per topic
      assertEquals(Integer.valueOf(4), ctx.metricValue("partitions", "lkc-abcde"));
      // Only lkc-abcde_foo is compacted, so 2 of the tenant's 4 partitions count as compacted.
      assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("compacted-partitions", "lkc-abcde"));
      assertEquals(1, ctx.policy.numPartitions("lkc-fghij")); // 1 for one topic
      assertEquals(Integer.valueOf(1), ctx.metricValue("partitions", "lkc-fghij"));
      assertEquals(1, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(1), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      assertEquals(0, ctx.policy.numPartitions("lkc-klmno")); // 0 for unspecified tenant
      assertEquals(null, ctx.metricValue("partitions", "lkc-klmno"));
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-klmno"));
      assertEquals(null, ctx.metricValue("compacted-partitions", "lkc-klmno"));
      // Brings the tenant up to its limit, which is still accepted
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_blah", null, null, Collections.singletonMap(
              2, Arrays.asList(0, 1, 2)), Collections.emptyMap());
      // No cleanup.policy is given, so only the total limit applies: 1 + 1 = 2.
      ctx.policy.validate(md);

      // Update compaction topics
      Map<String, Integer> topicNameToNumPartitions = new HashMap<>();
      // New snapshot for the second fullUpdate. lkc-abcde_foo stays compacted with 5 partitions,
      // and lkc-baz is a tenant that was absent from the first snapshot.
      topicNameToNumPartitions.put("lkc-abcde_foo", 5);
      topicNameToNumPartitions.put("lkc-abcde_bar", 4);
      topicNameToNumPartitions.put("lkc-baz_topic", 7);
      topicNameToNumPartitions.put("lkc-fghij_bar", 2);
      ctx.policy.fullUpdate(
              topicNameToNumPartitions.entrySet().iterator(),
              new HashMap<>(),
              compactTopicNames
      );
      // 5 + 4 = 9 from the new snapshot alone; adding to the earlier 4 would have given 13.
      assertEquals(9, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(9), ctx.metricValue("partitions", "lkc-abcde"));
      // Only the 5 partitions of lkc-abcde_foo are compacted.
      assertEquals(5, ctx.policy.numCompactedPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(5), ctx.metricValue("compacted-partitions", "lkc-abcde"));

      assertEquals(2, ctx.policy.numPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("partitions", "lkc-fghij"));
      assertEquals(2, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("compacted-partitions", "lkc-fghij"));

      // lkc-baz appears only in the second snapshot and has no compacted topic.
      assertEquals(7, ctx.policy.numPartitions("lkc-baz"));
      assertEquals(Integer.valueOf(7), ctx.metricValue("partitions", "lkc-baz"));
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-baz"));
      // The compacted gauge stays unregistered while the compacted count is zero, even though the
      // tenant's partitions gauge exists.
      assertNull(ctx.metricValue("compacted-partitions", "lkc-baz"));

      assertEquals(0, ctx.policy.numPartitions("lkc-klmno"));
      assertEquals(null, ctx.metricValue("partitions", "lkc-klmno"));
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-klmno"));
      assertEquals(null, ctx.metricValue("compacted-partitions", "lkc-klmno"));

    }
  }


  /**
   * Walks partialUpdate through removals and additions, including the split between pending and
   * committed compacted changes. Counts and gauges are checked after each step.
   */
  @Test
  public void testPartialUpdates() {
    final int replicationFactor = 3;
    final int maxPartitions = 5;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          new HashSet<>());

      // Remove two partitions from abcde_foo
      ctx.policy.partialUpdate("lkc-abcde_foo",
              -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // 4 - 2 = 2 for lkc-abcde.
      assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("partitions", "lkc-abcde"));

      // Partial update for topic not known previously - should ignore
      ctx.policy.partialUpdate("blah", -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("partitions", "lkc-abcde"));

      // Remove two partitions from abcde_foo
      ctx.policy.partialUpdate("lkc-abcde_foo", -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // Add two partitions to another tenant
      ctx.policy.partialUpdate("lkc-xyzab_", 2, -1,  Collections.emptyMap(), Collections.emptyMap(), false, false);
      // The second removal takes lkc-abcde to 0, and its gauge is dropped.
      assertEquals(0, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(null, ctx.metricValue("partitions", "lkc-abcde"));
      // lkc-fghij is untouched by the updates to other tenants.
      assertEquals(1, ctx.policy.numPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(1), ctx.metricValue("partitions", "lkc-fghij"));

      // Within the tenant limit, so it is accepted
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_blah", null, null, Collections.singletonMap(
              2, Arrays.asList(0, 1, 2)), Collections.emptyMap());
      // 1 existing + 1 requested = 2, within the limit of 5.
      ctx.policy.validate(md);

      // Add four partitions to lkc-fghij_baz
      ctx.policy.partialUpdate("lkc-fghij_baz", 4, 1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // 1 + 4 = 5, which also shows that the earlier validate call did not record its partition.
      assertEquals(5, ctx.policy.numPartitions("lkc-fghij"));
      // The tenant is now at its limit, so the same request fails
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));

      // Test compaction
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", 10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // The final flag marks the topic as compacted, so its 10 partitions go into the compacted
      // count.
      assertEquals(10, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(10), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Create new compaction topic
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", 10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // A second compacted topic for the same tenant: 10 + 10 = 20.
      assertEquals(20, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(20), ctx.metricValue("compacted-partitions", "lkc-fghij"));

      // Test compaction partialUpdate function: increase partitions of existing compaction topic during pending state
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", 4, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // With the pending flag set, the +4 enters numCompactedPartitions (20 + 4 = 24), but the
      // gauge keeps the committed 20.
      assertEquals(24, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(20), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Test compaction partialUpdate function: decrease partitions of existing compaction topic during pending state
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -3, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // A pending -3 brings the counted total to 21, while the gauge still reads 20.
      assertEquals(21, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(20), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Test compaction partialUpdate function: decrease partitions of existing compaction topic during non-pending state
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -4, 0, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // A committed -4 moves both values: the gauge goes from 20 to 16, and the count is 16 plus
      // the net pending +1, giving 17.
      assertEquals(17, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(16), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Test compaction partialUpdate function: decrease partitions of existing compaction topic during non-pending state
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -6, 0, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // Another committed -6: the gauge goes from 16 to 10, and the count is 10 + 1 = 11.
      assertEquals(11, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(10), ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Test compaction partialUpdate function: decrease partitions of existing compaction topic during pending state
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -1, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // A pending -1 cancels the net pending +1, so count and gauge agree at 10.
      assertEquals(10, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(10), ctx.metricValue("compacted-partitions", "lkc-fghij"));

      // Remove all partitions of lkc-fghij_baz_compact_1
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", -10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // The committed compacted count reaches zero, and the gauge is unregistered.
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertNull(ctx.metricValue("compacted-partitions", "lkc-fghij"));
      // Removing more partitions than remain keeps the count at zero
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", -5, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertNull(ctx.metricValue("compacted-partitions", "lkc-fghij"));

    }
  }

  /**
   * Checks that changing a topic's cleanup.policy moves its partitions into or out of the
   * compacted count while the total stays the same.
   */
  @Test
  public void testUpdateTopicCompactionConfig() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // Initial full update
      HashSet<String> compactTopicNames = new HashSet<>();
      compactTopicNames.add("lkc-abcde_foo");
      compactTopicNames.add("lkc-fghij_bar");
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              new HashMap<>(),
              compactTopicNames
      );

      // Verify initial states
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde")); // 2 per topic
      assertEquals(Integer.valueOf(4), ctx.metricValue("partitions", "lkc-abcde"));
      assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("compacted-partitions", "lkc-abcde"));

      assertEquals(1, ctx.policy.numPartitions("lkc-fghij")); // 1 for one topic
      assertEquals(Integer.valueOf(1), ctx.metricValue("partitions", "lkc-fghij"));
      assertEquals(1, ctx.policy.numCompactedPartitions("lkc-fghij"));
      assertEquals(Integer.valueOf(1), ctx.metricValue("compacted-partitions", "lkc-fghij"));

      // 1. Removing compaction config from compacted topic
      ctx.policy.updateTopicPartitionsOnCompactConfigChange("lkc-abcde_foo", "compact", "delete", 2);
      // compact to delete: the 2 partitions of lkc-abcde_foo leave the compacted count (2 - 2 =
      // 0), and the total stays 4.
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(4), ctx.metricValue("partitions", "lkc-abcde"));
      assertEquals(0, ctx.policy.numCompactedPartitions("lkc-abcde"));
      // The gauge disappears once the compacted count is zero.
      assertNull(ctx.metricValue("compacted-partitions", "lkc-abcde"));

      // 2. Adding compaction config to a non-compacted topic
      ctx.policy.updateTopicPartitionsOnCompactConfigChange("lkc-abcde_bar", "delete", "compact", 2);
      // delete to compact: the 2 partitions of lkc-abcde_bar join the compacted count (0 + 2 = 2).
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(4), ctx.metricValue("partitions", "lkc-abcde"));
      assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      assertEquals(Integer.valueOf(2), ctx.metricValue("compacted-partitions", "lkc-abcde"));
    }
  }

  /**
   * Shows that pending partition deltas count toward numPartitions immediately.
   */
  @Test
  public void testPendingUpdates() {
    final int replicationFactor = 3;
    final int maxPartitions = 5;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Remove two partitions from abcde_foo
      ctx.policy.partialUpdate("lkc-abcde_foo",
              -2, -1, Collections.emptyMap(), Collections.emptyMap(), true, false);
      // Pending -2: 4 - 2 = 2.
      assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));
      // Add two partitions for the same topic
      ctx.policy.partialUpdate("lkc-abcde_foo",
              2, 1, Collections.emptyMap(), Collections.emptyMap(), true, false);
      // Pending +2 restores the total to 4.
      assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      // clearPending is called before the context closes; no count is checked after it.
      ctx.policy.clearPending();
    }
  }

  /**
   * Checks both tenant-limit messages: one for a single request over the tenant maximum, and one
   * for a request that would push the tenant's existing total past it.
   */
  @Test
  public void testTooManyTopics() {
    final int replicationFactor = 3;
    final int maxPartitions = 5;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Add for tenant with field specified ; adding a previously unknown topic for tenant
      RequestMetadata md = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.emptyMap());
      // lkc-fghij: 1 + 1 = 2 of 5, accepted.
      ctx.policy.validate(md);

      // Add with partitions > maxPartitions
      RequestMetadata md1 = new RequestMetadata(
          "lkc-abcde_quux", 6, (short) 3, null, Collections.emptyMap());
      // 6 alone exceeds the tenant maximum of 5, so the whole-request message is reported.
      assertEquals("You may not create more than the maximum number of partitions (5).",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md1))
              .getMessage());

      // Add for tenant with partitions > maxPartitions - currentPartitions; adding a custom,
      // previously unknown topic for tenant
      RequestMetadata md2 = new RequestMetadata(
          "lkc-abcde_quux", 2, (short) 3, null, Collections.emptyMap());
      // 2 fits under 5 on its own, but 4 existing + 2 = 6 is over 5. The message reports the 5 - 4
      // = 1 partition still free.
      assertEquals("You may not create more than 1 new partitions. Adding the requested "
          + "number of partitions will exceed 5 total partitions. Currently, there are 4 "
          + "total partitions",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md2))
              .getMessage());
    }
  }

  /**
   * maxTopicsPerCluster is 3 while the fixture already holds 4 topics. The new topic is rejected
   * even though every partition limit is Integer.MAX_VALUE.
   */
  @Test
  public void testTooManyClusterTopics() {
    final int maxTopicsPerCluster = 3;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        3, Integer.MAX_VALUE, Integer.MAX_VALUE, maxTopicsPerCluster, false,
        Integer.MAX_VALUE, Integer.MAX_VALUE)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      RequestMetadata md = new RequestMetadata(
          "lkc-abcde_quux", 6, (short) 3, null, Collections.emptyMap());
      assertEquals("The cluster has reached the maximum number of topics.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md))
              .getMessage());
    }
  }

  /**
   * Only the per-tenant limit of 5 is finite here, so the 6-partition request fails with the
   * tenant-maximum message.
   */
  @Test
  public void testTooManyClusterPartitions() {
    final int maxPartitionsPerTenant = 5;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        3, maxPartitionsPerTenant, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      RequestMetadata md = new RequestMetadata(
          "lkc-abcde_quux", 6, (short) 3, null, Collections.emptyMap());
      assertEquals("You may not create more than the maximum number of partitions (5).",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md))
              .getMessage());
    }
  }

  /**
   * Checks that a tenant's partition limit follows its elastic CKU metadata. The expected limits
   * equal 90 + 10 partitions per unit times MAX_ELASTIC_CKU, so 2, 3 and 4 units give 200, 300 and
   * 400. A tenant without that metadata stays at 500.
   */
  @Test
  public void testDynamicTotalPartitionCountEnforcement() {
    final int replicationFactor = 3;
    final int maxPartitions = 500;

    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {

      // Copies of the default definition with only the maximum unit count changed.
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith2MaxEcku.put(MAX_ELASTIC_CKU, 2);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith3MaxEcku.put(MAX_ELASTIC_CKU, 3);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith4MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith4MaxEcku.put(MAX_ELASTIC_CKU, 4);

      Map<String, LogicalClusterMetadata> initialMetadata = new HashMap<>();
      initialMetadata.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, eckuMetadataWith2MaxEcku));
      initialMetadata.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, eckuMetadataWith3MaxEcku));
      // No elastic CKU map for lkc-123. Its expected limit of 500 matches both the maxPartitions
      // given here and the configured default.
      initialMetadata.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, null));
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Current totals: lkc-abc 150 + 20 = 170, lkc-def 250 + 20 = 270, lkc-123 350 + 100 = 450.
      Map<String, Integer> allExistingTopics = Map.of(
              "lkc-abc_foo", 150,
              "lkc-abc_bar", 20,
              "lkc-def_foo", 250,
              "lkc-def_bar", 20,
              "lkc-123_foo", 350,
              "lkc-123_bar", 100
      );
      // Initial full update with topics for different tenants
      ctx.policy.fullUpdate(
              allExistingTopics.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // Add for tenant lkc-abc with partitions > effectiveMaxPartitions
      RequestMetadata md1 = new RequestMetadata(
              "lkc-abc_foobar", 220, (short) 3, null, Collections.emptyMap());
      // 220 > 200, the lkc-abc maximum for 2 units, so the whole-request message is reported.
      assertEquals("You may not create more than the maximum number of partitions "
                      + "(" + 200 + ").",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md1))
                      .getMessage());

      // Add for tenant lkc-abc with partitions > effectiveMaxPartitions - currentPartitions
      RequestMetadata md2 = new RequestMetadata(
              "lkc-abc_foobar", 40, (short) 3, null, Collections.emptyMap());
      // 40 fits on its own, but 170 + 40 = 210 is over 200; 200 - 170 = 30 remain.
      assertEquals("You may not create more than 30 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 200
                      + " total partitions. Currently, there are 170 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md2))
                      .getMessage());

      // Add for tenant lkc-abc with partitions <= effectiveMaxPartitions - currentPartitions and
      // partitions <= maxPartitionsPerRequest
      RequestMetadata md3 = new RequestMetadata(
              "lkc-abc_foobar", 30, (short) 3, null, Collections.emptyMap());
      // 170 + 30 = 200 reaches the limit exactly and is accepted.
      assertDoesNotThrow(() -> ctx.policy.validate(md3));
      // validate did not record the request, so partialUpdate adds the 30 partitions and brings
      // lkc-abc to 200.
      ctx.policy.partialUpdate(
              "lkc-abc_foobar", 30, 0, new HashMap<>(), new HashMap<>(), false, false);

      RequestMetadata md4 = new RequestMetadata(
              "lkc-abc_foo", 5, (short) 3, null, Collections.emptyMap());
      // At 200 of 200 nothing remains, so even 5 fails with 0 allowed.
      assertEquals("You may not create more than 0 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 200
                      + " total partitions. Currently, there are 200 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md4))
                      .getMessage());

      // Add for tenant lkc-def with partitions > effectiveMaxPartitions
      RequestMetadata md5 = new RequestMetadata(
              "lkc-def_foobar", 330, (short) 3, null, Collections.emptyMap());
      // 330 > 300 for lkc-def's 3 units.
      assertEquals("You may not create more than the maximum number of partitions "
                      + "(" + 300 + ").",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md5))
                      .getMessage());

      // Add for tenant lkc-def with partitions > effectiveMaxPartitions - currentPartitions
      RequestMetadata md6 = new RequestMetadata(
              "lkc-def_foobar", 40, (short) 3, null, Collections.emptyMap());
      // 270 + 40 = 310 > 300; 30 remain.
      assertEquals("You may not create more than 30 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 300
                      + " total partitions. Currently, there are 270 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md6))
                      .getMessage());

      // Add for tenant lkc-123 (no elastic CKU metadata) with partitions > maxPartitions
      RequestMetadata md7 = new RequestMetadata(
              "lkc-123_foobar", 530, (short) 3, null, Collections.emptyMap());
      // 530 > 500 for the tenant without elastic CKU metadata.
      assertEquals("You may not create more than the maximum number of partitions "
                      + "(" + 500 + ").",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md7))
                      .getMessage());

      // Add for tenant lkc-123 with partitions > maxPartitions - currentPartitions
      RequestMetadata md8 = new RequestMetadata(
              "lkc-123_foobar", 60, (short) 3, null, Collections.emptyMap());
      // 450 + 60 = 510 > 500; 50 remain.
      assertEquals("You may not create more than 50 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 500
                      + " total partitions. Currently, there are 450 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md8))
                      .getMessage());

      // Raise lkc-abc to 3 max elastic CKUs
      initialMetadata = new HashMap<>();
      // A new map containing only lkc-abc, raised to 3 units and so to 300 partitions.
      initialMetadata.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, eckuMetadataWith3MaxEcku));
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Add for tenant lkc-abc within the raised limit
      RequestMetadata md9 = new RequestMetadata(
              "lkc-abc_foobar", 30, (short) 3, null, Collections.emptyMap());
      // 200 + 30 = 230, within 300.
      assertDoesNotThrow(() ->  ctx.policy.validate(md9));
      // Recorded, bringing lkc-abc to 230.
      ctx.policy.partialUpdate(
              "lkc-abc_foobar", 30, 0, new HashMap<>(), new HashMap<>(), false, false);

      RequestMetadata md10 = new RequestMetadata(
              "lkc-abc_foobar", 130, (short) 3, null, Collections.emptyMap());
      // 230 + 130 = 360 > 300; 300 - 230 = 70 remain.
      assertEquals("You may not create more than 70 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 300
                      + " total partitions. Currently, there are 230 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md10))
                      .getMessage());

      // Raise lkc-def to 4 max elastic CKUs
      initialMetadata.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, eckuMetadataWith4MaxEcku));
      // The map now holds lkc-abc at 3 units and lkc-def at 4, which gives lkc-def 400.
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Add for tenant lkc-def with partitions > effectiveMaxPartitions - currentPartitions
      RequestMetadata md11 = new RequestMetadata(
              "lkc-def_f1", 140, (short) 3, null, Collections.emptyMap());
      // 270 + 140 = 410 > 400; 130 remain.
      assertEquals("You may not create more than 130 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 400
                      + " total partitions. Currently, there are 270 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md11))
                      .getMessage());

      // Add for tenant lkc-123 with partitions > maxPartitions - currentPartitions
      RequestMetadata md12 = new RequestMetadata(
              "lkc-123_f1", 60, (short) 3, null, Collections.emptyMap());
      // lkc-123 is still limited to 500, with 450 used.
      assertEquals("You may not create more than 50 new partitions. Adding the requested "
                      + "number of partitions will exceed " + 500
                      + " total partitions. Currently, there are 450 total partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md12))
                      .getMessage());
    }
  }

  /**
   * The same pattern for compacted partitions: expected limits equal 10 per unit times
   * MAX_ELASTIC_CKU, giving 20, 30, 40 and 60 for 2, 3, 4 and 6 units. A tenant without elastic
   * CKU metadata gets no compacted limit.
   */
  @Test
  public void testDynamicCompactedPartitionCountEnforcement() {
    final int replicationFactor = 3;
    final int maxPartitions = 500;

    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      // Unlike ELASTIC_CKU_METADATA_DEFAULT_CONFIG, this map has no MAX_ELASTIC_CKU entry; each
      // copy below adds one.
      Map<ElasticCkuDefinitionKey, Integer> elasticCkuMetadataBaseConfig = Map.ofEntries(
              entry(PRODUCE, 5 * 1024 * 1024),
              entry(FETCH, 5 * 1024 * 1024),
              entry(CONNECTION_ATTEMPT, 250),
              entry(CONNECTION_COUNT, 4500),
              entry(NON_COMPACTED_PARTITION_COUNT, 90),
              entry(COMPACTED_PARTITION_COUNT, 10),
              entry(REQUEST_COUNT, 7500),
              entry(MIN_ELASTIC_CKU, 1),
              entry(TOTAL_THROUGHPUT, 10 * 1024 * 1024));

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith2MaxEcku.put(MAX_ELASTIC_CKU, 2);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith3MaxEcku.put(MAX_ELASTIC_CKU, 3);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith4MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith4MaxEcku.put(MAX_ELASTIC_CKU, 4);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith6MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith6MaxEcku.put(MAX_ELASTIC_CKU, 6);

      Map<String, LogicalClusterMetadata> initialMetadata = new HashMap<>();
      initialMetadata.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, eckuMetadataWith2MaxEcku));
      initialMetadata.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, eckuMetadataWith3MaxEcku));
      initialMetadata.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, null));
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Compacted totals, since all six topics are in the compacted set: lkc-abc 17, lkc-def 27,
      // lkc-123 45.
      Map<String, Integer> allExistingTopics = Map.of(
              "lkc-abc_foo", 15,
              "lkc-abc_bar", 2,
              "lkc-def_foo", 25,
              "lkc-def_bar", 2,
              "lkc-123_foo", 35,
              "lkc-123_bar", 10
      );
      Set<String> compactedTopics = new HashSet<>(Arrays.asList("lkc-abc_foo", "lkc-abc_bar",
              "lkc-def_foo", "lkc-def_bar", "lkc-123_foo", "lkc-123_bar"));
      // Initial full update with compacted topics for different tenants
      ctx.policy.fullUpdate(
              allExistingTopics.entrySet().iterator(),
              Collections.emptyMap(),
              compactedTopics);

      // cleanup.policy=compact makes each request below count against the compacted limit.
      Map<String, String> configs = new HashMap<>();
      configs.put("cleanup.policy", "compact");
      // Add for tenant lkc-abc with partitions > effectiveMaxCompactedPartitions
      RequestMetadata md1 = new RequestMetadata(
              "lkc-abc_foobar", 40, (short) 3, null, configs);
      // 40 > 20, the compacted maximum for 2 units.
      assertEquals("You may not create more than the maximum number of compacted partitions "
              + "(" + 20 + ").",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md1))
                      .getMessage());

      // Add for tenant lkc-abc with partitions > effectiveMaxCompactedPartitions - currentCompactedPartitions
      RequestMetadata md2 = new RequestMetadata(
              "lkc-abc_foobar", 4, (short) 3, null, configs);
      // 17 + 4 = 21 > 20; 3 remain.
      assertEquals("You may not create more than 3 new compacted partitions. Adding the requested "
              + "number of partitions will exceed " + 20
              + " total compacted partitions. Currently, there are 17 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md2))
                      .getMessage());

      // Add for tenant lkc-abc with partitions <= effectiveMaxCompactedPartitions - currentPartitions and
      // partitions <= maxPartitionsPerRequest
      RequestMetadata md3 = new RequestMetadata(
              "lkc-abc_foobar", 3, (short) 3, null, configs);
      // 17 + 3 = 20, exactly at the compacted limit.
      assertDoesNotThrow(() -> ctx.policy.validate(md3));
      // Recorded as compacted, bringing lkc-abc to 20 compacted partitions.
      ctx.policy.partialUpdate(
              "lkc-abc_foobar", 3, 0, new HashMap<>(), new HashMap<>(), false, true);

      RequestMetadata md4 = new RequestMetadata(
              "lkc-abc_foo", 5, (short) 3, null, configs);
      // 20 of 20 are used, so 0 remain.
      assertEquals("You may not create more than 0 new compacted partitions. Adding the requested "
                      + "number of partitions will exceed " + 20
                      + " total compacted partitions. Currently, there are 20 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md4))
                      .getMessage());

      // Add for tenant lkc-def with partitions > effectiveMaxCompactedPartitions
      RequestMetadata md5 = new RequestMetadata(
              "lkc-def_foobar", 40, (short) 3, null, configs);
      // 40 > 30 for lkc-def's 3 units.
      assertEquals("You may not create more than the maximum number of compacted partitions "
                      + "(" + 30 + ").",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md5))
                      .getMessage());

      // Add for tenant lkc-def with partitions > effectiveMaxCompactedPartitions - currentCompactedPartitions
      RequestMetadata md6 = new RequestMetadata(
              "lkc-def_foobar", 4, (short) 3, null, configs);
      // 27 + 4 = 31 > 30; 3 remain.
      assertEquals("You may not create more than 3 new compacted partitions. Adding the requested "
                      + "number of partitions will exceed " + 30
                      + " total compacted partitions. Currently, there are 27 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md6))
                      .getMessage());

      // Add for tenant lkc-123 (no elastic CKU metadata) with compacted partitions
      RequestMetadata md7 = new RequestMetadata(
              "lkc-123_foobar", 6, (short) 3, null, configs);
      // Accepted although lkc-123 already has 45 compacted partitions, because no compacted limit
      // applies without elastic CKU metadata.
      assertDoesNotThrow(() ->  ctx.policy.validate(md7));
      // Recorded, giving lkc-123 45 + 6 = 51 compacted partitions, which matters once it gets a
      // limit below.
      ctx.policy.partialUpdate(
              "lkc-123_foobar", 6, 0, new HashMap<>(), new HashMap<>(), false, true);

      // Raise lkc-abc to 3 max elastic CKUs
      initialMetadata = new HashMap<>();
      // lkc-abc is raised to 3 units, so its compacted limit becomes 30.
      initialMetadata.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, eckuMetadataWith3MaxEcku));
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Add for tenant lkc-abc with partitions <= effectiveMaxCompactedPartitions - currentPartitions
      RequestMetadata md8 = new RequestMetadata(
              "lkc-abc_foobar", 3, (short) 3, null, configs);
      // 20 + 3 = 23, within 30.
      assertDoesNotThrow(() ->  ctx.policy.validate(md8));
      ctx.policy.partialUpdate(
              "lkc-abc_foobar", 3, 0, new HashMap<>(), new HashMap<>(), false, true);

      RequestMetadata md9 = new RequestMetadata(
              "lkc-abc_foobar", 13, (short) 3, null, configs);
      // 23 + 13 = 36 > 30; 7 remain.
      assertEquals("You may not create more than 7 new compacted partitions. Adding the requested "
                      + "number of partitions will exceed " + 30
                      + " total compacted partitions. Currently, there are 23 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md9))
                      .getMessage());

      // Raise lkc-def to 4 max elastic CKUs
      initialMetadata.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, eckuMetadataWith4MaxEcku));
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Add for tenant lkc-def with partitions > effectiveMaxCompactedPartitions - currentPartitions
      RequestMetadata md10 = new RequestMetadata(
              "lkc-def_f1", 14, (short) 3, null, configs);
      // 4 units give lkc-def a compacted limit of 40; 27 + 14 = 41 > 40, so 13 remain.
      assertEquals("You may not create more than 13 new compacted partitions. Adding the requested "
                      + "number of partitions will exceed " + 40
                      + " total compacted partitions. Currently, there are 27 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md10))
                      .getMessage());
      // Give lkc-123 6 max elastic CKUs
      initialMetadata.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, eckuMetadataWith6MaxEcku));
      // 6 units give lkc-123 a compacted limit of 60, its first compacted limit.
      ctx.policy.onMetadataUpdate(initialMetadata);

      // Add for tenant lkc-123 with partitions > effectiveMaxCompactedPartitions - currentPartitions
      RequestMetadata md11 = new RequestMetadata(
              "lkc-123_f1", 20, (short) 3, null, configs);
      // 51 + 20 = 71 > 60; 9 remain.
      assertEquals("You may not create more than 9 new compacted partitions. Adding the requested "
                      + "number of partitions will exceed " + 60
                      + " total compacted partitions. Currently, there are 51 total compacted partitions",
              assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md11))
                      .getMessage());
    }

  }

  /**
   * maxPartitionsPerCluster is 5, and the fixture holds 5 tenant partitions plus 2 in "baz".
   * Adding even 1 partition takes either count past 5, so the request fails with the cluster
   * message.
   */
  @Test
  public void testTooManyClusterPartitionsAlreadyCreated() {
    final int maxPartitionsPerCluster = 5;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        3, Integer.MAX_VALUE, maxPartitionsPerCluster, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      RequestMetadata md = new RequestMetadata(
          "lkc-abcde_quux", 1, (short) 3, null, Collections.emptyMap());
      assertEquals("The cluster has reached the maximum number of partitions.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md))
              .getMessage());
    }
  }

  /**
   * Checks the messages for malformed requests to a tenant topic that must have replication factor
   * 3.
   */
  @Test
  public void testInvalidRequestMetadata() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Topic name just prefix
      RequestMetadata md1 = new RequestMetadata(
          "lkc-fghij_", 1, (short) 3, null, Collections.emptyMap());
      // A name made only of the tenant prefix and an underscore is rejected.
      assertEquals(
          "Invalid topic name specified.",
          assertThrows(
              PolicyViolationException.class, () -> ctx.policy.validate(md1)
          ).getMessage()
      );

      // Topic name after the prefix contains invalid characters
      RequestMetadata md2 = new RequestMetadata(
          "lkc-fghij_::", 1, (short) 3, null, Collections.emptyMap());
      assertEquals(
          "Invalid topic name specified.",
          assertThrows(
              PolicyViolationException.class, () -> ctx.policy.validate(md2)
          ).getMessage()
      );

      // Neither numPartitions nor explicitReplicaAssignments specified
      RequestMetadata md3 = new RequestMetadata(
          "lkc-fghij_foo", null, null, null, Collections.emptyMap());
      // Neither a partition count nor replica assignments is given.
      assertEquals("Must specify number of partitions.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md3))
              .getMessage()
      );

      // replicationFactor != required replicationFactor
      RequestMetadata md4 = new RequestMetadata(
          "lkc-fghij_foo", 1, (short) 2, null, Collections.emptyMap());
      // Replication factor 2 against the required 3.
      assertEquals("Topic replication factor must be 3",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md4))
              .getMessage()
      );

      // Empty explicit replica assignments and no numPartitions
      RequestMetadata md5 = new RequestMetadata(
          "lkc-fghij_foo", null, null, Collections.emptyMap(), Collections.emptyMap());
      // An empty assignment map is treated like a missing partition count.
      assertEquals("Must specify number of partitions.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md5))
              .getMessage()
      );

      // Explicit replica assignments with incorrect replicationFactor
      Map<Integer, List<Integer>> replicasAssignments = new HashMap<>();
      // Each list holds four replicas, so the replication factor taken from the assignment is 4,
      // not 3.
      replicasAssignments.put(0, Arrays.asList(5, 6, 7, 8));
      replicasAssignments.put(1, Arrays.asList(8, 7, 6, 5));
      RequestMetadata md6 = new RequestMetadata(
          "lkc-fghij_foo", null, null, replicasAssignments, Collections.emptyMap()
      );
      assertEquals("Topic replication factor must be 3",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md6))
              .getMessage()
      );
    }
  }

  /**
   * Checks that permitted configs pass, and that an unknown key or schema-validation keys are
   * rejected for tenant topics.
   */
  @Test
  public void testSettingTopicConfigs() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Add for tenant with field specified ; adding a custom, previously unknown topic for tenant
      RequestMetadata md = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, VALID_SAMPLE_TOPIC_CONFIG);
      // lkc-fghij goes from 1 to 2 partitions with the valid config, within its limit of 2.
      ctx.policy.validate(md);

      // Attempt to alter a topic config multi-tenancy doesn't support
      RequestMetadata md1 = new RequestMetadata(
          "lkc-abcde_quux", 3, (short) 3, null, INVALID_SAMPLE_TOPIC_CONFIG);
      // The message names the config key, although 3 partitions would also take lkc-abcde past its
      // limit (4 + 3 > 2), so the config check is what gets reported.
      assertEquals("Altering config property 'foobar' is disallowed.",
          assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(md1))
              .getMessage());

      // attempt to alter the schema validation for a topic without schema validation enabled fails
      RequestMetadata md2 = new RequestMetadata(
          "lkc-abcde_quux", 3, (short) 3, null, SCHEMA_VALIDATION_TOPIC_CONFIG);
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md2));
    }
  }

  /**
   * Checks Freight-specific config rules using the six-argument RequestMetadata constructor, which
   * carries a TopicType.
   */
  @Test
  public void testFreightTopicConfigs() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Valid freight config succeeds
      RequestMetadata md1 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, VALID_SAMPLE_FREIGHT_TOPIC_CONFIG, TopicType.FREIGHT);
      // lkc-fghij has 1 partition, so each single-partition request here stays within its limit of
      // 2.
      ctx.policy.validate(md1);

      // Valid freight config with size-based retention succeeds
      RequestMetadata md2 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("retention.bytes", "1000000000"), TopicType.FREIGHT);
      // Size-based retention on its own is accepted for Freight.
      ctx.policy.validate(md2);

      // Valid Freight config with time-based retention succeeds
      RequestMetadata md3 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("retention.ms", "1000000000"), TopicType.FREIGHT);
      ctx.policy.validate(md3);

      // Config 'cleanup.policy' does not support the value 'compact' with Freight topics
      RequestMetadata md4 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("cleanup.policy", "compact"), TopicType.FREIGHT);
      // cleanup.policy=compact is rejected on Freight topics, and the message names both the key
      // and the value.
      Exception e = assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md4));
      assertEquals("The config 'cleanup.policy' does not support the value 'compact' with Freight topics", e.getMessage());

      // Config 'confluent.topic.type' does not support the value 'standard' with Freight topics
      RequestMetadata md5 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("confluent.topic.type", "standard"), TopicType.FREIGHT);
      // Asking for the standard type inside a Freight request is rejected.
      e = assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md5));
      assertEquals("The config 'confluent.topic.type' does not support the value 'standard' with Freight topics", e.getMessage());

      // attempt to alter the schema validation for a topic without schema validation enabled fails
      RequestMetadata md6 = new RequestMetadata(
          "lkc-abcde_quux", 3, (short) 3, null, SCHEMA_VALIDATION_TOPIC_CONFIG, TopicType.FREIGHT);
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md6));
    }
  }

  /**
   * min.insync.replicas must be at least 1 and below the replication factor of 3; both 0 and 4
   * fall outside that range.
   */
  @Test
  public void rejectsInvalidMinInSyncReplicasConfig() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      RequestMetadata md1 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("min.insync.replicas", "0"));
      assertEquals(
          "Config property 'min.insync.replicas' with value '0' must be greater or equal to 1 "
              + "and less than 3, or left empty.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md1))
              .getMessage());

      // 4 fails the upper bound, and the message states the same allowed range.
      RequestMetadata md2 = new RequestMetadata(
          "lkc-fghij_quux", 1, (short) 3, null, Collections.singletonMap("min.insync.replicas", "4"));
      assertEquals(
          "Config property 'min.insync.replicas' with value '4' must be greater or equal to 1 "
              + "and less than 3, or left empty.",
          assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md2))
              .getMessage());
    }
  }

  @Test
  public void rejectsDeleteRetentionMsToHigh() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate must reject this delete.retention.ms value for a tenant topic.
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              Collections.singletonMap("delete.retention.ms", "60566400001"));
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  @Test
  public void rejectsSegmentBytesTooLow() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // One less than 50 * 1024 * 1024 bytes; validate must reject it.
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              Collections.singletonMap("segment.bytes", "52428799"));
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  @Test
  public void rejectsSegmentBytesTooHigh() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // One more than 1024 * 1024 * 1024 bytes; validate must reject it.
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              Collections.singletonMap("segment.bytes", "1073741825"));
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  public void rejectMaxMessageBytesTooHigh(boolean isFreight) {
    // Runs once for each topic type.
    TopicType topicType = isFreight ? TopicType.FREIGHT : TopicType.STANDARD;
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // 8 * 1024 * 1024 + 1 is one byte over the value the Freight fixture sets, and it is
      // rejected for both types.
      RequestMetadata md = new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          Collections.singletonMap(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(8 * 1024 * 1024 + 1)),
          topicType);
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  public void rejectRetentionMsTooHigh(boolean isFreight) {
    // Runs once for each topic type.
    TopicType topicType = isFreight ? TopicType.FREIGHT : TopicType.STANDARD;
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Long.MAX_VALUE is one above the retention.ms.max configured by the context.
      RequestMetadata md = new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          Collections.singletonMap(TopicConfig.RETENTION_MS_CONFIG, String.valueOf(Long.MAX_VALUE)),
          topicType);
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  @Test
  public void rejectSegmentMsTooLow() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate must reject a segment.ms of 500000.
      RequestMetadata md = new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              Collections.singletonMap("segment.ms", "500000"));
      assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(md));
    }
  }

  /**
   * Topics outside the tenant naming form skip the tenant checks. The first request asks for 1000
   * partitions and replication factor 30, despite a limit of 2 and a required factor of 3.
   */
  @Test
  public void testNonTenantTopicsAreExempt() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Add non-tenant topic without underscore
      RequestMetadata md = new RequestMetadata(
          "not-a-tenant-topic", 1000, (short) 30, null, Collections.emptyMap());
      ctx.policy.validate(md);

      // Add non-tenant topic containing an underscore
      md = new RequestMetadata(
          "blah_abc", 100, (short) 3, null, INVALID_SAMPLE_TOPIC_CONFIG);
      // An underscore alone does not make a tenant topic; even the disallowed "foobar" config
      // passes.
      ctx.policy.validate(md);
    }
  }

  /**
   * fullUpdate never runs, so the policy has no topic state and validate throws
   * NotControllerException.
   */
  @Test
  public void rejectsWhenTopicMetadataNotSet() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      assertThrows(NotControllerException.class, () -> ctx.policy.validate(
          new RequestMetadata("lkc-fghij_quux", 1, (short) 3, null, VALID_SAMPLE_TOPIC_CONFIG)
      ));
    }
  }

  /**
   * Only fullUpdate runs; without onMetadataUpdate, validate also throws NotControllerException.
   */
  @Test
  public void rejectsWhenLogicalClusterMetadataNotSet() {
    final int replicationFactor = 3;
    final int maxPartitions = 2;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, false)) {
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          Collections.emptySet());
      assertThrows(NotControllerException.class, () -> ctx.policy.validate(
          new RequestMetadata("lkc-fghij_quux", 1, (short) 3, null, VALID_SAMPLE_TOPIC_CONFIG)
      ));
    }
  }

  /**
   * With the feature enabled and a tenant limit of 7, the schema-validation keys are accepted and
   * 4 + 2 = 6 partitions fit.
   */
  @Test
  public void acceptSchemaValidationPropertiesWhenFeatureEnabled() {
    final int replicationFactor = 3;
    final int maxPartitions = 7;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        replicationFactor, maxPartitions, Integer.MAX_VALUE, true)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      RequestMetadata md = new RequestMetadata(
          "lkc-abcde_quux", 2, (short) 3, null, SCHEMA_VALIDATION_TOPIC_CONFIG);
      ctx.policy.validate(md);
    }
  }

  /**
   * The per-request cap of 100 is checked on its own: 100 passes and 101 fails, although
   * lkc-abcde's 4 + 101 is far under its limit of 1000.
   */
  @Test
  public void rejectRequestWithTooManyPartitions() {
    final int replicationFactor = 3;
    final int maxPartitionsPerTenant = 1000;
    final int maxPartitionsPerCreateRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitionsPerTenant,
            Integer.MAX_VALUE, Integer.MAX_VALUE, false,
            maxPartitionsPerCreateRequest, Integer.MAX_VALUE)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate OK if not above configured limit
      RequestMetadata md = new RequestMetadata(
              "lkc-abcde_quux", maxPartitionsPerCreateRequest, (short) 3, null, Collections.emptyMap());
      ctx.policy.validate(md);

      // validate with partitions > maxPartitionsPerCreateRequest
      RequestMetadata md1 = new RequestMetadata(
              "lkc-abcde_quux", maxPartitionsPerCreateRequest + 1, (short) 3, null, Collections.emptyMap());
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(md1));
    }
  }

  /**
   * A name with no tenant prefix may ask for more partitions than the per-request cap.
   */
  @Test
  public void acceptInternalTopicRequestWithTooManyPartitions() {
    final int replicationFactor = 3;
    final int maxPartitionsPerTenant = 1000;
    final int maxPartitionsPerCreateRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitionsPerTenant,
            Integer.MAX_VALUE, Integer.MAX_VALUE, false,
            maxPartitionsPerCreateRequest, Integer.MAX_VALUE)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate OK if topic is internal with more than limit
      RequestMetadata md = new RequestMetadata(
              "__consumer_offsets", maxPartitionsPerCreateRequest + 1, (short) 3, null, Collections.emptyMap());
      ctx.policy.validate(md);
    }
  }

  /**
   * Checks that the per-request cap is listed as reconfigurable and that reconfigure replaces it.
   * 101 fails under the cap of 100; after reconfiguring, 200 passes and 201 fails.
   */
  @Test
  public void testReconfigureMaxPartitionsPerRequest() {
    final int replicationFactor = 3;
    final int maxPartitionsPerTenant = 1000;
    final int initialMaxPartitionsPerRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitionsPerTenant,
            Integer.MAX_VALUE, Integer.MAX_VALUE, false,
            initialMaxPartitionsPerRequest, Integer.MAX_VALUE)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // ensure config in the reconfigurable configs
      assertTrue(ctx.policy.reconfigurableConfigs().contains("confluent.multitenant.max.partitions.per.request"));

      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate with partitions > initialMaxPartitionsPerRequest
      RequestMetadata md = new RequestMetadata(
              "lkc-abcde_quux", initialMaxPartitionsPerRequest + 1, (short) 3, null, Collections.emptyMap());
      // 101 is one over the initial cap of 100.
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(md));

      // reconfigure
      int updateMaxPartitionsPerRequest = 200;
      // Copies every original setting, so only the per-request cap changes.
      HashMap<String, String> newConfigs = new HashMap<>(ctx.configs);
      newConfigs.put("confluent.multitenant.max.partitions.per.request", String.valueOf(updateMaxPartitionsPerRequest));
      ctx.policy.reconfigure(newConfigs);

      // validate with the updated max
      RequestMetadata md1 = new RequestMetadata(
              "lkc-abcde_quux", updateMaxPartitionsPerRequest, (short) 3, null, Collections.emptyMap());
      // 200 equals the new cap and passes.
      ctx.policy.validate(md1);

      // validate with more than updated max
      RequestMetadata md2 = new RequestMetadata(
              "lkc-abcde_quux", updateMaxPartitionsPerRequest + 1, (short) 3, null, Collections.emptyMap());
      // 201 is one over the new cap.
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(md2));
    }
  }

  /**
   * Checks that fullUpdate replaces all earlier state, so a tenant missing from the newer snapshot
   * no longer uses cluster capacity.
   */
  @Test
  public void testFullUpdateWithDeletedTenant() {
    final int replicationFactor = 3;
    final int maxPartitionsPerTenant = 2048;
    final int maxPartitionsPerCluster = 1000;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            replicationFactor, maxPartitionsPerTenant, maxPartitionsPerCluster, Integer.MAX_VALUE, false,
            Integer.MAX_VALUE, Integer.MAX_VALUE)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // Create tenant 1 topics
      HashMap<String, Integer> tenantOneTopics = new HashMap<>();
      tenantOneTopics.put("lkc-tenant1_foo", 1000);
      // First snapshot: tenant1 uses the whole cluster limit of 1000.
      ctx.policy.fullUpdate(
              tenantOneTopics.entrySet().iterator(),
              new HashMap<>(),
              new HashSet<>());

      // Create tenant 2 topics
      HashMap<String, Integer> tenantTwoTopics = new HashMap<>();
      tenantTwoTopics.put("lkc-tenant2_bar", 500);
      // The second snapshot lists only tenant2 with 500, so tenant1's 1000 partitions are dropped.
      // That leaves 1000 - 500 = 500 free, so 500 passes and 501 fails below.
      ctx.policy.fullUpdate(
              tenantTwoTopics.entrySet().iterator(),
              new HashMap<>(),
              new HashSet<>());

      // Delete tenant 1 topics and create tenant 3 topics
      // validate OK if within the remaining cluster capacity
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-tenant3_quux",
                      500,
                      (short) 3,
                      null,
                      Collections.emptyMap()));
      // validate with partitions > remaining cluster capacity
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(
                      new RequestMetadata(
                              "lkc-tenant3_quux",
                              501,
                              (short) 3,
                              null,
                              Collections.emptyMap())
                      ));
    }
  }

  /**
   * Checks the per-broker replica cap of 1000 against requested assignments, against broker counts
   * from fullUpdate, after reconfigure, and after partialUpdate adds or removes replicas.
   */
  @Test
  public void testMaxReplicasPerBroker() {
    final int maxReplicasPerBroker = 1000;
    // Broker id to current replica count: broker 0 is full at 1000 and broker 1 holds 6.
    Map<Integer, Integer> replicasPerBrokerAtCapacity = new HashMap<>();
    replicasPerBrokerAtCapacity.put(0, maxReplicasPerBroker);
    replicasPerBrokerAtCapacity.put(1, 6);
    // Broker 0 is one short of the cap.
    Map<Integer, Integer> replicasPerBrokerAtUnderCapacity = new HashMap<>();
    replicasPerBrokerAtUnderCapacity.put(0, maxReplicasPerBroker - 1);
    // A single partition placed on brokers 0, 1 and 2, adding one replica to each.
    final Map<Integer, List<Integer>> replicaAssignment = new HashMap<>();
    replicaAssignment.put(0, new ArrayList<>(Arrays.asList(0, 1, 2)));
    final Map<Integer, List<Integer>> overReplicasPerBrokerAssignment = new HashMap<>();
    // 1001 partitions, each on brokers 0, 1 and 2, put 1001 replicas on each broker, one over the
    // cap.
    for (int partition = 0; partition < maxReplicasPerBroker + 1; partition += 1) {
      overReplicasPerBrokerAssignment.put(partition, Arrays.asList(0, 1, 2));
    }
    final Map<Integer, List<Integer>> underReplicasPerBrokerAssignment = new HashMap<>();
    // 1000 partitions reach the cap exactly, which is accepted.
    for (int partition = 0; partition < maxReplicasPerBroker; partition += 1) {
      underReplicasPerBrokerAssignment.put(partition, Arrays.asList(0, 1, 2));
    }
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
            3, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, false,
            Integer.MAX_VALUE, maxReplicasPerBroker)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // ensure config in the reconfigurable configs
      assertTrue(ctx.policy.reconfigurableConfigs().contains("confluent.plugins.topic.policy.max.replicas.per.broker"));

      // Starts with no topics and no broker counts, so only the requested assignment counts.
      ctx.policy.fullUpdate(
              Collections.emptyIterator(),
              Collections.emptyMap(),
              new HashSet<>());

      // validate with more than maxReplicasPerBroker
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(
                      new RequestMetadata(
                              "lkc-abcde_quux",
                              1,
                              (short) 3,
                              overReplicasPerBrokerAssignment,
                              Collections.emptyMap()
                      )));
      // validate with exactly maxReplicasPerBroker
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-abcde_quux",
                      1,
                      (short) 3,
                      underReplicasPerBrokerAssignment,
                      Collections.emptyMap()
              ));

      // update brokers with replicas per broker under capacity
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              replicasPerBrokerAtUnderCapacity,
              new HashSet<>());
      // Broker 0: 999 + 1 = 1000, exactly at the cap.
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-abcde_quux",
                      1,
                      (short) 3,
                      replicaAssignment,
                      Collections.emptyMap()));

      // update brokers with replicasPerBroker at capacity
      ctx.policy.fullUpdate(
              SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
              replicasPerBrokerAtCapacity,
              new HashSet<>());

      // Broker 0: 1000 + 1 = 1001 > 1000.
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(
                      new RequestMetadata(
                              "lkc-abcde_quux",
                              1,
                              (short) 3,
                              replicaAssignment,
                              Collections.emptyMap()
                      )));

      // reconfigure
      int additionalReplicasPerBrokerCapacity = 2;
      HashMap<String, String> newConfigs = new HashMap<>(ctx.configs);
      newConfigs.put(
              "confluent.plugins.topic.policy.max.replicas.per.broker",
              String.valueOf(maxReplicasPerBroker + additionalReplicasPerBrokerCapacity));
      // The cap is raised to 1002, so 1000 + 1 = 1001 now passes.
      ctx.policy.reconfigure(newConfigs);

      // validate with less than additional capacity
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-abcde_quux",
                      1,
                      (short) 3,
                      replicaAssignment,
                      Collections.emptyMap()));


      // use partialUpdate to change replicas per broker

      // add replica on first partition
      Map<Integer, List<Integer>> partitionIdToReplicasAdded = new HashMap<>();
      // Partition id to the brokers gaining a replica; broker 0 goes to 1001.
      partitionIdToReplicasAdded.put(0, new ArrayList<>(Collections.singletonList(0)));
      ctx.policy.partialUpdate(
              "lkc-abcde_quux",
              1, 1,
              partitionIdToReplicasAdded,
              new HashMap<>(),
              false, false);
      // 1001 + 1 = 1002, exactly the raised cap.
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-abcde_quux",
                      1,
                      (short) 3,
                      replicaAssignment,
                      Collections.emptyMap()));

      // add replica on second partition
      partitionIdToReplicasAdded = new HashMap<>();
      partitionIdToReplicasAdded.put(1, new ArrayList<>(Arrays.asList(0)));
      // Broker 0 now holds 1002, so the same request would reach 1003 and fails.
      ctx.policy.partialUpdate(
              "lkc-abcde_quux",
              1, 1,
              partitionIdToReplicasAdded,
              new HashMap<>(),
              false, false);
      assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(
                      new RequestMetadata(
                              "lkc-abcde_quux",
                              1,
                              (short) 3,
                              replicaAssignment,
                              Collections.emptyMap()
                      )));

      // remove replicas from both partitions
      Map<Integer, List<Integer>> partitionsIdToReplicasRemoved = new HashMap<>();
      // Removing one replica from broker 0 for each of the two partitions returns it to 1000, so
      // the request, which reaches 1001, passes again.
      partitionsIdToReplicasRemoved.put(0, new ArrayList<>(Arrays.asList(0)));
      partitionsIdToReplicasRemoved.put(1, new ArrayList<>(Arrays.asList(0)));
      ctx.policy.partialUpdate(
              "lkc-abcde_quux",
              1, 1,
              new HashMap<>(),
              partitionsIdToReplicasRemoved,
              false, false);
      ctx.policy.validate(
              new RequestMetadata(
                      "lkc-abcde_quux",
                      1,
                      (short) 3,
                      replicaAssignment,
                      Collections.emptyMap()
              ));
    }
  }

  /**
   * Checks how onMetadataUpdate sets each tenant's maximum partitions and compacted partitions.
   * Elastic CKU metadata takes precedence over both the configured default of 5 and the
   * maxPartitions inside the metadata, while null or absent metadata leaves the defaults.
   */
  @Test
  public void testUpdateTenantMaxPartitions() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith2MaxEcku.put(MAX_ELASTIC_CKU, 2);
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith3MaxEcku.put(MAX_ELASTIC_CKU, 3);

      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      // Before any metadata, the tenant has the configured limit of 5 and no compacted limit.
      assertEquals(5, ctx.policy.numMaxPartitions("lkc-abcde"));
      assertEquals(KafkaLogicalClusterMetadata.COMPACTED_PARTITIONS_PER_TENANT_NO_LIMIT, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));

      Map<String, LogicalClusterMetadata> updates = new HashMap<>();
      updates.put("lkc-abcde", kafkaLogicalClusterMetadata("lkc-abcde", 5000, eckuMetadataWith2MaxEcku));
      updates.put("lkc-defgh", kafkaLogicalClusterMetadata("lkc-defgh", 10000, eckuMetadataWith2MaxEcku));
      // Metadata with null fields, plus a null map value, to show the update accepts both.
      updates.put("lkc-invalid", new TestLogicalClusterMetadata("lkc-invalid", null, null));
      // Update should also handle null metadata.
      updates.put("lkc-null", null);
      ctx.policy.onMetadataUpdate(updates);
      // 2 units give 200, even though the metadata says 5000.
      assertEquals(200, ctx.policy.numMaxPartitions("lkc-abcde"));
      assertEquals(20, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));
      // The 10000 in this metadata is likewise replaced by 200.
      assertEquals(200, ctx.policy.numMaxPartitions("lkc-defgh"));
      assertEquals(20, ctx.policy.numMaxCompactedPartitions("lkc-defgh"));
      // Non-existent lc should keep the default value.
      assertEquals(5, ctx.policy.numMaxPartitions("lkc-fghij"));
      // A null entry leaves that tenant on the default of 5.
      assertEquals(5, ctx.policy.numMaxPartitions("lkc-null"));

      // Null metadata for a known lc resets it to the default value
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-abcde", null));
      assertEquals(5, ctx.policy.numMaxPartitions("lkc-abcde"));
      assertEquals(KafkaLogicalClusterMetadata.COMPACTED_PARTITIONS_PER_TENANT_NO_LIMIT, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));

      // test with max_elastic_cku metadata change
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-defgh", kafkaLogicalClusterMetadata("lkc-defgh", 10000, eckuMetadataWith3MaxEcku)));
      // 3 units: 300 partitions and 30 compacted.
      assertEquals(300, ctx.policy.numMaxPartitions("lkc-defgh"));
      assertEquals(30, ctx.policy.numMaxCompactedPartitions("lkc-defgh"));

      // test with 1 max elastic cku metadata
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-abcde", kafkaLogicalClusterMetadata("lkc-abcde", 10000, ELASTIC_CKU_METADATA_DEFAULT_CONFIG)));
      // The single-unit default gives 100 partitions and 10 compacted.
      assertEquals(100, ctx.policy.numMaxPartitions("lkc-abcde"));
      assertEquals(10, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));
    }
  }

  @Test
  public void testName() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      // name() returns the simple policy name.
      assertEquals("CreateTopicPolicy", ctx.policy.name());
    }
  }

  /**
   * Builds metadata carrying only the id, a maxPartitions value and an elastic CKU map, with every
   * other constructor argument null. maxPartitions goes in as the sixteenth argument and the map
   * as the twentieth, following the constructor's parameter order.
   */
  private KafkaLogicalClusterMetadata kafkaLogicalClusterMetadata(String logicalClusterId, int maxPartitions,
                                                           Map<ElasticCkuDefinitionKey, Integer> eckuMetadata) {
    return new KafkaLogicalClusterMetadata(
            logicalClusterId, null, null,
            null, null, null, null, null, null, null,
            null, null, null, null, null, maxPartitions,
            null, null, null, eckuMetadata, null, null
    );
  }
}
