/*
 * Tests a topic whose value validation uses TopicRecordNameStrategy. Only a producer configured
 * with that same strategy may write. Producers using TopicNameStrategy or RecordNameStrategy must
 * be rejected with an InvalidRecordException as the cause. This class uses JUnit Jupiter's
 * BeforeEach, Test and Assertions. Each test sends one record keyed "key" with mockAvroRecord as
 * the value and blocks on the send future.
 */
package io.confluent.kafka.schemaregistry.validator.integration.strategies;

import io.confluent.kafka.serializers.subject.RecordNameStrategy;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TopicRecordNameStrategyBrokerTest extends StrategyBrokerTest {
    @BeforeEach
    @Override
    public void setUp() throws Exception {
      super.setUp();
      // The harness setup runs first, then the topic is created with TopicRecordNameStrategy as
      // its value subject name strategy.
      createTopic(TopicRecordNameStrategy.class);
    }

    @Test
    public void testProducerHasTopicNameStrategyIsRejected() {
      try (
          KafkaProducer<Object, Object> kafkaProducer =
              createProducer(TopicNameStrategy.class)
      ) {
        ProducerRecord<Object, Object> message = new ProducerRecord<>(
            "test", "key", mockAvroRecord
        );
        // get() turns the broker's rejection into an ExecutionException whose cause is what the
        // catch checks.
        kafkaProducer.send(message).get();
        // Assertions.fail throws an AssertionFailedError, an Error rather than an Exception, so it
        // escapes the catch below and fails the test.
        Assertions.fail("It should throw an exception here");
      } catch (Exception e) {
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }
    }

    @Test
    public void testProducerHasRecordNameStrategyIsRejected() {
      try (
          KafkaProducer<Object, Object> kafkaProducer = createProducer(RecordNameStrategy.class)
      ) {
        ProducerRecord<Object, Object> message = new ProducerRecord<>(
            "test", "key", mockAvroRecord
        );
        kafkaProducer.send(message).get();
        Assertions.fail("It should throw an exception here");
      } catch (Exception e) {
        Assertions.assertTrue(e.getCause() instanceof InvalidRecordException);
      }
    }

    @Test
    public void testProducerHasTopicRecordNameStrategyIsAccepted() throws Exception {
      // A matching strategy is expected to succeed. With no catch block, any exception escapes and
      // fails the test.
      try (
          KafkaProducer<Object, Object> kafkaProducer = createProducer(TopicRecordNameStrategy.class)
      ) {
        ProducerRecord<Object, Object> message = new ProducerRecord<>(
            "test", "key", mockAvroRecord
        );
        kafkaProducer.send(message).get();
      }
    }
}
