/*
 * Integration tests for broker-side value validation on topic "test". Each test first registers
 * the same one-field Avro record schema under "testSubject" through the REST client. It then sends
 * one record with a chosen key and value serializer and blocks on the send future. Well-formed
 * values, and garbage only in the key, must be accepted. Garbage values, and the raw bytes from
 * messageContentWithInvalidSchemaId(), must fail with an InvalidRecordException as the cause,
 * after which the recorded metrics are checked.
 */
package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.schemaregistry.CompatibilityLevel;
import io.confluent.kafka.schemaregistry.validator.GarbageKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Collections;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test class to test server side validation that rejects corrupt data in the
 * producer (value).
 */
public class ValueValidationTest extends RecordSchemaValidatorIntegrationTestHarness {

  public ValueValidationTest() {
    super(1, true, CompatibilityLevel.NONE.name);
  }

  @Before
  @Override
  public void setUp() throws Exception {
    // The harness setup must finish first, because the topic below is created through the
    // harness's admin client.
    super.setUp();

    // One partition, replication factor 1. Only value validation is switched on for this topic,
    // which is why testGarbageKeyDataIsAccepted expects a garbage key to pass.
    NewTopic testTopic = new NewTopic("test", 1, (short) 1);
    testTopic.configs(Collections.singletonMap(
        "confluent.value.schema.validation",
        "true"
    ));
    createTopicThroughAdminClient(testTopic);
  }

  @Test
  public void testCorrectlyFormattedDataIsAccepted() throws Exception {
    checkRegisterSubjectThroughRestClient(restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", \"name\": \"User\","
            + "\"fields\": ["
            + "{\"name\": \"name\", \"type\": \"string\"}"
            + "]}",
        "testSubject");

    // Any exception, whether from building the producer or from the send, is turned into a test
    // failure. send(...).get() waits until the broker either acknowledges or rejects the record.
    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(StringSerializer.class, KafkaAvroSerializer.class)
        ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", mockAvroRecord
      );
      kafkaProducer.send(message).get();
    } catch (Exception e) {
      Assert.fail("The future is supposed to succeed");
    }
  }

  @Test
  public void testGarbageValueDataIsRejected() throws Exception {
    checkRegisterSubjectThroughRestClient(restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", \"name\": \"User\","
            + "\"fields\": ["
            + "{\"name\": \"name\", \"type\": \"string\"}"
            + "]}",
        "testSubject");

    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(StringSerializer.class, GarbageKafkaAvroSerializer.class)
        ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", mockAvroRecord
      );
      // get() wraps the broker's rejection in an ExecutionException, so the catch checks
      // getCause() rather than the exception itself.
      kafkaProducer.send(message).get();
      // Assert.fail throws an AssertionError, which is an Error and not an Exception, so the catch
      // below does not swallow it and a wrongly accepted record still fails the test.
      Assert.fail("It should throw an exception here");
    } catch (Exception e) {
      Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
    }
    // Reached only after the expected rejection has been caught, so the metrics are checked after
    // a record was refused.
    checkMetricsAreRecorded();
  }

  @Test
  public void testGarbageKeyDataIsAccepted() throws Exception {
    checkRegisterSubjectThroughRestClient(restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", \"name\": \"User\","
            + "\"fields\": ["
            + "{\"name\": \"name\", \"type\": \"string\"}"
            + "]}",
        "testSubject");

    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(GarbageKafkaAvroSerializer.class, KafkaAvroSerializer.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", mockAvroRecord, mockAvroRecord
      );
      kafkaProducer.send(message).get();
    } catch (Exception e) {
      Assert.fail("The future is supposed to succeed");
    }
  }

  @Test
  public void testNonExistentSchemaDataIsRejected() throws Exception {
    checkRegisterSubjectThroughRestClient(restApp,
        "{\"namespace\": \"example.avro\", \"type\": \"record\", \"name\": \"User\","
            + "\"fields\": ["
            + "{\"name\": \"name\", \"type\": \"string\"}"
            + "]}",
        "testSubject");

    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(StringSerializer.class, ByteArraySerializer.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", messageContentWithInvalidSchemaId()
      );
      kafkaProducer.send(message).get();
      Assert.fail("It should throw an exception here");
    } catch (Exception e) {
      Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
    }
    checkMetricsAreRecorded();
  }
}
