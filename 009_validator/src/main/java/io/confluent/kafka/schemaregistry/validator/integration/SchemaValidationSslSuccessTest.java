/*
 * Sends one Avro record to topic "test" through a producer given client SSL settings, and fails
 * the test if the send does not complete successfully.
 */
package io.confluent.kafka.schemaregistry.validator.integration;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Properties;

import junit.framework.TestCase;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.Test;

public class SchemaValidationSslSuccessTest extends SchemaValidationSslTest {

    @Override
    public void injectProperties(Properties props) {
        super.injectProperties(props);
        // Added after the parent's properties, so on any shared key the client SSL value wins.
        props.putAll(clientSslConfigs);
    }

    @Test
    public void testCorrectlyFormattedDataIsAccepted() {
        setupHostNameVerifier();
        try (KafkaProducer<Object, Object> kafkaProducer = createProducer(StringSerializer.class, KafkaAvroSerializer.class)) {
            ProducerRecord<Object, Object> message = new ProducerRecord<>("test", mockAvroRecord);
            // Blocking on the future turns a rejected or failed send into an exception caught
            // below.
            kafkaProducer.send(message).get();
        } catch (Exception e) {
            e.printStackTrace();
            TestCase.fail("The future is supposed to succeed");
        }
    }
}
