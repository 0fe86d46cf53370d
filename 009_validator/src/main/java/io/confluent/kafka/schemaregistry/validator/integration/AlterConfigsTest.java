package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.schemaregistry.CompatibilityLevel;
import io.confluent.kafka.schemaregistry.utils.TestUtils;
import io.confluent.kafka.schemaregistry.validator.GarbageKafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.RecordNameStrategy;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import kafka.server.KafkaBroker;

import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.Config;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.DescribeConfigsResult;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Tests altering topic and broker configs related to schema validation.
 */
public class AlterConfigsTest extends RecordSchemaValidatorIntegrationTestHarness {

  /**
   * Upper bound in milliseconds for each waitUntilTrue poll below, giving a config change time to
   * take effect before the produce outcome is judged.
   */
  private static final int PRODUCE_RESULT_TIMEOUT_MS = 5000;

  /**
   * Arguments go straight to the harness constructor; the tests below assume the compatibility
   * level NONE it receives.
   */
  public AlterConfigsTest() {
    super(3, true, CompatibilityLevel.NONE.name);
  }

  /**
   * Every test here works against this single topic with 1 partition and replication factor 1,
   * created fresh after the harness setup.
   */
  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Create a test topic
    NewTopic testTopic = new NewTopic("test_record_schema_validator_topic", 1, (short) 1);
    createTopicThroughAdminClient(testTopic);
  }

  /**
   * Sets both validation flags on every call, but a strategy only when it is non-null. Incremental
   * SET ops touch just the listed entries, so a null strategy keeps whatever value the topic
   * already had, and later calls in a test build on earlier ones.
   */
  private void modifyTopicConfigs(boolean keyValidation,
                                  boolean valueValidation,
                                  String keySubjectNameStrategy,
                                  String valueSubjectNameStrategy) throws Exception {
    ConfigResource testTopicResource = new ConfigResource(ConfigResource.Type.TOPIC,
        "test_record_schema_validator_topic");
    // Holds two to four SET ops, depending on which strategies are given.
    List<AlterConfigOp> testTopicConfigs = new LinkedList<>();
    testTopicConfigs.add(new AlterConfigOp(
        new ConfigEntry("confluent.key.schema.validation", Boolean.toString(keyValidation)),
        AlterConfigOp.OpType.SET));
    testTopicConfigs.add(new AlterConfigOp(
        new ConfigEntry("confluent.value.schema.validation", Boolean.toString(valueValidation)),
        AlterConfigOp.OpType.SET));

    if(keySubjectNameStrategy != null)
    {
      testTopicConfigs.add(new AlterConfigOp(
          new ConfigEntry("confluent.key.subject.name.strategy", keySubjectNameStrategy),
          AlterConfigOp.OpType.SET));
    }
    if(valueSubjectNameStrategy != null)
    {
      testTopicConfigs.add(new AlterConfigOp(
          new ConfigEntry("confluent.value.subject.name.strategy", valueSubjectNameStrategy),
          AlterConfigOp.OpType.SET));
    }

    // Apply the config changes to the test topic
    AlterConfigsResult alterResult = adminClient.incrementalAlterConfigs(
        Collections.singletonMap(testTopicResource, testTopicConfigs));
    // The result must cover exactly this one resource, so the get(testTopicResource) below cannot
    // return null.
    Assertions.assertEquals(Collections.singleton(testTopicResource), alterResult.values().keySet());
    // Blocks until the broker answers; a rejected change surfaces here as an ExecutionException
    // and fails the caller.
    alterResult.values().get(testTopicResource).get();

    // Short pause before describing, so the read-back below and the produce checks that follow see
    // the altered values.
    Thread.sleep(500);

    DescribeConfigsResult describeResult =
        adminClient.describeConfigs(Collections.singletonList(testTopicResource));
    // Exactly one Config is expected, since only one resource was described.
    Map<ConfigResource, Config> configs = describeResult.all().get();
    Assertions.assertEquals(1, configs.size());
    Assertions.assertEquals(Boolean.toString(keyValidation),
        configs.get(testTopicResource).get("confluent.key.schema.validation").value());
    Assertions.assertEquals(Boolean.toString(valueValidation),
        configs.get(testTopicResource).get("confluent.value.schema.validation").value());
    // Strategies that were not passed are not checked, because the topic may still hold a value
    // from an earlier call.
    if(keySubjectNameStrategy != null) {
      Assertions.assertEquals(keySubjectNameStrategy,
          configs.get(testTopicResource).get("confluent.key.subject.name.strategy").value());
    }
    if(valueSubjectNameStrategy != null) {
      Assertions.assertEquals(valueSubjectNameStrategy,
          configs.get(testTopicResource).get("confluent.value.subject.name.strategy").value());

    }
  }

  /**
   * One produce attempt. Returns true when the broker accepts the record and false when it rejects
   * it with InvalidRecordException. Any other failure breaks the assertion below. Callers poll
   * this through waitUntilTrue, so a config change that has not applied yet is retried instead of
   * failing at once.
   */
  private boolean getProduceResult(KafkaProducer<Object, Object> kafkaProducer) {
    try {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test_record_schema_validator_topic", mockAvroRecord, mockAvroRecord);
      // get() wraps broker errors in ExecutionException, which is why the catch inspects
      // getCause() and not the exception itself.
      kafkaProducer.send(message).get();
      return true;
    } catch (Exception e) {
      // expect InvalidRecordException, as the record does not follow the registered schema.
      Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      return false;
    }
  }

  /**
   * Test that modifying the topic config through AlterConfigs does indeed
   * (en/dis)able schema validation, checked with a kafka-producer.
   */
  @Test
  public void testAlterConfigsRequestEnablesSchemaValidation() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // We send a message that does not follow the Avro schema to a topic.
    // If Schema Validation is Enabled on the topic, the produce call should fail.
    // If Schema Validation is Disabled, the call should succeed.
    KafkaProducer<Object, Object> kafkaProducer =
        createProducer(GarbageKafkaAvroSerializer.class, GarbageKafkaAvroSerializer.class);

    // Expect call to succeed at start. The topic has Schema Validation disabled by default.
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");

    // Modify test topic config to enable schema validation.
    modifyTopicConfigs(true, true, null, null);

    // Expect call to fail now. The record does not follow the registered schema.
    TestUtils.waitUntilTrue(() -> !getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to fail");

    // Runs only after at least one rejected produce, so rejections have happened before the
    // metrics are checked.
    checkMetricsAreRecorded();

    // Modify test topic config to disable schema validation.
    modifyTopicConfigs(false, false, null, null);

    // Expect call to succeed again, as schema validation is disabled.
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");
  }

  @Test
  public void testAlterConfigsRequestSubjectNameStrategyChange() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // We send a message that does not follow the Avro schema to a topic.
    // If Schema Validation is Enabled on the topic, the produce call should fail.
    // If Schema Validation is Disabled, the call should succeed.
    KafkaProducer<Object, Object> kafkaProducer =
        createProducer(GarbageKafkaAvroSerializer.class, GarbageKafkaAvroSerializer.class);

    // Expect call to succeed at start. The topic has Schema Validation disabled by default.
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");

    // Modify test topic config to enable schema validation.
    modifyTopicConfigs(true, true, RecordNameStrategy.class.getName(), null);

    // Expect call to fail now. The record does not follow the registered schema.
    TestUtils.waitUntilTrue(() -> !getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to fail");

    // Key strategy is RecordNameStrategy from here on. The next call passes null for the key, so
    // it stays set.
    checkMetricsAreRecorded();
    // Disable validation and set the value SN strategy to TopicRecordNameStrategy
    modifyTopicConfigs(false, false, null, TopicRecordNameStrategy.class.getName());
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");

    checkMetricsAreRecorded();
    // Disable validation and set the value SN strategy to RecordNameStrategy
    modifyTopicConfigs(false, false, null, RecordNameStrategy.class.getName());
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");

    checkMetricsAreRecorded();
    // Disable validation and set both the key and value SN strategies
    modifyTopicConfigs(false, false, TopicNameStrategy.class.getName(), RecordNameStrategy.class.getName());
    TestUtils.waitUntilTrue(() -> getProduceResult(kafkaProducer), PRODUCE_RESULT_TIMEOUT_MS,
        "The future is supposed to succeed");

    checkMetricsAreRecorded();
  }

  /**
   * Broker-level schema registry settings must be refused when changed at runtime. Each key is
   * sent in its own request so every one is checked on its own.
   */
  @Test
  public void testAlterConfigsRequestSetsSchemaRegistryUrlFailed() {

    // Config resource of the first broker
    ConfigResource testTopicResource = new ConfigResource(ConfigResource.Type.BROKER,
        Integer.toString(((KafkaBroker) servers.get(0)).config().brokerId()));

    // Map of INVALID configs used for the broker
    Map<String, String> invalidConfigs = new HashMap<>();
    // The values are well formed; the rejection expected below comes from updating these keys
    // dynamically, not from the values.
    invalidConfigs.put("confluent.schema.registry.url", "mock://scope");
    invalidConfigs.put("confluent.schema.registry.max.cache.size", "5000");
    invalidConfigs.put("confluent.schema.registry.max.retries", "3");
    invalidConfigs.put("confluent.schema.registry.retries.wait.ms", "300");

    // HashMap iteration order is unspecified. Each iteration is independent, so the order does not
    // matter.
    for (Map.Entry<String, String> configEntry : invalidConfigs.entrySet()) {

      // Modify test broker config to set the config entry
      AlterConfigsResult alterResult = adminClient.incrementalAlterConfigs(
          Collections.singletonMap(testTopicResource,
              Collections.singletonList(new AlterConfigOp(
                  new ConfigEntry(configEntry.getKey(),
                      configEntry.getValue()),
                  AlterConfigOp.OpType.SET
              ))));
      Assertions.assertEquals(Collections.singleton(testTopicResource), alterResult.values().keySet());

      // Expect exception, dynamic update of broker config not supported.
      final ExecutionException e = Assertions.assertThrows(ExecutionException.class,
          () -> alterResult.values().get(testTopicResource).get());
      Throwable cause = e.getCause();
      // Exact class match, so a subclass of InvalidRequestException would fail this check.
      Assertions.assertEquals(InvalidRequestException.class, cause.getClass());
      String expectedErrorMessage = "Cannot update these configs dynamically";
      Assertions.assertTrue(cause.getMessage().contains(expectedErrorMessage),
          "Received error message : '" + cause.getMessage() + "' does not contain expected error"
              + " message : '" + expectedErrorMessage + "'");
    }
  }

  @Test
  public void testDescribeTopicConfigsShouldNotIncludeBrokerConfigs() throws Exception {
    // Create a topic resource
    ConfigResource testTopicResource = new ConfigResource(ConfigResource.Type.TOPIC,
        "test_record_schema_validator_topic");

    // Get config from the test topic
    DescribeConfigsResult describeResult =
        adminClient.describeConfigs(Collections.singletonList(testTopicResource));
    Map<ConfigResource, Config> configs = describeResult.all().get();
    // Only entry names are compared; values and sources are ignored.
    Set<String> configSet = configs.get(testTopicResource).entries()
        .stream()
        .map(ConfigEntry::name)
        .collect(Collectors.toSet());

    // These are the same four broker-level keys that the dynamic-update test expects to be
    // refused; none may show up among topic configs.
    Assertions.assertFalse(configSet.contains("confluent.schema.registry.url"));
    Assertions.assertFalse(configSet.contains("confluent.schema.registry.max.cache.size"));
    Assertions.assertFalse(configSet.contains("confluent.schema.registry.max.retries"));
    Assertions.assertFalse(configSet.contains("confluent.schema.registry.retries.wait.ms"));
  }
}
