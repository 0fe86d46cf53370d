package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.schemaregistry.CompatibilityLevel;
import io.confluent.kafka.schemaregistry.validator.GarbageKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.RecordNameStrategy;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * This class includes tests to verify that the Record Schema Validator functions as expected
 * for multiple topics with different configurations, for example scenarios where schema
 * validation is enabled on some topics but not in others, or scenarios where the subject name
 * strategy is different across topics
 */
public class MultiTopicRecordSchemaValidatorTests extends RecordSchemaValidatorIntegrationTestHarness {

  /**
   * Same harness arguments as AlterConfigsTest, including compatibility level NONE.
   */
  public MultiTopicRecordSchemaValidatorTests() {
    super(3, true, CompatibilityLevel.NONE.name);
  }

  /**
   * In an environment with multiple topics where some have schema validation
   * enabled and other do not, make sure that only the topics with schema validation enabled
   * will be enforcing schema validation.
   */
  @Test
  public void testMultiTopicWithValueValidationEnabledDisabled() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: Schema Validation Enabled
    createTopic("topic1", false, true, null, null);

    // Test topic 2: Schema Validation Disabled
    createTopic("topic2", false, false, null, null);

    // Test topic 3: Schema Validation Enabled
    createTopic("topic3", false, true, null, null);

    // Valid Avro key and garbage value. The topics enable value validation only, so any rejection
    // must come from the value. try-with-resources closes the producer even when an assertion
    // fails.
    try (KafkaProducer<Object, Object> kafkaProducer =
             createProducer(KafkaAvroSerializer.class, GarbageKafkaAvroSerializer.class)) {

      // We send a malformed message that does not follow the Avro schema to all the test topics.
      // If Schema Validation is Enabled on a topic, the produce call should fail.
      // If Schema Validation is Disabled, the call should succeed.

      // If schema validation is enabled, the call should fail, as the malformed message does not
      // comply with the schema
      try {
        ProducerRecord<Object, Object> message = new ProducerRecord<>("topic1", mockAvroRecord,
            mockAvroRecord);
        kafkaProducer.send(message).get();
        // Assertions.fail throws an AssertionFailedError, which is an Error and not an Exception,
        // so the catch below does not swallow it.
        Assertions.fail("topic1: It should throw an exception here");
      } catch (Exception e) {
        // Expect InvalidRecordException, as the record being sent to the topic has an invalid
        // schema
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }

      // If schema validation is disabled, the call should succeed
      try {
        ProducerRecord<Object, Object> message =
            new ProducerRecord<>("topic2", mockAvroRecord, mockAvroRecord);
        // Any exception at all, not only InvalidRecordException, fails the test for the
        // unvalidated topic.
        kafkaProducer.send(message).get();
      } catch (Exception e) {
        // If we receive an exception, we fail the test
        Assertions.fail("topic2: It should not throw an exception here");
      }

      // If schema validation is enabled, the call should fail, as the malformed message does not
      // comply with the schema
      try {
        ProducerRecord<Object, Object> message = new ProducerRecord<>("topic3", mockAvroRecord,
            mockAvroRecord);
        kafkaProducer.send(message).get();
        Assertions.fail("topic3: It should throw an exception here");
      } catch (Exception e) {
        // Same check as for topic1. The cause is unwrapped because get() wraps broker errors in
        // ExecutionException.
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }
    }
  }

  /**
   * This test verifies that in an environment where different topics have schema validation
   * enabled, and where different topics use different subject name strategies, it's
   * possible to produce to all these topics. The only validation here is that different
   * topics will use different subject name strategies.
   */
  @Test
  public void testMultiTopicWithDifferentValueValidationStrategySuccess() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: record name strategy
    createTopic("topic1", false, true, null, RecordNameStrategy.class.getName());

    // Test topic 2: topic name strategy
    createTopic("topic2", false, true, null, TopicNameStrategy.class.getName());

    // Test topic 3: TopicRecord strategy
    createTopic("topic3", false, true, null, TopicRecordNameStrategy.class.getName());

    // Test topic 4: Internal Auto config to the TopicNameStrategy
    createTopic("topic4", false, true, null, null);

    // record name strategy
    produceRecord("topic1", null, RecordNameStrategy.class, false);

    // topic name strategy
    produceRecord("topic2", null, TopicNameStrategy.class, false);

    // TopicRecord strategy
    produceRecord("topic3", null, TopicRecordNameStrategy.class, false);

    // Internal Auto config to the TopicNameStrategy
    produceRecord("topic4", null, TopicNameStrategy.class, false);
  }

  /**
   * This test asserts that we fail to serialize to the
   * Topics created with a name strategy that does not match
   * the one used by the producer
   */
  @Test
  public void testMultiTopicWithDifferentValueValidationStrategyFail() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: record name strategy
    createTopic("topic1", false, true, null, RecordNameStrategy.class.getName());

    // Test topic 2: topic name strategy
    createTopic("topic2", false, true, null, TopicNameStrategy.class.getName());

    // Test topic 3: TopicRecord strategy
    createTopic("topic3", false, true, null, TopicRecordNameStrategy.class.getName());

    // Test topic 4: Internal Auto config to the TopicNameStrategy
    createTopic("topic4", false, true, null, null);

    // topic name strategy
    produceRecord("topic1", null, TopicNameStrategy.class, true);

    // TopicRecord strategy
    produceRecord("topic2", null, TopicRecordNameStrategy.class, true);

    // record name strategy
    produceRecord("topic3", null, RecordNameStrategy.class, true);

    // record name strategy against the internal TopicNameStrategy
    produceRecord("topic4", null, RecordNameStrategy.class, true);
  }

  /**
   * In an environment with multiple topics where some have schema validation
   * enabled for the key and other do not, make sure that only the topics with schema validation enabled
   * will be enforcing schema validation.
   */
  @Test
  public void testMultiTopicWithKeyValidationEnabledDisabled() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: Schema Validation Enabled
    createTopic("topic1", true, false, null, null);

    // Test topic 2: Schema Validation Disabled
    createTopic("topic2", false, false, null, null);

    // Test topic 3: Schema Validation Enabled
    createTopic("topic3", true, false, null, null);

    // The mirror of the value test: garbage key and valid Avro value. The topics enable key
    // validation only.
    try (KafkaProducer<Object, Object> kafkaProducer =
             createProducer(GarbageKafkaAvroSerializer.class, KafkaAvroSerializer.class)) {

      // We send a malformed message that does not follow the Avro schema to all the test topics.
      // If Schema Validation is Enabled on a topic, the produce call should fail.
      // If Schema Validation is Disabled, the call should succeed.

      // If schema validation is enabled, the call should fail, as the malformed message does not
      // comply with the schema
      try {
        ProducerRecord<Object, Object> message = new ProducerRecord<>("topic1", mockAvroRecord,
            mockAvroRecord);
        kafkaProducer.send(message).get();
        // Not caught below, because Assertions.fail throws an Error rather than an Exception.
        Assertions.fail("topic1: It should throw an exception here");
      } catch (Exception e) {
        // Expect InvalidRecordException, as the record being sent to the topic has an invalid
        // schema
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }

      // If schema validation is disabled, the call should succeed
      try {
        ProducerRecord<Object, Object> message =
            new ProducerRecord<>("topic2", mockAvroRecord, mockAvroRecord);
        kafkaProducer.send(message).get();
      } catch (Exception e) {
        // If we receive an exception, we fail the test
        Assertions.fail("topic2: It should not throw an exception here");
      }

      // If schema validation is enabled, the call should fail, as the malformed message does not
      // comply with the schema
      try {
        ProducerRecord<Object, Object> message = new ProducerRecord<>("topic3", mockAvroRecord,
            mockAvroRecord);
        kafkaProducer.send(message).get();
        Assertions.fail("topic3: It should throw an exception here");
      } catch (Exception e) {
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }
    }
  }

  /**
   * This test verifies that in an environment where different topics have key schema validation
   * enabled, and where different topics use different subject name strategies, it's
   * possible to produce to all these topics. The only validation here is that different
   * topics will use different subject name strategies.
   */
  @Test
  public void testMultiTopicWithDifferentKeyValidationStrategySuccess() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: record name strategy
    createTopic("topic1", true, false, RecordNameStrategy.class.getName(), null);

    // Test topic 2: topic name strategy
    createTopic("topic2", true, false, TopicNameStrategy.class.getName(), null);

    // Test topic 3: topic-record name strategy
    createTopic("topic3", true, false, TopicRecordNameStrategy.class.getName(), null);

    // Test topic 4: Internal Auto config to the TopicNameStrategy
    createTopic("topic4", true, false, null, null);

    // record name strategy
    produceRecord("topic1", RecordNameStrategy.class, null, false);

    // topic name strategy
    produceRecord("topic2", TopicNameStrategy.class, null, false);

    // TopicRecord strategy
    produceRecord("topic3", TopicRecordNameStrategy.class, null, false);

    // Internal Auto config to the TopicNameStrategy
    produceRecord("topic4", TopicNameStrategy.class, null, false);
  }

  /**
   * This test asserts that we fail to serialize to the
   * Topics created with a name strategy that does not match
   * the one used by the producer
   */
  @Test
  public void testMultiTopicWithDifferentKeyValidationStrategyFail() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: record name strategy
    createTopic("topic1", true, false, RecordNameStrategy.class.getName(), null);

    // Test topic 2: topic name strategy
    createTopic("topic2", true, false, TopicNameStrategy.class.getName(), null);

    // Test topic 3: topic-record name strategy
    createTopic("topic3", true, false, TopicRecordNameStrategy.class.getName(), null);

    // Test topic 4: Internal Auto config to the TopicNameStrategy
    createTopic("topic4", true, false, null, null);

    // topic name strategy
    produceRecord("topic1", TopicNameStrategy.class, null, true);

    // TopicRecord strategy
    produceRecord("topic2", TopicRecordNameStrategy.class, null, true);

    // record name strategy
    produceRecord("topic3", RecordNameStrategy.class, null, true);

    // record name strategy against the internal TopicNameStrategy
    produceRecord("topic4", RecordNameStrategy.class, null, true);
  }


  /**
   * This test verifies that in an environment where different topics have key AND value schema
   * validation enabled, and where different topics use different subject name
   * strategies, it's possible to produce to all these topics. The only validation here is that different
   * topics will use different subject name strategies.
   */
  @Test
  public void testMultiTopicWithDifferentKeyValueValidationStrategy() throws Exception {

    // Register schema through the REST client
    checkRegisterSubjectThroughRestClient(
        restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
        "testSubject");

    // Test topic 1: record-topic record name strategy
    createTopic("topic1", true, true, RecordNameStrategy.class.getName(),
        TopicRecordNameStrategy.class.getName());

    // Test topic 2: topic record - record name strategy
    createTopic("topic2", true, true, TopicRecordNameStrategy.class.getName(),
        RecordNameStrategy.class.getName());

    // Test topic 3: topic - record name strategy
    createTopic("topic3", true, true, TopicNameStrategy.class.getName(),
        RecordNameStrategy.class.getName());

    // Same strategies as the topic
    produceRecord("topic1", RecordNameStrategy.class, TopicRecordNameStrategy.class, false);

    // Same strategies as the topic
    produceRecord("topic2", TopicRecordNameStrategy.class, RecordNameStrategy.class, false);

    // If we use different strategies, we should fail with exception.
    // Here, for instance, we want to serialize with the record name strategy
    // the key, and the value with the topic name strategy. It should fail.
    produceRecord("topic3", RecordNameStrategy.class, TopicNameStrategy.class, true);
  }

  /**
   * Always writes both validation flags explicitly as "true" or "false". A strategy is set only
   * when non-null; otherwise the topic keeps the broker default, which the tests treat as
   * TopicNameStrategy. Each topic has 1 partition and replication factor 1.
   */
  private void createTopic(String topicName, boolean keyValidation, boolean valueValidation,
                           String keyValidationStrategyConfig, String valueValidationStrategyConfig) {
    // Create a test topic
    NewTopic testTopic = new NewTopic(topicName, 1, (short) 1);

    Map<String, String> topicProps = new HashMap<>();
    topicProps.put("confluent.key.schema.validation",
        keyValidation ? "true" : "false");
    topicProps.put("confluent.value.schema.validation",
        valueValidation ? "true" : "false");

    if(keyValidationStrategyConfig != null){
      topicProps.put("confluent.key.subject.name.strategy", keyValidationStrategyConfig);
    }
    if(valueValidationStrategyConfig != null){
      topicProps.put("confluent.value.subject.name.strategy", valueValidationStrategyConfig);
    }

    testTopic.configs(topicProps);
    this.createTopicThroughAdminClient(testTopic);
  }

  /**
   * Overload that also sets the serializer-side subject name strategies. A null class leaves that
   * side with the serializer's default strategy.
   */
  private KafkaProducer<Object, Object> createProducer(Class<?> keySerilizerClass, Class<?> valueSerilizerClass, Class<?> keyStrategyClass, Class<?> valueStrategyClass) {
    Properties props =  this.getProducerProps();
    // Serializer classes are passed as Class objects, not names, which the producer config
    // accepts.
    props.put("key.serializer", keySerilizerClass);
    props.put("value.serializer", valueSerilizerClass);

    if(keyStrategyClass != null){
      props.put("key.subject.name.strategy", keyStrategyClass);
    }

    if(valueStrategyClass != null){
      props.put("value.subject.name.strategy", valueStrategyClass);
    }
    return new KafkaProducer<Object, Object>(props);
  }

  /**
   * A null strategy means that side is sent as a plain string through StringSerializer; a non-null
   * strategy sends mockAvroRecord through KafkaAvroSerializer with that strategy. A new producer
   * is made on every call, so one call's strategy never reaches the next.
   */
  private void produceRecord(String topicName, Class<?> keyStrategyClass, Class<?> valueStrategyClass, boolean shouldFail) {
    try (KafkaProducer<Object, Object> kafkaProducer =
             createProducer(
                 keyStrategyClass == null ? StringSerializer.class : KafkaAvroSerializer.class,
                 valueStrategyClass == null ? StringSerializer.class : KafkaAvroSerializer.class,
                 keyStrategyClass, valueStrategyClass)) {

      // Key and value types follow the serializer choice above; "key" and "value" are only used on
      // StringSerializer sides.
      ProducerRecord<Object, Object> message = new ProducerRecord<>(topicName,
          keyStrategyClass == null ? "key" : mockAvroRecord,
          valueStrategyClass == null ? "value" : mockAvroRecord);
      kafkaProducer.send(message).get();

      // Assertions.fail throws an AssertionFailedError, an Error, so the catch (Exception) below
      // does not turn it into a pass.
      if(shouldFail){
        Assertions.fail("The call should throw an exception");
      }
    } catch (Exception e) {
      // When shouldFail is true, any Exception passes, whether it came from the client-side
      // serializer or from broker validation.
      if(!shouldFail){
        Assertions.fail("Unexpected exception:" + e.toString());
      }
    }
  }

}
