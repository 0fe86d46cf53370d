/*
 * Integration tests for a topic on which the broker validates both keys and values against the
 * schema registry. After setUp creates topic "test" with both checks on, each test registers a
 * subject through the REST client and sends one record, waiting for the broker's answer. A record
 * passes only when key and value are both written by KafkaAvroSerializer. Garbage in either
 * position alone, or helper-built bytes in both, must fail with InvalidRecordException as the
 * cause of the send error. Each rejection test then calls checkMetricsAreRecorded.
 */
package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.schemaregistry.CompatibilityLevel;
import io.confluent.kafka.schemaregistry.validator.GarbageKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class KeyValueValidationTest extends RecordSchemaValidatorIntegrationTestHarness {

    public KeyValueValidationTest() {
        super(1, true, CompatibilityLevel.NONE.name);
    }

    @Before
    public void setUp() throws Exception {
        // Must run before the topic is created, since the admin-client helper comes from the
        // harness.
        super.setUp();
        NewTopic testTopic = new NewTopic("test", 1, (short) 1);
        Map<String, String> topicProps = new HashMap<>();
        topicProps.put("confluent.key.schema.validation", "true");
        // With both flags on, a garbage value is rejected here, unlike in KeyValidationTest where
        // the same value is accepted.
        topicProps.put("confluent.value.schema.validation", "true");
        testTopic.configs(topicProps);
        createTopicThroughAdminClient(testTopic);
    }

    @Test
    public void testCorrectlyFormattedDataIsAccepted() throws Exception {

        checkRegisterSubjectThroughRestClient(restApp,
            "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
            "testSubject"
        );
        try (KafkaProducer<Object, Object> kafkaProducer =
            createProducer(KafkaAvroSerializer.class, KafkaAvroSerializer.class)) {
            ProducerRecord<Object, Object> message =
                new ProducerRecord("test", mockAvroRecord, mockAvroRecord);
            kafkaProducer.send(message).get();
        } catch (Exception e) {
            // Any exception, including one thrown while building the producer, fails the test.
            Assert.fail("The future is supposed to succeed");
        }
    }

    @Test
    public void testGarbageKeyDataIsRejected() throws Exception {
        checkRegisterSubjectThroughRestClient(restApp,
            "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
            "testSubject"
        );
        try (KafkaProducer<Object, Object> kafkaProducer =
                 createProducer(GarbageKafkaAvroSerializer.class, KafkaAvroSerializer.class)) {
            ProducerRecord<Object, Object> message =
                new ProducerRecord("test", mockAvroRecord, mockAvroRecord);
            kafkaProducer.send(message).get();
            // AssertionError is not an Exception, so this failure escapes the catch block below.
            Assert.fail("It should throw an exception here");
        } catch (Exception e) {
            // get() wraps the broker's rejection in an ExecutionException, hence the check on
            // getCause().
            Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
        }
        checkMetricsAreRecorded();
    }

    @Test
    public void testGarbageValueDataIsRejected() throws Exception {
        checkRegisterSubjectThroughRestClient(restApp,
            "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
            "testSubject"
        );
        try (KafkaProducer<Object, Object> kafkaProducer =
                 createProducer(KafkaAvroSerializer.class, GarbageKafkaAvroSerializer.class)) {
            ProducerRecord<Object, Object> message =
                new ProducerRecord("test", mockAvroRecord, mockAvroRecord);
            kafkaProducer.send(message).get();
            Assert.fail("It should throw an exception here");
        } catch (Exception e) {
            Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
        }
        // Called only once the rejected send has completed.
        checkMetricsAreRecorded();
    }

    @Test
    public void testNonExistentSchemaDataIsRejected() throws Exception {
        checkRegisterSubjectThroughRestClient(restApp,
            "{\"namespace\": \"example.avro\", \"type\": \"record\", "
            + "\"name\": \"User\",\"fields\": [{\"name\": \"name\", \"type\": \"string\"}]}",
            "testSubject"
        );
        try (KafkaProducer<Object, Object> kafkaProducer =
                 createProducer(ByteArraySerializer.class, ByteArraySerializer.class)) {
            ProducerRecord<Object, Object> message = new ProducerRecord("test",
                messageContentWithInvalidSchemaId(), messageContentWithInvalidSchemaId());
            kafkaProducer.send(message).get();
            Assert.fail("It should throw an exception here");
        } catch (Exception e) {
            // Any rejection that is not an InvalidRecordException, such as a connection error,
            // fails this assertion.
            Assert.assertTrue(e.getCause() instanceof InvalidRecordException);
        }
        checkMetricsAreRecorded();
    }
}
