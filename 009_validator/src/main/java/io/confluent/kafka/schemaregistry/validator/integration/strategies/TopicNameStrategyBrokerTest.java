/*
 * Tests a topic whose value validation uses TopicNameStrategy. Only a producer configured with
 * TopicNameStrategy as its value subject name strategy may write. Producers using
 * RecordNameStrategy or TopicRecordNameStrategy must be rejected with an InvalidRecordException as
 * the cause. Each test sends one record keyed "key" with the harness's mockAvroRecord as the
 * value, and blocks on the send future until the broker answers.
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

public class TopicNameStrategyBrokerTest extends StrategyBrokerTest {
  @Before
  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Must follow super.setUp(). The topic's configured strategy decides which producer strategy
    // is accepted in the tests below.
    createTopic(TopicNameStrategy.class);
  }

  @Test
  public void testProducerHasTopicNameStrategyIsAccepted() throws Exception {
    // Without a catch, any send failure propagates out of the test method and fails it.
    try (
        KafkaProducer<Object, Object> kafkaProducer = createProducer(TopicNameStrategy.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", "key", mockAvroRecord
      );
      kafkaProducer.send(message).get();
    }
  }

  @Test
  public void testProducerHasRecordNameStrategyIsRejected() {
    try (
        KafkaProducer<Object, Object> kafkaProducer =
            createProducer(RecordNameStrategy.class)
    ) {
      ProducerRecord<Object, Object> message = new ProducerRecord<>(
          "test", "key", mockAvroRecord
      );
      // A broker rejection arrives wrapped in an ExecutionException from get(), which is why the
      // catch checks getCause().
      kafkaProducer.send(message).get();
      // AssertionError is an Error, so catch (Exception) does not swallow it and a wrongly
      // accepted record still fails.
      Assert.fail("It should throw an exception here");
    } catch (Exception e) {
      Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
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
