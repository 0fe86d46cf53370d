package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Test when schema validation fails on topics that enabled it
 */
public class SchemaValidationSslFailureTest extends SchemaValidationSslTest {

  @Test
  public void testCorrectlyFormattedDataIsRejectedBecauseOfNonexistentSslConfigs() {
    // Must run before the producer is created and the send happens.
    setupHostNameVerifier();
    // We send a correctly formatted message to a topic with schema validation enabled,
    // the request should fail because of the nonexistent SSL configs
    try (KafkaProducer<Object, Object> kafkaProducer =
             createProducer(StringSerializer.class, KafkaAvroSerializer.class)) {
      // No key is given, so only the value goes through schema validation.
      ProducerRecord<Object, Object> message =
          new ProducerRecord<>("test_record_schema_validator_topic", mockAvroRecord);
      // get() blocks, so the broker's rejection surfaces here as an ExecutionException.
      kafkaProducer.send(message).get();
      // If no exception is thrown, fail
      Assertions.fail("It should throw an exception here");
    } catch (Exception e) {
      // Expect InvalidRecordException
      Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
    }

    // Runs after the rejected produce, so a rejection has happened before the metrics are checked.
    checkMetricsAreRecorded();
  }
}
