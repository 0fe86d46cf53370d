/*
 * Tests a topic whose value validation uses RecordNameStrategy. A producer must be configured with
 * that same value subject name strategy for its record to be accepted. Producers using
 * TopicNameStrategy or TopicRecordNameStrategy must be rejected with an InvalidRecordException as
 * the cause. Each test sends one record keyed "key" with the harness's mockAvroRecord as the
 * value, and blocks on the send future.
 */
package io.confluent.kafka.schemaregistry.validator.integration.strategies;

import io.confluent.kafka.serializers.subject.RecordNameStrategy;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.TopicRecordNameStrategy;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RecordNameStrategyBrokerTest extends StrategyBrokerTest {
  @Before
  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Runs after super.setUp(). The strategy set on the topic here is the one every producer
    // strategy below is compared against.
    createTopic(RecordNameStrategy.class);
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
      // get() throws an ExecutionException that wraps the broker's error, so the catch inspects
      // getCause().
      kafkaProducer.send(message).get();
      // The AssertionError from fail is not caught by catch (Exception), so a wrongly accepted
      // record fails the test.
      Assert.fail("It should throw an exception here");
    } catch (Exception e) {
      Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
    }
  }

  @Test
  public void testProducerHasRecordNameStrategyIsAccepted() throws Exception {
    // No catch block here: any exception from building the producer or from send(...).get()
    // propagates and fails the test.
    try (
        KafkaProducer<Object, Object> kafkaProducer = createProducer(RecordNameStrategy.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", "key", mockAvroRecord
      );
      kafkaProducer.send(message).get();
    }
  }

  @Test
  public void testProducerHasTopicRecordNameStrategyIsRejected() {
    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(TopicRecordNameStrategy.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", "key", mockAvroRecord
      );
      kafkaProducer.send(message).get();
      Assert.fail("It should throw an exception here");
    } catch (Exception e) {
      Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
    }
  }
}
