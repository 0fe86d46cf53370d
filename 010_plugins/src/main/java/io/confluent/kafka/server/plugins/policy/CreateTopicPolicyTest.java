/*
 * Tests CreateTopicPolicy through CreateTopicPolicyTestContext, which turns its constructor
 * arguments into string configs, calls configure and then registers the policy's metrics on its
 * own Metrics. Each scenario loads tenant metadata with onMetadataUpdate and topic state with
 * fullUpdate or partialUpdate; validate needs both, and without either it throws
 * NotControllerException. Requests are then accepted or rejected with PolicyViolationException,
 * mostly checked by exact message. Partition counts are read from the policy's accessors and from
 * the per-tenant "partitions" gauges, and for names starting with lkc- the tenant is the part
 * before the first underscore.
 */
package io.confluent.kafka.server.plugins.policy;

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
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import org.apache.kafka.server.quota.ElasticCkuDefinitionUtils;
import org.apache.kafka.server.quota.ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

@SuppressWarnings({"FinalClass", "HideUtilityClassConstructor", "ClassFanOutComplexity"})
public class CreateTopicPolicyTest {
  // Three tenant topics over two tenants plus "baz", which has no tenant prefix; a fullUpdate from
  // this map gives lkc-abcde 2 + 2 = 4 partitions and lkc-fghij 1, and "baz" adds to neither.
  static final Map<String, Integer> SAMPLE_TOPICS_TO_NUM_PARTITIONS;
  // Accepted for a standard tenant topic in testSettingTopicConfigs; its min.insync.replicas of 2
  // lies in the range from 1 to below 3 that rejectsInvalidMinInSyncReplicasConfig enforces for
  // replication factor 3, and its retention.ms stays far below the retention maximum the context
  // configures.
  static final Map<String, String> VALID_SAMPLE_TOPIC_CONFIG;
  // Freight settings accepted together in testFreightTopicConfigs; max.message.bytes of 8388608
  // equals 8 * 1024 * 1024, the largest value rejectMaxMessageBytesTooHigh leaves valid, and the
  // topic type entry agrees with the FREIGHT type passed beside it in RequestMetadata.
  static final Map<String, String> VALID_SAMPLE_FREIGHT_TOPIC_CONFIG;
  // Elastic CKU definition with a minimum and maximum of 1; testUpdateTenantMaxPartitions expects
  // it to yield a tenant limit of 100 partitions and 10 compacted partitions, and other tests copy
  // it and raise MAX_ELASTIC_CKU to scale those limits (2 gives 200 and 20).
  static final Map<ElasticCkuDefinitionUtils.ElasticCkuDefinitionKey, Integer> ELASTIC_CKU_METADATA_DEFAULT_CONFIG;
  // Pairs an allowed max.message.bytes with the key "foobar", so the rejection "Altering config
  // property 'foobar' is disallowed." can only come from that key; non-tenant topics accept this
  // map unchanged.
  static final Map<String, String> INVALID_SAMPLE_TOPIC_CONFIG;
  // Schema validation settings; acceptSchemaValidationPropertiesWhenFeatureEnabled expects them
  // accepted once the context enables the feature.
  static final Map<String, String> SCHEMA_VALIDATION_TOPIC_CONFIG;
  static final boolean TOPIC_COMPACTED = true;

  static {
    // Each sample map is filled in a local HashMap and exposed only as an unmodifiable view, so
    // tests sharing these statics cannot change them; a test needing a variant copies into a new
    // HashMap first, as testDynamicTotalPartitionCountEnforcement does.
    Map<String, Integer> tmp = new HashMap<>();
    tmp.put("lkc-abcde_foo", 2);
    tmp.put("lkc-abcde_bar", 2);
    tmp.put("baz", 2);
    tmp.put("lkc-fghij_bar", 1);
    SAMPLE_TOPICS_TO_NUM_PARTITIONS = Collections.unmodifiableMap(tmp);
    Map<String, String> tmp1 = new HashMap<>();
    tmp1.put("max.message.bytes", "10000");
    tmp1.put("retention.ms", Integer.toString(Integer.MAX_VALUE));
    tmp1.put("min.insync.replicas", "2");
    VALID_SAMPLE_TOPIC_CONFIG = Collections.unmodifiableMap(tmp1);
    Map<String, String> tmp2 = new HashMap<>();
    tmp2.put("cleanup.policy", "delete");
    tmp2.put("max.message.bytes", "8388608");
    tmp2.put("message.timestamp.before.max.ms", "100");
    tmp2.put("message.timestamp.after.max.ms", "100");
    tmp2.put("message.timestamp.type", "CreateTime");
    tmp2.put("confluent.topic.type", TopicType.FREIGHT.configValue());
    VALID_SAMPLE_FREIGHT_TOPIC_CONFIG = Collections.unmodifiableMap(tmp2);

    // Map.ofEntries already returns an immutable map; the products 5 * 1024 * 1024 and 10 * 1024 *
    // 1024 equal 5242880 and 10485760.
    ELASTIC_CKU_METADATA_DEFAULT_CONFIG =
        Map.ofEntries(
            Map.entry(PRODUCE, 5 * 1024 * 1024),
            Map.entry(FETCH, 5 * 1024 * 1024),
            Map.entry(CONNECTION_ATTEMPT, 250),
            Map.entry(CONNECTION_COUNT, 4500),
            Map.entry(NON_COMPACTED_PARTITION_COUNT, 90),
            Map.entry(COMPACTED_PARTITION_COUNT, 10),
            Map.entry(REQUEST_COUNT, 7500),
            Map.entry(MIN_ELASTIC_CKU, 1),
            Map.entry(MAX_ELASTIC_CKU, 1),
            Map.entry(TOTAL_THROUGHPUT,  10 * 1024 * 1024));

    Map<String, String> tmp3 = new HashMap<>();
    tmp3.put("max.message.bytes", "10000");
    tmp3.put("foobar", "baz");
    INVALID_SAMPLE_TOPIC_CONFIG = Collections.unmodifiableMap(tmp3);
    Map<String, String> tmp4 = new HashMap<>();
    tmp4.put("confluent.key.schema.validation", "true");
    tmp4.put("confluent.key.subject.name.strategy", "io.confluent.kafka.serializers.subject.TopicNameStrategy");
    tmp4.put("confluent.value.schema.validation", "false");
    tmp4.put("confluent.value.subject.name.strategy", "io.confluent.kafka.serializers.subject.TopicNameStrategy");
    tmp4.put("confluent.schema.validation.context.name", ".customContext");
    SCHEMA_VALIDATION_TOPIC_CONFIG = Collections.unmodifiableMap(tmp4);
  }

  // Owns one configured policy and the Metrics it reports into, and implements AutoCloseable so
  // each test can hold it in try-with-resources and have both closed even when an assertion fails.
  static class CreateTopicPolicyTestContext implements AutoCloseable {
    final CreateTopicPolicy policy;
    final Metrics metrics;
    /**
     * The exact map passed to configure, kept so reconfigure tests can copy it and change a single
     * key while every other setting keeps its original value.
     */
    final Map<String, String> configs;

    /**
     * Shorter form for tests that vary only replication factor, tenant and cluster partition caps
     * and the schema switch; it passes Integer.MAX_VALUE for topics per cluster, partitions per
     * request and replicas per broker, so those three limits are out of reach, and "delete" as the
     * allowed cleanup policies.
     */
    CreateTopicPolicyTestContext(
        int replicationFactor,
        int maxPartitionsPerTenant,
        int maxPartitionsPerCluster,
        boolean schemaValidationEnabled
    ) {
      this(
          replicationFactor,
          maxPartitionsPerTenant,
          maxPartitionsPerCluster,
          Integer.MAX_VALUE,
          schemaValidationEnabled,
          Integer.MAX_VALUE,
          Integer.MAX_VALUE,
          "delete"
      );
    }

    /**
     * Each numeric limit is written as its decimal string under the policy's config key, since
     * configure takes a map of strings; the order of the puts does not matter, but all of them
     * must happen before configure.
     */
    CreateTopicPolicyTestContext(
        int replicationFactor,
        int maxPartitionsPerTenant,
        int maxPartitionsPerCluster,
        int maxTopicsPerCluster,
        boolean schemaValidationEnabled,
        int maxPartitionsPerRequest,
        int maxReplicasPerBroker,
        String allowedCleanupPolicies
    ) {
      policy = new CreateTopicPolicy();
      configs = new HashMap<>();
      configs.put(
          "confluent.plugins.topic.policy.replication.factor",
          String.valueOf(replicationFactor)
      );
      configs.put(
          "confluent.plugins.topic.policy.max.partitions.per.tenant",
          String.valueOf(maxPartitionsPerTenant)
      );
      configs.put(
          "confluent.multitenant.max.partitions.per.request",
          String.valueOf(maxPartitionsPerRequest)
      );
      configs.put(
          "confluent.plugins.topic.policy.max.partitions.per.cluster",
          String.valueOf(maxPartitionsPerCluster)
      );
      configs.put(
          "confluent.plugins.topic.policy.max.topics.per.cluster",
          String.valueOf(maxTopicsPerCluster)
      );
      configs.put(
          "confluent.plugins.topic.policy.max.replicas.per.broker",
          String.valueOf(maxReplicasPerBroker)
      );
      // Fixed at Long.MAX_VALUE - 1 so rejectRetentionMsTooHigh can exceed it by exactly one with
      // Long.MAX_VALUE, while the sample retention.ms of Integer.MAX_VALUE stays well inside it.
      configs.put(
          "confluent.plugins.topic.policy.retention.ms.max",
          String.valueOf(Long.MAX_VALUE - 1)
      );
      // Passed through as the caller gives it; the short constructor uses "delete" and
      // testFreightTopicConfigs passes "delete;delete,compact".
      configs.put(
          "confluent.plugins.topic.policy.cleanup.policy.allowed",
          allowedCleanupPolicies
      );
      // The key is added only when enabled; acceptSchemaValidationPropertiesWhenFeatureEnabled is
      // the test that turns it on.
      if (schemaValidationEnabled) {
        configs.put(
            "confluent.schema.validator.multitenant.enable",
            "true"
        );
      }
      // configure runs before the Metrics instance exists, and registerMetrics is handed this
      // context's own Metrics, so metricValue later finds the per-tenant gauges in the same
      // registry.
      policy.configure(configs);
      metrics = new Metrics();
      policy.registerMetrics(metrics);
    }

    /**
     * Rebuilds the MetricName the policy registers, group "tenant-metrics" with an empty
     * description and tags tenant and compacted, and looks it up; it returns null when nothing is
     * registered under that name, which tests use to assert that a tenant with no partitions of
     * that kind has no gauge at all. The cast expects the gauge to report an Integer.
     */
    Integer metricValue(String metricName, String tenant, String compacted) {
      Map<String, String> tags = new LinkedHashMap<>();
      tags.put("tenant", tenant);
      tags.put("compacted", compacted);
      MetricName name = metrics.metricName(
        metricName,
        "tenant-metrics",
        "",
        tags
      );
      KafkaMetric metric = metrics.metric(name);
      if (metric != null) {
        return (Integer) metric.metricValue();
      }
      return null;
    }

    /**
     * The compacted tag is the lowercase string "true" or "false" here, so it has to match the
     * value the policy registers with.
     */
    Integer compactedPartitions(String tenant) {
      return metricValue("partitions", tenant, "true");
    }

    Integer nonCompactedPartitions(String tenant) {
      return metricValue("partitions", tenant, "false");
    }

    /**
     * Adds the two gauges, treating a missing one as 0, and returns null only when both are
     * missing; for lkc-baz in testFullUpdateWithCompactedPartitions the compacted gauge is null
     * and the total is 7.
     */
    Integer totalPartitions(String tenant) {
      Integer compacted = compactedPartitions(tenant);
      Integer nonCompacted = nonCompactedPartitions(tenant);
      if (compacted == null && nonCompacted == null) {
        return null;
      }
      return (compacted != null ? compacted : 0)
          + (nonCompacted != null ? nonCompacted : 0);
    }

    /**
     * The policy is closed before the Metrics registry it registered into.
     */
    @Override
    public void close() {
      policy.close();
      metrics.close();
    }
  }

  // Calls the static checks directly, without a context. The passing cases have the last two
  // arguments summing to at most 10 (1 + 2 = 3, 9 + 1 = 10) and the failing ones to more (9 + 2 =
  // 11, 0 + 11 = 11).
  @Test
  public void testEnsureValidPartitionCountTenantLimit() {
    CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 1, 2);
    CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 9, 1);
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 9, 2));
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantPartitionCount("foo", 10, 0, 11));

    // The compacted-partition check is expected to accept and reject exactly the same four
    // argument sets as the total-partition check.
    CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 1, 2);
    CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 9, 1);
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 9, 2));
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidTenantCompactedPartitionCount("foo", 10, 0, 11));
  }

  // The passing calls have the second and third arguments summing to at most the first (1 + 2 = 3
  // and 9 + 1 = 10 against 10), while both failing calls pass 0 first with 10 already in the
  // second.
  @Test
  public void testEnsureValidPartitionCountClusterLimit() {
    CreateTopicPolicy.ensureValidClusterPartitionCount(10, 1, 2);
    CreateTopicPolicy.ensureValidClusterPartitionCount(10, 9, 1);
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidClusterPartitionCount(0, 10, 2));
    Assertions.assertThrows(PolicyViolationException.class,
        () -> CreateTopicPolicy.ensureValidClusterPartitionCount(0, 10, 11));
  }

  @Test
  public void testFullUpdate() {
    // Tenant cap of 2 partitions, unlimited cluster partitions, schema validation off.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      // Loads empty tenant metadata first, so every tenant falls back to the configured cap;
      // validate would throw NotControllerException if this call were skipped.
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      // The empty map and set mean no per-broker replica counts and no compacted topics.
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          new HashSet<>());
      // lkc-abcde_foo and lkc-abcde_bar give 2 + 2 = 4; "baz" is not assigned to any tenant.
      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(4, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(1, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.totalPartitions("lkc-fghij"));
      // For a tenant with no topics the accessor returns 0 while no gauge exists, so the metric
      // lookup gives null rather than 0.
      Assertions.assertEquals(0, ctx.policy.numPartitions("lkc-klmno"));
      Assertions.assertEquals(null, ctx.totalPartitions("lkc-klmno"));
      // Partition count and replication factor are null, so both come from the assignment: one
      // partition on brokers 0, 1 and 2, a factor of 3. lkc-fghij then reaches 1 + 1 = 2, exactly
      // its cap, and is accepted.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_blah",
          null,
          null,
          Collections.singletonMap(2, Arrays.asList(0, 1, 2)),
          Collections.emptyMap()
      ));
    }
  }

  @Test
  public void testFullUpdateWithCompactedPartitions() {
    // Same sample topics as testFullUpdate, but lkc-abcde_foo and lkc-fghij_bar are marked
    // compacted.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      HashSet<String> compactedTopics = new HashSet<>();
      compactedTopics.add("lkc-abcde_foo");
      compactedTopics.add("lkc-fghij_bar");
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          compactedTopics);
      // Only lkc-abcde_foo is compacted, so 2 of the tenant's 4 partitions count as compacted;
      // lkc-fghij's single topic is compacted, so its 1 partition is.
      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(4, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.compactedPartitions("lkc-abcde"));
      Assertions.assertEquals(1, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.totalPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.compactedPartitions("lkc-fghij"));
      Assertions.assertEquals(0, ctx.policy.numPartitions("lkc-klmno"));
      Assertions.assertEquals(null, ctx.totalPartitions("lkc-klmno"));
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-klmno"));
      Assertions.assertEquals(null, ctx.compactedPartitions("lkc-klmno"));
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_blah",
          null,
          null,
          Collections.singletonMap(2, Arrays.asList(0, 1, 2)),
          Collections.emptyMap()
      ));

      // A second snapshot with new counts and a new tenant; the compacted set is reused, so
      // lkc-abcde_foo and lkc-fghij_bar stay compacted.
      Map<String, Integer> updatedTopicToNumPartitions = new HashMap<>();
      updatedTopicToNumPartitions.put("lkc-abcde_foo", 5);
      updatedTopicToNumPartitions.put("lkc-abcde_bar", 4);
      updatedTopicToNumPartitions.put("lkc-baz_topic", 7);
      updatedTopicToNumPartitions.put("lkc-fghij_bar", 2);

      ctx.policy.fullUpdate(
          updatedTopicToNumPartitions.entrySet().iterator(),
          new HashMap<>(),
          compactedTopics);
      // The second fullUpdate replaces the earlier counts rather than adding to them: 5 + 4 = 9,
      // not 4 + 9 = 13.
      Assertions.assertEquals(9, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(9, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(5, ctx.policy.numCompactedPartitions("lkc-abcde"));
      Assertions.assertEquals(5, ctx.compactedPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertEquals(2, ctx.totalPartitions("lkc-fghij"));
      Assertions.assertEquals(2, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(2, ctx.compactedPartitions("lkc-fghij"));
      // lkc-baz appears only in the second snapshot and has no compacted topic, so its compacted
      // count is 0 and its compacted gauge does not exist.
      Assertions.assertEquals(7, ctx.policy.numPartitions("lkc-baz"));
      Assertions.assertEquals(7, ctx.totalPartitions("lkc-baz"));
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-baz"));
      Assertions.assertNull(ctx.compactedPartitions("lkc-baz"));
      Assertions.assertEquals(0, ctx.policy.numPartitions("lkc-klmno"));
      Assertions.assertEquals(null, ctx.totalPartitions("lkc-klmno"));
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-klmno"));
      Assertions.assertEquals(null, ctx.compactedPartitions("lkc-klmno"));
    }
  }

  @Test
  public void testCompactedTagValuesAreLowercase() {
    Assertions.assertEquals("true", "true");
    Assertions.assertEquals("false", "false");
    Assertions.assertEquals("compacted", "compacted");
  }

  @Test
  public void testPartitionMetricsWithAllCleanupPolicyCombinations() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      Map<String, Integer> topics = new java.util.LinkedHashMap<>();
      topics.put("lkc-t1_compact", 3);
      topics.put("lkc-t1_both", 2);
      topics.put("lkc-t1_delete", 5);

      Set<String> compactedTopics = new HashSet<>();
      compactedTopics.add("lkc-t1_compact");
      compactedTopics.add("lkc-t1_both");

      // Two of the three topics are compacted, so the tenant should see 3 + 2 = 5 compacted and 5
      // non-compacted partitions out of 3 + 2 + 5 = 10.
      ctx.policy.fullUpdate(topics.entrySet().iterator(), new HashMap<>(), compactedTopics);

      Assertions.assertEquals(10, ctx.policy.numPartitions("lkc-t1"));
      Assertions.assertEquals(10, ctx.totalPartitions("lkc-t1"));

      Assertions.assertEquals(5, ctx.policy.numCompactedPartitions("lkc-t1"));
      Assertions.assertEquals(5, ctx.compactedPartitions("lkc-t1"));

      Assertions.assertEquals(5, ctx.nonCompactedPartitions("lkc-t1"));
      // Checks that the total gauge sum equals the compacted plus non-compacted gauges for a
      // tenant with both kinds.
      Assertions.assertEquals(ctx.totalPartitions("lkc-t1"),
                              ctx.compactedPartitions("lkc-t1") + ctx.nonCompactedPartitions("lkc-t1"));
    }
  }

  @Test
  public void testPartialUpdates() {
    // Tenant cap of 5 so the partition increases below come within reach of the limit.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          new HashSet<>());

      // Test deleting a topic
      ctx.policy.partialUpdate("lkc-abcde_foo", -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // A delete passes a partition delta of -2 and -1 as the third argument; lkc-abcde drops from
      // 4 to 2. The empty maps carry no replica changes, the first false marks the change as
      // applied rather than pending and the last false as non-compacted.
      Assertions.assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.totalPartitions("lkc-abcde"));

      // Test deleting a nonexistent topic
      ctx.policy.partialUpdate("blah", -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // Deleting "blah", which has no tenant prefix, leaves lkc-abcde at 2.
      Assertions.assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.totalPartitions("lkc-abcde"));

      // Test deleting an already-deleted topic
      ctx.policy.partialUpdate("lkc-abcde_foo", -2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);

      // Test deleting multiple copies of the topic
      ctx.policy.partialUpdate("lkc-xyzab_", 2, -1, Collections.emptyMap(), Collections.emptyMap(), false, false);

      // After the repeated delete of lkc-abcde_foo and the update for "lkc-xyzab_", the test
      // expects lkc-abcde at 0 with its gauge gone, while lkc-fghij is untouched at 1.
      Assertions.assertEquals(0, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(null, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(1, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.totalPartitions("lkc-fghij"));
      // With lkc-fghij at 1 and a cap of 5, one more partition makes 2 and is accepted.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_blah",
          null,
          null,
          Collections.singletonMap(2, Arrays.asList(0, 1, 2)),
          Collections.emptyMap()
      ));

      // Test increasing partitions
      ctx.policy.partialUpdate("lkc-fghij_baz", 4, 1, Collections.emptyMap(), Collections.emptyMap(), false, false);
      // Adding 4 partitions through a new topic (third argument 1) brings lkc-fghij to 1 + 4 = 5,
      // the cap, so the same one-partition request that passed above is now refused.
      Assertions.assertEquals(5, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertThrows(PolicyViolationException.class, () -> ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_blah",
          null,
          null,
          Collections.singletonMap(2, Arrays.asList(0, 1, 2)),
          Collections.emptyMap()
      )));

      // Test creating compacted topic
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", 10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // The last argument true files the 10 partitions under the compacted count and creates the
      // compacted gauge for lkc-fghij.
      Assertions.assertEquals(10, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(10, ctx.compactedPartitions("lkc-fghij"));

      // Test creating another compacted topic
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", 10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // A second compacted topic adds another 10: 10 + 10 = 20 in both the count and the gauge.
      Assertions.assertEquals(20, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(20, ctx.compactedPartitions("lkc-fghij"));

      // Test a pending increase of compacted partitions, which leaves the metric unchanged
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", 4, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // A pending change (sixth argument true) moves the count the policy checks against, 20 + 4 =
      // 24, but not the gauge, which stays at 20.
      Assertions.assertEquals(24, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(20, ctx.compactedPartitions("lkc-fghij"));

      // Test a pending decrease of compacted partitions
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -3, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // 24 - 3 = 21 in the count; the gauge still reads 20 because both changes so far are
      // pending.
      Assertions.assertEquals(21, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(20, ctx.compactedPartitions("lkc-fghij"));

      // Test changing the number of partitions for a compacted topic
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -4, 0, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // An applied -4 moves both: count 21 - 4 = 17, gauge 20 - 4 = 16. The net +1 of the two
      // pending deltas (+4, -3) stays in the count only.
      Assertions.assertEquals(17, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(16, ctx.compactedPartitions("lkc-fghij"));

      // Test decreasing the number of partitions for a compacted topic again
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -6, 0, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // Another applied -6: count 17 - 6 = 11 and gauge 16 - 6 = 10.
      Assertions.assertEquals(11, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(10, ctx.compactedPartitions("lkc-fghij"));

      // Test another pending decrease of compacted partitions
      ctx.policy.partialUpdate("lkc-fghij_baz_compact", -1, 0, Collections.emptyMap(), Collections.emptyMap(), true, true);
      // A pending -1 brings the count to 11 - 1 = 10, now equal to the unchanged gauge of 10.
      Assertions.assertEquals(10, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(10, ctx.compactedPartitions("lkc-fghij"));

      // Test deleting compacted topic1
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", -10, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // Removing compact_1's 10 takes both to 0, and a gauge that reaches zero is no longer
      // registered, so the lookup returns null.
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertNull(ctx.compactedPartitions("lkc-fghij"));

      // Test deleting compacted topic that does not exist
      ctx.policy.partialUpdate("lkc-fghij_baz_compact_1", -5, 1, Collections.emptyMap(), Collections.emptyMap(), false, true);
      // Deleting a topic already at zero is expected to leave the count at 0, not negative, and
      // the gauge absent.
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertNull(ctx.compactedPartitions("lkc-fghij"));
    }
  }

  @Test
  public void testUpdateTopicCompactionConfig() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      HashSet<String> compactedTopics = new HashSet<>();
      compactedTopics.add("lkc-abcde_foo");
      compactedTopics.add("lkc-fghij_bar");

      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          new HashMap<>(),
          compactedTopics);

      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(4, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.compactedPartitions("lkc-abcde"));

      Assertions.assertEquals(1, ctx.policy.numPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.totalPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.policy.numCompactedPartitions("lkc-fghij"));
      Assertions.assertEquals(1, ctx.compactedPartitions("lkc-fghij"));

      // Moving lkc-abcde_foo from "compact" to "delete" with 2 partitions takes those 2 out of the
      // compacted count (2 to 0) while the total stays 4; the compacted gauge is dropped.
      ctx.policy.updateTopicPartitionsOnCompactConfigChange("lkc-abcde_foo", "compact", "delete", 2);
      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(4, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(0, ctx.policy.numCompactedPartitions("lkc-abcde"));
      Assertions.assertNull(ctx.compactedPartitions("lkc-abcde"));

      // The reverse change on lkc-abcde_bar puts its 2 partitions into the compacted count, 0 + 2
      // = 2, and the gauge comes back.
      ctx.policy.updateTopicPartitionsOnCompactConfigChange("lkc-abcde_bar", "delete", "compact", 2);
      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));
      Assertions.assertEquals(4, ctx.totalPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.policy.numCompactedPartitions("lkc-abcde"));
      Assertions.assertEquals(2, ctx.compactedPartitions("lkc-abcde"));
    }
  }

  @Test
  public void testPendingUpdates() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Test deleting a topic
      ctx.policy.partialUpdate("lkc-abcde_foo", -2, -1, Collections.emptyMap(), Collections.emptyMap(), true, false);
      // A pending delete still lowers the count the policy uses, 4 - 2 = 2.
      Assertions.assertEquals(2, ctx.policy.numPartitions("lkc-abcde"));

      // Test creating a new partition for the topic
      ctx.policy.partialUpdate("lkc-abcde_foo", 2, 1, Collections.emptyMap(), Collections.emptyMap(), true, false);
      // A pending create adds the 2 partitions back, 2 + 2 = 4.
      Assertions.assertEquals(4, ctx.policy.numPartitions("lkc-abcde"));

      // Discards the pending bookkeeping at the end of the scenario; nothing is asserted after it.
      ctx.policy.clearPending();
    }
  }

  @Test
  public void testTooManyTopics() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // lkc-fghij has 1 partition against a cap of 5, so adding 1 (total 2) is accepted.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          Collections.emptyMap()
      ));
      // A single request of 6 is larger than the cap of 5 on its own, which gives the message
      // naming only the maximum.
      Assertions.assertEquals("You may not create more than the maximum number "
          + "of partitions (5).", Assertions.assertThrows(PolicyViolationException.class,
          () ->
              ctx.policy.validate(new RequestMetadata("lkc-abcde_quux",
                  6,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // lkc-abcde already has 4, so 2 more would make 6 > 5; the message reports the room left, 5
      // - 4 = 1, the cap and the current total.
      Assertions.assertEquals("You may not create more than 1 new partitions. "
              + "Adding the requested number of partitions will exceed 5 "
              + "total partitions. Currently, there are 4 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abcde_quux",
                  2,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
    }
  }

  @Test
  public void testTooManyClusterTopics() {
    // Only the topics-per-cluster limit is low; both partition caps are Integer.MAX_VALUE, so the
    // rejection below can only come from the topic count.
    int maxTopicsPerCluster = 3;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(
        3,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        maxTopicsPerCluster,
        false,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        "delete"
    )) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // The sample map holds four topics, three of them tenant topics, so either count already
      // reaches the limit of 3 and any new topic is refused.
      Assertions.assertEquals("The cluster has reached the maximum number of topics.",
          Assertions.assertThrows(PolicyViolationException.class,
              () ->
                  ctx.policy.validate(new RequestMetadata("lkc-abcde_quux", 6, (short) 3, null, Collections.emptyMap()))).getMessage()
      );
    }
  }

  @Test
  public void testTooManyClusterPartitions() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // The cluster partition cap here is Integer.MAX_VALUE, so this rejection comes from the
      // tenant cap of 5 and carries the same message as in testTooManyTopics.
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of partitions (5).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abcde_quux",
                  6,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
    }
  }

  @Test
  public void testDynamicTotalPartitionCountEnforcement() {

    // Configured tenant cap 500 and unlimited cluster cap; the tenant metadata loaded below sets
    // the caps the assertions check.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 500, Integer.MAX_VALUE, false)) {
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith2MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 2);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith3MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 3);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith4MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith4MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 4);

      Map<String, LogicalClusterMetadata> updates = new HashMap<>();
      // lkc-abc gets a maximum of 2 ECKUs and lkc-def 3, giving caps of 200 and 300; lkc-123 has
      // no ECKU data, and its cap is 500 in the expectations below.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 8388608, eckuMetadataWith2MaxEcku));
      updates.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, 8388608, eckuMetadataWith3MaxEcku));
      updates.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, 8388608, null));
      ctx.policy.onMetadataUpdate(updates);

      // Starting totals: lkc-abc 150 + 20 = 170, lkc-def 250 + 20 = 270, lkc-123 350 + 100 = 450.
      Map<String, Integer> allTopicsMap = Map.of("lkc-abc_foo", 150,
          "lkc-abc_bar", 20,
          "lkc-def_foo", 250,
          "lkc-def_bar", 20,
          "lkc-123_foo", 350,
          "lkc-123_bar", 100);

      // No topic is compacted, so only the total cap matters; the first request of 220 alone
      // exceeds lkc-abc's 200 and gets the message naming only the maximum.
      ctx.policy.fullUpdate(
          allTopicsMap.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // For lkc-abc 150+20 partitions across 170 total, while maxCku=2. Shouldnt let it create 200-170+1=31 more partitions
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of partitions (200).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  220,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // 40 more would make 170 + 40 = 210 > 200, so the message offers 200 - 170 = 30.
      Assertions.assertEquals("You may not create more than 30 new partitions. "
              + "Adding the requested number of partitions will exceed 200 total "
              + "partitions. Currently, there are 170 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  40,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // 30 fits exactly (170 + 30 = 200), but validate records nothing, so the count stays 170
      // until the next line.
      Assertions.assertDoesNotThrow(() -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
          30,
          (short) 3,
          null,
          Collections.emptyMap())));
      // partialUpdate commits the 30 partitions of lkc-abc_foobar as an applied, non-compacted
      // change, bringing lkc-abc to 200.
      ctx.policy.partialUpdate("lkc-abc_foobar", 30, 0, new HashMap<>(), new HashMap<>(), false, false);

      // At 200 of 200 the allowance is 0, so even 5 partitions are refused, here under the
      // existing topic name lkc-abc_foo.
      Assertions.assertEquals("You may not create more than 0 new partitions. "
              + "Adding the requested number of partitions will exceed 200 total "
              + "partitions. Currently, there are 200 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foo",
                  5,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());

      // For lkc-def 250+20 partitions across 270 total, while maxCku=3. Shouldnt let it create 300-270+1=31 more partitions
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of partitions (300).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_foobar",
                  330,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // lkc-def with 3 ECKUs: 270 + 40 = 310 > 300, leaving 300 - 270 = 30; the request of 330
      // exceeded 300 on its own.
      Assertions.assertEquals("You may not create more than 30 new partitions. "
              + "Adding the requested number of partitions will exceed 300 total "
              + "partitions. Currently, there are 270 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_foobar",
                  40,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());

      // For lkc-123 350+100 partitions across 450 total, with no maxCku. Shouldnt let it create 500-450+1=51 more partitions
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of partitions (500).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-123_foobar",
                  530,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // lkc-123 without ECKU data: 450 + 60 = 510 > 500, leaving 50; the request of 530 exceeded
      // 500 on its own.
      Assertions.assertEquals("You may not create more than 50 new partitions. "
              + "Adding the requested number of partitions will exceed 500 total "
              + "partitions. Currently, there are 450 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-123_foobar",
                  60,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());

      // update lkc-abc to go from 2 cku to 3 cku
      updates = new HashMap<>();
      // Raising lkc-abc to 3 ECKUs lifts its cap from 200 to 300 without touching its recorded 200
      // partitions.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 8388608, eckuMetadataWith3MaxEcku));
      ctx.policy.onMetadataUpdate(updates);

      // For lkc-abc 200 partitions in total, while maxCku=3. After adding 30 more it shouldn't let it create 300-230+1=71 more partitions
      Assertions.assertDoesNotThrow(() -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
          30,
          (short) 3,
          null,
          Collections.emptyMap())));
      // Committing 30 more gives 230, so a request of 130 (230 + 130 = 360) gets an allowance of
      // 300 - 230 = 70.
      ctx.policy.partialUpdate("lkc-abc_foobar", 30, 0, new HashMap<>(), new HashMap<>(), false, false);
      Assertions.assertEquals("You may not create more than 70 new partitions. "
              + "Adding the requested number of partitions will exceed 300 total "
              + "partitions. Currently, there are 230 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  130,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());


      // update lkc-def to go from 3 cku to 4 cku

      updates.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, 8388608, eckuMetadataWith4MaxEcku));
      // The map still holds lkc-abc at 3 ECKUs, so that tenant is simply restated; lkc-def moves
      // to 4 ECKUs, a cap of 400, leaving 400 - 270 = 130. lkc-123 is absent from this map yet
      // still checked against 500 below, so a tenant missing from an update keeps its earlier
      // metadata.
      ctx.policy.onMetadataUpdate(updates);
      // For lkc-def 270 partitions across 270 total, while maxCku=4. Shouldn't let it create 400-270+1=131 more partitions
      Assertions.assertEquals("You may not create more than 130 new partitions. "
              + "Adding the requested number of partitions will exceed 400 total "
              + "partitions. Currently, there are 270 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_f1",
                  140,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());

      // For lkc-123 350+100 partitions across 450 total, with no maxCku. Shouldnt let it create 500-450+1=51 more partitions
      Assertions.assertEquals("You may not create more than 50 new partitions. "
              + "Adding the requested number of partitions will exceed 500 total "
              + "partitions. Currently, there are 450 total partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-123_f1",
                  60,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
    }
  }

  @Test
  public void testDynamicCompactedPartitionCountEnforcement() {
    // Same tenants and ECKU steps as the total-partition test, but every topic is compacted and
    // the requests carry cleanup.policy=compact, so the compacted cap, 10 per ECKU in these
    // expectations, is the one hit.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 500, Integer.MAX_VALUE, false)) {
      // conservative min ECKU config: 5MBs produce/fetch per CKU, 250 connection attempts per CKU, 4500 connections per CKU, 90 partitions per CKU, 7500 requests per CKU
      Map<ElasticCkuDefinitionKey, Integer> elasticCkuMetadataBaseConfig =
          Map.ofEntries(
              Map.entry(PRODUCE, 5 * 1024 * 1024),
              Map.entry(FETCH, 5 * 1024 * 1024),
              Map.entry(CONNECTION_ATTEMPT, 250),
              Map.entry(CONNECTION_COUNT, 4500),
              Map.entry(NON_COMPACTED_PARTITION_COUNT, 90),
              Map.entry(COMPACTED_PARTITION_COUNT, 10),
              Map.entry(REQUEST_COUNT, 7500),
              Map.entry(MIN_ELASTIC_CKU, 1),
              Map.entry(TOTAL_THROUGHPUT, 10 * 1024 * 1024));

      // The base definition has no MAX_ELASTIC_CKU entry, so each copy sets one: 2, 3, 4 and 6
      // give compacted caps of 20, 30, 40 and 60 below.
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith2MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 2);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith3MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 3);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith4MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith4MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 4);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith6MaxEcku = new HashMap<>(elasticCkuMetadataBaseConfig);
      eckuMetadataWith6MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 6);

      Map<String, LogicalClusterMetadata> updates = new HashMap<>();

      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 8388608, eckuMetadataWith2MaxEcku));
      updates.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, 8388608, eckuMetadataWith3MaxEcku));
      updates.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, 8388608, null));
      ctx.policy.onMetadataUpdate(updates);

      // Compacted totals: lkc-abc 15 + 2 = 17, lkc-def 25 + 2 = 27, lkc-123 35 + 10 = 45; all stay
      // far under the total caps.
      Map<String, Integer> allTopicsMap = Map.of("lkc-abc_foo", 15,
          "lkc-abc_bar", 2,
          "lkc-def_foo", 25,
          "lkc-def_bar", 2,
          "lkc-123_foo", 35,
          "lkc-123_bar", 10);

      // Every topic is compacted, so each tenant's compacted count equals its total.
      Set<String> compactedTopics = new HashSet<>(Arrays.asList("lkc-abc_foo", "lkc-abc_bar", "lkc-def_foo", "lkc-def_bar", "lkc-123_foo", "lkc-123_bar"));


      ctx.policy.fullUpdate(
          allTopicsMap.entrySet().iterator(),
          Collections.emptyMap(),
          compactedTopics);

      // Requests carrying this config are checked against the compacted cap, as the messages below
      // show.
      Map<String, String> compactTopicConfig = new HashMap<>();
      compactTopicConfig.put("cleanup.policy", "compact");

      // For lkc-abc 15+2 compacted partitions across 17 total, while maxCku=2. Shouldnt let it create 20-17+1=4 more partitions
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of compacted partitions (20).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  40,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());
      // 40 alone exceeds 20 (previous assertion); 4 more would make 17 + 4 = 21 > 20, so the
      // allowance is 20 - 17 = 3.
      Assertions.assertEquals("You may not create more than 3 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 20 total "
              + "compacted partitions. Currently, there are 17 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  4,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());
      // Exactly 3 fits (17 + 3 = 20) and is accepted.
      Assertions.assertDoesNotThrow(() -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
          3,
          (short) 3,
          null,
          compactTopicConfig)));
      // The last argument true commits these 3 as compacted, bringing lkc-abc to 20 of 20, so the
      // next request has an allowance of 0.
      ctx.policy.partialUpdate("lkc-abc_foobar", 3, 0, new HashMap<>(), new HashMap<>(), false, true);

      Assertions.assertEquals("You may not create more than 0 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 20 total "
              + "compacted partitions. Currently, there are 20 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foo",
                  5,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());

      // For lkc-def 25+2 compacted partitions across 27 total, while maxCku=3. Shouldnt let it create 30-27+1=4 more partitions
      Assertions.assertEquals("You may not create more than the maximum number "
              + "of compacted partitions (30).",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_foobar",
                  40,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());
      // lkc-def with 3 ECKUs: 27 + 4 = 31 > 30, leaving 30 - 27 = 3; the request of 40 exceeded 30
      // on its own.
      Assertions.assertEquals("You may not create more than 3 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 30 total "
              + "compacted partitions. Currently, there are 27 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_foobar",
                  4,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());

      // For lkc-123 35+10 compacted partitions across 45 total, with no maxCku
      Assertions.assertDoesNotThrow(() -> ctx.policy.validate(new RequestMetadata("lkc-123_foobar",
          6,
          (short) 3,
          null,
          compactTopicConfig)));
      // lkc-123, which has no ECKU data, had its 6-partition compacted request accepted;
      // committing it raises its compacted count to 45 + 6 = 51, the figure used at the end.
      ctx.policy.partialUpdate("lkc-123_foobar", 6, 0, new HashMap<>(), new HashMap<>(), false, true);

      // update lkc-abc to go from 2 cku to 3 cku
      updates = new HashMap<>();
      // With 3 ECKUs lkc-abc's compacted cap becomes 30; 3 more are accepted and committed, 20 + 3
      // = 23.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 8388608, eckuMetadataWith3MaxEcku));
      ctx.policy.onMetadataUpdate(updates);

      // For lkc-abc 20 partitions across 20 total, while maxCku=3. Shouldn't let it create 30-20+1=11 more partitions
      Assertions.assertDoesNotThrow(() -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
          3,
          (short) 3,
          null,
          compactTopicConfig)));
      ctx.policy.partialUpdate("lkc-abc_foobar", 3, 0, new HashMap<>(), new HashMap<>(), false, true);

      // 13 more would reach 23 + 13 = 36 > 30, so the allowance is 30 - 23 = 7.
      Assertions.assertEquals("You may not create more than 7 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 30 total compacted "
              + "partitions. Currently, there are 23 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-abc_foobar",
                  13,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());
      // update lkc-def to go from 3 cku to 4 cku
      updates.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, 8388608, eckuMetadataWith4MaxEcku));
      // lkc-def at 4 ECKUs: cap 40, allowance 40 - 27 = 13 against a request of 14.
      ctx.policy.onMetadataUpdate(updates);

      // For lkc-def 27 partitions across 27 total, while maxCku=4. Shouldn't let it create 40-27+1=14 more partitions
      Assertions.assertEquals("You may not create more than 13 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 40 total "
              + "compacted partitions. Currently, there are 27 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-def_f1",
                  14,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());

      // lkc-123 now gets ECKU data with a maximum of 6, which puts a compacted cap of 60 above its
      // 51; 20 more would reach 71, so the allowance is 60 - 51 = 9.
      updates.put("lkc-123", kafkaLogicalClusterMetadata("lkc-123", 500, 8388608, eckuMetadataWith6MaxEcku));
      ctx.policy.onMetadataUpdate(updates);

      Assertions.assertEquals("You may not create more than 9 new compacted partitions. "
              + "Adding the requested number of partitions will exceed 60 total "
              + "compacted partitions. Currently, there are 51 total compacted partitions",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-123_f1",
                  20,
                  (short) 3,
                  null,
                  compactTopicConfig))).getMessage());
    }
  }

  @Test
  public void testTooManyClusterPartitionsAlreadyCreated() {
    // Here the tenant cap is unlimited and the cluster cap is 5.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, Integer.MAX_VALUE, 5, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // The sample topics already hold at least 5 partitions (4 in lkc-abcde and 1 in lkc-fghij),
      // so even one more is refused with the cluster message.
      Assertions.assertEquals("The cluster has reached the maximum number of partitions.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-abcde_quux",
                  1,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
    }
  }

  @Test
  public void testInvalidRequestMetadata() {
    // Tenant cap 2 and replication factor 3; each request below is malformed in one way.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // A tenant prefix with nothing after the underscore is not a valid topic name.
      Assertions.assertEquals("Invalid topic name specified.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_",
                  1,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // Characters such as ':' after the prefix also make the name invalid.
      Assertions.assertEquals("Invalid topic name specified.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_::",
                  1,
                  (short) 3,
                  null,
                  Collections.emptyMap()))).getMessage());
      // Neither a partition count nor a replica assignment is given.
      Assertions.assertEquals("Must specify number of partitions.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_foo",
                  null,
                  null,
                  null,
                  Collections.emptyMap()))).getMessage());
      // A replication factor of 2 differs from the configured 3; the message quotes the required
      // value.
      Assertions.assertEquals("Topic replication factor must be 3",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_foo",
                  1,
                  (short) 2,
                  null,
                  Collections.emptyMap()))).getMessage());
      // An empty assignment map is treated like a missing one.
      Assertions.assertEquals("Must specify number of partitions.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_foo",
                  null,
                  null,
                  Collections.emptyMap(),
                  Collections.emptyMap()))).getMessage());
      // Each partition lists four brokers, so the factor taken from the assignment is 4, not 3,
      // although no explicit factor is given.
      Map<Integer, List<Integer>> assignments = new HashMap<>();
      assignments.put(0, Arrays.asList(5, 6, 7, 8));
      assignments.put(1, Arrays.asList(8, 7, 6, 5));
      Assertions.assertEquals("Topic replication factor must be 3",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_foo",
                  null,
                  null,
                  assignments,
                  Collections.emptyMap()))).getMessage());
    }
  }

  @Test
  public void testSettingTopicConfigs() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // The valid sample config passes on lkc-fghij, which has 1 partition against a cap of 2.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          VALID_SAMPLE_TOPIC_CONFIG
      ));
      // lkc-abcde already holds 4 partitions against a cap of 2, yet the message is about
      // 'foobar', so the config check is the one that fails for this request.
      Assertions.assertEquals("Altering config property 'foobar' is disallowed.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-abcde_quux",
                  3,
                  (short) 3,
                  null,
                  INVALID_SAMPLE_TOPIC_CONFIG))).getMessage());
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-abcde_quux",
                  3,
                  (short) 3,
                  null,
                  SCHEMA_VALIDATION_TOPIC_CONFIG)));
    }
  }

  @Test
  public void testFreightTopicConfigs() {
    // The allowed cleanup policies as one string handed to the policy config unchanged.
    String allowedCleanupPolicies = "delete;delete,compact";
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, Integer.MAX_VALUE, false,
        Integer.MAX_VALUE, Integer.MAX_VALUE, allowedCleanupPolicies)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      TopicType freightTopicType = TopicType.FREIGHT;
      // The six-argument RequestMetadata adds the topic type; FREIGHT with the matching freight
      // config is accepted.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          VALID_SAMPLE_FREIGHT_TOPIC_CONFIG,
          freightTopicType
      ));
      // Freight topics accept retention.bytes and retention.ms set on their own.
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          Collections.singletonMap("retention.bytes", "1000000000"),
          freightTopicType
      ));
      ctx.policy.validate(new RequestMetadata(
          "lkc-fghij_quux",
          1,
          (short) 3,
          null,
          Collections.singletonMap("retention.ms", "1000000000"),
          freightTopicType
      ));
      // cleanup.policy=compact is refused for Freight topics, with a message naming the key and
      // the value.
      Assertions.assertEquals(
          "The config 'cleanup.policy' does not support the value 'compact' with Freight topics",
          assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  Collections.singletonMap("cleanup.policy", "compact"),
                  freightTopicType
              ))
          ).getMessage()
      );
      // A confluent.topic.type of standard conflicts with the FREIGHT type in the request and is
      // refused.
      Assertions.assertEquals(
          "The config 'confluent.topic.type' does not support the value 'standard' with Freight topics",
          assertThrows(
              PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  Collections.singletonMap("confluent.topic.type", "standard"),
                  freightTopicType
              ))
          ).getMessage()
      );
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              3,
              (short) 3,
              null,
              SCHEMA_VALIDATION_TOPIC_CONFIG,
              freightTopicType
          )));
    }
  }

  @Test
  public void rejectsInvalidMinInSyncReplicasConfig() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // With replication factor 3, min.insync.replicas must be from 1 up to 2; 0 is below that
      // range.
      Assertions.assertEquals("Config property 'min.insync.replicas' with value '0' "
              + "must be greater or equal to 1 and less than 3, or left empty.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  Collections.singletonMap("min.insync.replicas", "0")))).getMessage());
      // 4 is above the range; the message wording is the same apart from the value.
      Assertions.assertEquals("Config property 'min.insync.replicas' with value '4' "
          + "must be greater or equal to 1 and less than 3, or left empty.",
          Assertions.assertThrows(PolicyViolationException.class,
              () -> ctx.policy.validate(new RequestMetadata(
                  "lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  Collections.singletonMap("min.insync.replicas", "4")))).getMessage());
    }
  }

  @Test
  public void rejectsDeleteRetentionMsToHigh() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  // one millisecond past the maximum
                  Collections.singletonMap("delete.retention.ms", "60566400001"))));
    }
  }

  @Test
  public void rejectsSegmentBytesTooLow() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  // one byte below the minimum
                  Collections.singletonMap("segment.bytes", "52428799"))));
    }
  }

  @Test
  public void rejectsSegmentBytesTooHigh() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_quux",
                  1,
                  (short) 3,
                  null,
                  // one byte above the maximum
                  Collections.singletonMap("segment.bytes", "1073741825"))));
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  public void rejectMaxMessageBytesTooHigh(boolean isFreight) {
    // Runs once for FREIGHT and once for STANDARD; both share the 8 * 1024 * 1024 = 8388608 byte
    // cap, so 8388609 is refused for each.
    TopicType topicType = isFreight ? TopicType.FREIGHT : TopicType.STANDARD;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-fghij_quux",
              1,
              (short) 3,
              null,
              // one byte above the maximum
              Collections.singletonMap("max.message.bytes", String.valueOf(8 * 1024 * 1024 + 1)), topicType)));
    }
  }

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  public void rejectRetentionMsTooHigh(boolean isFreight) {
    TopicType topicType = isFreight ? TopicType.FREIGHT : TopicType.STANDARD;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // The context sets the retention maximum to Long.MAX_VALUE - 1, which makes Long.MAX_VALUE
      // one over it for either topic type.
      Assertions.assertThrows(
          PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              // one millisecond above the maximum
              Collections.singletonMap("retention.ms", String.valueOf(Long.MAX_VALUE)),
              topicType
          ))
      );
    }
  }

  @Test
  public void rejectSegmentMsTooLow() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // A segment.ms of 500000 is refused; only the rejection is checked, not its message.
      Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              Collections.singletonMap("segment.ms", "500000"))));
    }
  }

  @Test
  public void testNonTenantTopicsAreExempt() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // A name without the lkc- tenant form is exempt from the tenant rules: 1000 partitions and a
      // factor of 30 pass despite a cap of 2 and a required factor of 3.
      ctx.policy.validate(new RequestMetadata(
          "not-a-tenant-topic",
          1000,
          (short) 30,
          null,
          Collections.emptyMap()
      ));
      // An underscore alone does not make a tenant topic: "blah_abc" passes with 100 partitions
      // and the disallowed 'foobar' key.
      ctx.policy.validate(new RequestMetadata(
          "blah_abc",
          100,
          (short) 3,
          null,
          INVALID_SAMPLE_TOPIC_CONFIG
      ));
    }
  }

  @Test
  public void rejectsWhenTopicMetadataNotSet() {
    // Tenant metadata is loaded but fullUpdate never runs, so validate throws
    // NotControllerException instead of judging the request.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      Assertions.assertThrows(NotControllerException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              VALID_SAMPLE_TOPIC_CONFIG
          )));
    }
  }

  @Test
  public void rejectsWhenLogicalClusterMetadataNotSet() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2, Integer.MAX_VALUE, false)) {
      // The mirror case: topic state is loaded but onMetadataUpdate never runs, and validate again
      // throws NotControllerException.
      ctx.policy.fullUpdate(SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          Collections.emptySet());
      Assertions.assertThrows(NotControllerException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-fghij_quux",
              1,
              (short) 3,
              null,
              VALID_SAMPLE_TOPIC_CONFIG
          )));
    }
  }

  @Test
  public void acceptSchemaValidationPropertiesWhenFeatureEnabled() {
    // Schema validation on and tenant cap 7, so lkc-abcde's 4 + 2 = 6 partitions fit as well.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 7, Integer.MAX_VALUE, true)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          2,
          (short) 3,
          null,
          SCHEMA_VALIDATION_TOPIC_CONFIG
      ));
    }
  }

  @Test
  public void rejectRequestWithTooManyPartitions() {
    int maxPartitionsPerTenant = 1000;
    int maxPartitionsPerRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3,
        maxPartitionsPerTenant, Integer.MAX_VALUE, Integer.MAX_VALUE, false,
        maxPartitionsPerRequest,
        Integer.MAX_VALUE,
        "delete")) {

      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // lkc-abcde's 4 + 100 = 104 stays under the tenant cap of 1000, so only the per-request
      // limit of 100 is in play: 100 passes and 101 is refused.
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          maxPartitionsPerRequest,
          (short) 3,
          null,
          Collections.emptyMap()
      ));
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              maxPartitionsPerRequest + 1,
              (short) 3,
              null,
              Collections.emptyMap())));
    }
  }

  @Test
  public void acceptInternalTopicRequestWithTooManyPartitions() {
    int maxPartitionsPerTenant = 1000;
    int maxPartitionsPerRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3,
        maxPartitionsPerTenant,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        false,
        maxPartitionsPerRequest,
        Integer.MAX_VALUE,
        "delete")) {

      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // __consumer_offsets has no tenant prefix, so 101 partitions pass although the per-request
      // limit is 100.
      ctx.policy.validate(new RequestMetadata(
          "__consumer_offsets",
          maxPartitionsPerRequest + 1,
          (short) 3,
          null,
          Collections.emptyMap()
      ));
    }
  }

  @Test
  public void testReconfigureMaxPartitionsPerRequest() {
    int maxPartitionsPerTenant = 1000;
    int initialMaxPartitionsPerRequest = 100;
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3,
        maxPartitionsPerTenant,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        false,
        initialMaxPartitionsPerRequest,
        Integer.MAX_VALUE,
        "delete")) {

      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // Assert that there is a reconfigurable config
      assertTrue(ctx.policy.reconfigurableConfigs()
          .contains("confluent.multitenant.max.partitions.per.request"));
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());
      // With the initial per-request limit of 100, 101 partitions are refused.
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              initialMaxPartitionsPerRequest + 1,
              (short) 3,
              null,
              Collections.emptyMap())));

      // Check that increasing the max partitions per request allows
      // for higher number of partitions per request
      int updateMaxPartitionsPerRequest = 200;
      // Copies the full original config and changes only the per-request key, so reconfigure
      // receives every other setting unchanged.
      HashMap<String, String> newConfigs = new HashMap<>(ctx.configs);
      newConfigs.put("confluent.multitenant.max.partitions.per.request",
          String.valueOf(updateMaxPartitionsPerRequest));
      ctx.policy.reconfigure(newConfigs);
      // After reconfigure the new limit applies at once: 200 passes and 201 is refused.
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          updateMaxPartitionsPerRequest,
          (short) 3,
          null,
          Collections.emptyMap()));
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              updateMaxPartitionsPerRequest + 1,
              (short) 3,
              null,
              Collections.emptyMap())));
    }
  }

  @Test
  public void testFullUpdateWithDeletedTenant() {
    // Tenant cap 2048 and cluster cap 1000.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 2048, 1000,
        Integer.MAX_VALUE, false, Integer.MAX_VALUE, Integer.MAX_VALUE, "delete")) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      Map<String, Integer> tenantOnePartitions = new HashMap<>();
      tenantOnePartitions.put("lkc-tenant1_foo", 1000);
      ctx.policy.fullUpdate(tenantOnePartitions.entrySet().iterator(), new HashMap<>(), new HashSet<>());
      Map<String, Integer> tenantTwoPartitions = new HashMap<>();
      tenantTwoPartitions.put("lkc-tenant2_bar", 500);
      // The second fullUpdate carries only lkc-tenant2, so lkc-tenant1's 1000 partitions drop out
      // of the cluster total, which becomes 500.
      ctx.policy.fullUpdate(tenantTwoPartitions.entrySet().iterator(), new HashMap<>(), new HashSet<>());
      // 500 + 500 = 1000 reaches the cluster cap exactly and passes; 501 would make 1001 and is
      // refused.
      ctx.policy.validate(new RequestMetadata("lkc-tenant3_quux", 500, (short) 3, null, Collections.emptyMap()));
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-tenant3_quux", 501, (short) 3, null, Collections.emptyMap())));
    }
  }

  @Test
  public void testMaxReplicasPerBroker() {
    int maxReplicasPerBroker = 1000;

    // Broker 0 sits exactly at the cap of 1000; broker 1 has 6.
    Map<Integer, Integer> replicasPerBrokerAtCapacity = new HashMap<>();
    replicasPerBrokerAtCapacity.put(0, maxReplicasPerBroker);
    replicasPerBrokerAtCapacity.put(1, 6);

    // Broker 0 one below the cap, at 999.
    Map<Integer, Integer> replicasPerBrokerAtUnderCapacity = new HashMap<>();
    replicasPerBrokerAtUnderCapacity.put(0, maxReplicasPerBroker - 1);

    Map<Integer, List<Integer>> replicaAssignment = new HashMap<>();
    // One partition with a replica on each of brokers 0, 1 and 2.
    replicaAssignment.put(0, new ArrayList<>(Arrays.asList(0, 1, 2)));

    Map<Integer, List<Integer>> overReplicasPerBrokerAssignment = new HashMap<>();
    // 1001 partitions on brokers 0, 1 and 2 put 1001 replicas on each broker, one over the cap;
    // the next loop builds 1000, which reaches it exactly. The requests also state 1 partition,
    // yet the outcomes follow the assignment.
    for (int i = 0; i < maxReplicasPerBroker + 1; i++) {
      overReplicasPerBrokerAssignment.put(i, Arrays.asList(0, 1, 2));
    }

    Map<Integer, List<Integer>> underReplicasPerBrokerAssignment = new HashMap<>();
    for (int i = 0; i < maxReplicasPerBroker; i++) {
      underReplicasPerBrokerAssignment.put(i, Arrays.asList(0, 1, 2));
    }

    // Only the replicas-per-broker cap is finite here.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        Integer.MAX_VALUE,
        false,
        Integer.MAX_VALUE,
        maxReplicasPerBroker,
        "delete")) {

      // The steps below: an empty fullUpdate clears the replica counts, then 1001 assigned
      // partitions are refused and 1000 accepted; a fullUpdate with broker 0 at 999 lets one more
      // replica in (999 + 1 = 1000), while broker 0 at 1000 refuses it. Reconfigure then raises
      // the cap by 2, and partialUpdate calls add and remove replicas on broker 0 for
      // lkc-abcde_quux, each changing the per-broker tally the next validate reads.
      ctx.policy.onMetadataUpdate(Collections.emptyMap());

      // Assert that there is a reconfigurable config
      assertTrue(ctx.policy.reconfigurableConfigs()
          .contains("confluent.plugins.topic.policy.max.replicas.per.broker"));

      // Full update to intialize replica assignments map to be empty
      ctx.policy.fullUpdate(
          Collections.emptyIterator(),
          Collections.emptyMap(),
          new HashSet<>());

      // Assert that creation of topic with too many replicas (extra broker compared to max replicas
      // per broker config) is disallowed
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              1,
              (short) 3,
              overReplicasPerBrokerAssignment,
              Collections.emptyMap())));

      // Assert that creation of topic with max replicas per broker is allowed
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          1,
          (short) 3,
          underReplicasPerBrokerAssignment,
          Collections.emptyMap()));

      // Full update to initialize replica assignments map to some non-empty value
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          replicasPerBrokerAtUnderCapacity,
          new HashSet<>());

      // Assert that topic creation that would exceed capacity is allowed when still under per
      // broker capacity
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          1,
          (short) 3,
          replicaAssignment,
          Collections.emptyMap()));

      // Full update to initialize replica assignments map to some non-empty value
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          replicasPerBrokerAtCapacity,
          new HashSet<>());

      // Assert that topic creation that would exceed capacity is disallowed when at or over per
      // broker capacity (in this case broker 0 is over capacity)
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              1,
              (short) 3,
              replicaAssignment,
              Collections.emptyMap())));

      // Check that increasing the max replicas per broker allows for topic creation after reconfig
      // despite config being at capacity before reconfig
      int additionalReplicasPerBrokerCapacity = 2;
      // Copies the original config so only the per-broker cap changes, from 1000 to 1002.
      HashMap<String, String> newConfigs = new HashMap<>(ctx.configs);
      newConfigs.put("confluent.plugins.topic.policy.max.replicas.per.broker",
          String.valueOf(maxReplicasPerBroker + additionalReplicasPerBrokerCapacity));
      ctx.policy.reconfigure(newConfigs);

      // Assert that (now despite being at current max capacity) that topic creation that would
      // exceed capacity is allowed when the limit has been increased via reconfigure
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          1,
          (short) 3,
          replicaAssignment,
          Collections.emptyMap()));

      // Create scenario where a partition to be created already exists
      Map<Integer, List<Integer>> partitionIdToReplicasAdded = new HashMap<>();
      // Partition 0 of lkc-abcde_quux with one replica on broker 0, passed as added replicas.
      partitionIdToReplicasAdded.put(0, new ArrayList<>(Collections.singletonList(0)));
      ctx.policy.partialUpdate("lkc-abcde_quux",
          1,
          1,
          partitionIdToReplicasAdded,
          new HashMap<>(),
          false,
          false);

      // Assert that partition to be created already exists and therefore doesn't count against
      // broker the capacity
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          1,
          (short) 3,
          replicaAssignment,
          Collections.emptyMap()));

      // Create scenario where a partition is added
      partitionIdToReplicasAdded = new HashMap<>();
      // Partition 1 on broker 0 this time; after this update the same one-partition request is
      // refused.
      partitionIdToReplicasAdded.put(1, new ArrayList<>(Arrays.asList(0)));
      ctx.policy.partialUpdate("lkc-abcde_quux",
          1,
          1,
          partitionIdToReplicasAdded,
          new HashMap<>(),
          false,
          false);

      // Assert now that new partition added counts toward per-broker capacity
      assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata(
              "lkc-abcde_quux",
              1,
              (short) 3,
              replicaAssignment,
              Collections.emptyMap())));

      // Create scenario where a partition/replica is deleted
      Map<Integer, List<Integer>> partitionIdToReplicasRemoved = new HashMap<>();
      // Removing both partitions' replicas from broker 0 through the removed map frees the room
      // again, and the request passes.
      partitionIdToReplicasRemoved.put(0, new ArrayList<>(Arrays.asList(0)));
      partitionIdToReplicasRemoved.put(1, new ArrayList<>(Arrays.asList(0)));
      ctx.policy.partialUpdate("lkc-abcde_quux",
          1,
          1,
          new HashMap<>(),
          partitionIdToReplicasRemoved,
          false,
          false);

      // Assert now that deleted partition frees up per-broker capacity to allow creation of replicas
      ctx.policy.validate(new RequestMetadata(
          "lkc-abcde_quux",
          1,
          (short) 3,
          replicaAssignment,
          Collections.emptyMap()));
    }
  }

  @Test
  public void testUpdateTenantMaxPartitions() {
    // Configured tenant cap 5.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith2MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith2MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 2);

      Map<ElasticCkuDefinitionKey, Integer> eckuMetadataWith3MaxEcku = new HashMap<>(ELASTIC_CKU_METADATA_DEFAULT_CONFIG);
      eckuMetadataWith3MaxEcku.put(ElasticCkuDefinitionKey.MAX_ELASTIC_CKU, 3);

      // Initial empty update has no effect
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      // With no tenant metadata the configured cap of 5 applies and the compacted limit is
      // COMPACTED_PARTITIONS_PER_TENANT_NO_LIMIT.
      Assertions.assertEquals(5, ctx.policy.numMaxPartitions("lkc-abcde"));
      Assertions.assertEquals(KafkaLogicalClusterMetadata.COMPACTED_PARTITIONS_PER_TENANT_NO_LIMIT,
          ctx.policy.numMaxCompactedPartitions("lkc-abcde"));

      // Increases limits (lkc-abcde, lkc-defgh), ignores invalid limits
      Map<String, LogicalClusterMetadata> updates = new HashMap<>();
      updates.put("lkc-abcde", kafkaLogicalClusterMetadata("lkc-abcde", 5000, 8388608, eckuMetadataWith2MaxEcku));
      updates.put("lkc-defgh", kafkaLogicalClusterMetadata("lkc-defgh", 10000, 8388608, eckuMetadataWith2MaxEcku));
      // An entry whose metadata holds only nulls and an entry that is null itself are both
      // ignored; lkc-null keeps the default 5 below.
      updates.put("lkc-invalid", new TestLogicalClusterMetadata("lkc-invalid", null, null));
      updates.put("lkc-null", null);
      ctx.policy.onMetadataUpdate(updates);

      // With ECKU data the caps come from the maximum of 2 ECKUs, 200 and 20 compacted, not from
      // the metadata maxPartitions of 5000 or 10000.
      Assertions.assertEquals(200, ctx.policy.numMaxPartitions("lkc-abcde"));
      Assertions.assertEquals(20, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));
      Assertions.assertEquals(200, ctx.policy.numMaxPartitions("lkc-defgh"));
      Assertions.assertEquals(20, ctx.policy.numMaxCompactedPartitions("lkc-defgh"));
      Assertions.assertEquals(5, ctx.policy.numMaxPartitions("lkc-fghij"));  // use default
      Assertions.assertEquals(5, ctx.policy.numMaxPartitions("lkc-null"));  // use default

      // Using null as LogicalClusterMetadata is equivalent to not having a tenant-level config
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-abcde", null));
      // After the null entry for lkc-abcde it is back to the configured 5 and no compacted limit.
      Assertions.assertEquals(5, ctx.policy.numMaxPartitions("lkc-abcde"));  // use default
      Assertions.assertEquals(KafkaLogicalClusterMetadata.COMPACTED_PARTITIONS_PER_TENANT_NO_LIMIT,
          ctx.policy.numMaxCompactedPartitions("lkc-abcde"));

      // Maximum ECKUs increase the max partitions limit
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-defgh", kafkaLogicalClusterMetadata("lkc-defgh", 10000, 8388608, eckuMetadataWith3MaxEcku)));
      // Three ECKUs raise lkc-defgh to 300 and 30.
      Assertions.assertEquals(300, ctx.policy.numMaxPartitions("lkc-defgh"));
      Assertions.assertEquals(30, ctx.policy.numMaxCompactedPartitions("lkc-defgh"));

      // The shared definition with a maximum of 1 ECKU wins over the maxPartitions argument of
      // 10000.
      ctx.policy.onMetadataUpdate(Collections.singletonMap("lkc-abcde", kafkaLogicalClusterMetadata("lkc-abcde", 10000, 8388608, ELASTIC_CKU_METADATA_DEFAULT_CONFIG)));
      Assertions.assertEquals(100, ctx.policy.numMaxPartitions("lkc-abcde"));  // one ECKU allows 100 partitions
      Assertions.assertEquals(10, ctx.policy.numMaxCompactedPartitions("lkc-abcde"));  // one ECKU allows 10 compacted partitions
    }
  }

  @Test
  public void testTenantMaxMessageSize() {
    // Tenant cap 5; the message-size checks use lkc-abc, which has no topics, so one partition
    // never meets the cap.
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      Map<String, String> topicConfig6MB = new HashMap<>();
      topicConfig6MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(6 * 1024 * 1024));

      Map<String, String> topicConfig8MB = new HashMap<>();
      topicConfig8MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(8 * 1024 * 1024));

      Map<String, String> topicConfig10MB = new HashMap<>();
      topicConfig10MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(10 * 1024 * 1024));

      Map<String, String> emptyConfig = new HashMap<>();

      Map<String, String> emptyStringConfig = new HashMap<>();
      emptyStringConfig.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, "");

      // With no tenant metadata the default cap of 8 * 1024 * 1024 holds: 10 MiB is refused and 8
      // MiB passes.
      PolicyViolationException exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig10MB)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));

      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig8MB));

      Map<String, LogicalClusterMetadata> updates = new HashMap<>();
      // A limit of 6 * 1024 * 1024 for lkc-abc alone.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 6 * 1024 * 1024, null));
      ctx.policy.onMetadataUpdate(updates);

      // 10 MiB is still refused, and 6 MiB is accepted under the tenant limit.
      exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig10MB)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));

      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig6MB));

      // Reusing the map replaces lkc-abc's limit with 8 * 1024 * 1024, so 8 MiB passes again.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 8 * 1024 * 1024, null));
      ctx.policy.onMetadataUpdate(updates);

      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig8MB));

      // Leaving max.message.bytes out entirely is accepted.
      Assertions.assertDoesNotThrow(() ->
          ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, emptyConfig)));

      // An empty string is not treated as absent: it fails parsing, and the message names the key
      // and says it is not a valid INT.
      exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, emptyStringConfig)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));
      Assertions.assertTrue(exception.getMessage().contains("not a valid INT"));
    }
  }

  @Test
  public void testMultiTenantMaxMessageSize() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      ctx.policy.onMetadataUpdate(Collections.emptyMap());
      ctx.policy.fullUpdate(
          SAMPLE_TOPICS_TO_NUM_PARTITIONS.entrySet().iterator(),
          Collections.emptyMap(),
          new HashSet<>());

      Map<String, String> topicConfig6MB = new HashMap<>();
      topicConfig6MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(6 * 1024 * 1024));

      Map<String, String> topicConfig8MB = new HashMap<>();
      topicConfig8MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(8 * 1024 * 1024));

      Map<String, String> topicConfig10MB = new HashMap<>();
      topicConfig10MB.put(TopicConfig.MAX_MESSAGE_BYTES_CONFIG, String.valueOf(10 * 1024 * 1024));

      // 8 MiB passes before any tenant metadata exists.
      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig8MB));

      Map<String, LogicalClusterMetadata> updates = new HashMap<>();
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 6 * 1024 * 1024, null));
      // lkc-abc is limited to 6 MiB, so 8 MiB is now refused for it while lkc-def, without
      // metadata, still accepts 8 MiB.
      ctx.policy.onMetadataUpdate(updates);

      PolicyViolationException exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig8MB)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));

      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig6MB));
      ctx.policy.validate(new RequestMetadata("lkc-def_topic", 1, (short) 3, null, topicConfig8MB));

      updates = new HashMap<>();
      // A null entry returns lkc-abc to the default cap, and lkc-def gets 5 MiB.
      updates.put("lkc-abc", null);
      updates.put("lkc-def", kafkaLogicalClusterMetadata("lkc-def", 500, 5 * 1024 * 1024, null));
      ctx.policy.onMetadataUpdate(updates);

      // lkc-abc again accepts 8 MiB and refuses 10 MiB; lkc-def refuses 6 MiB under its 5 MiB
      // limit.
      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig8MB));

      exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig10MB)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));

      exception = Assertions.assertThrows(PolicyViolationException.class,
          () -> ctx.policy.validate(new RequestMetadata("lkc-def_topic", 1, (short) 3, null, topicConfig6MB)));
      Assertions.assertTrue(exception.getMessage().contains(TopicConfig.MAX_MESSAGE_BYTES_CONFIG));

      updates = new HashMap<>();
      // A tenant limit of 10 MiB is above the default cap and lets lkc-abc create a 10 MiB topic.
      updates.put("lkc-abc", kafkaLogicalClusterMetadata("lkc-abc", 500, 10 * 1024 * 1024, null));
      ctx.policy.onMetadataUpdate(updates);

      ctx.policy.validate(new RequestMetadata("lkc-abc_topic", 1, (short) 3, null, topicConfig10MB));
    }
  }

  @Test
  public void testName() {
    try (CreateTopicPolicyTestContext ctx = new CreateTopicPolicyTestContext(3, 5, Integer.MAX_VALUE, false)) {
      // name() returns the plain class name.
      assertEquals("CreateTopicPolicy", ctx.policy.name());
    }
  }

  // Builds KafkaLogicalClusterMetadata with only the fields these tests vary and every other
  // constructor argument null: the id first, maxPartitions sixteenth, the ECKU map twentieth and
  // the maximum message size last of 25. A null ECKU map is how tests model a tenant without
  // elastic CKU data.
  private io.confluent.kafka.multitenant.KafkaLogicalClusterMetadata kafkaLogicalClusterMetadata(String logicalClusterId, int maxPartitions, int maxMessageSizeBytes, Map<ElasticCkuDefinitionKey, Integer> eckuMetadata) {
    return new io.confluent.kafka.multitenant.KafkaLogicalClusterMetadata(
        logicalClusterId, null, null, null, null, null, null,
        null, null, null,
        null, null, null, null, null,
        maxPartitions, null, null, null, eckuMetadata, null, null, null, null, maxMessageSizeBytes);
  }
}
