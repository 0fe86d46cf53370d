package io.confluent.kafka.secured;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.utils.Utils;

/**
 * Does a producing client's part for the secured serializers, which Apache Kafka's console
 * producer can't load (it keeps byte-array serializers): sends each line of standard input as a
 * record value, with the client settings, serializers and their settings of a properties file.
 * Usage: SecuredProducerExample PROPERTIES_FILE TOPIC
 */
public class SecuredProducerExample {

    public static void main(String[] args) throws Exception {
        try (KafkaProducer<Object, String> producer = new KafkaProducer<>(Utils.loadProps(args[0]));
             BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                producer.send(new ProducerRecord<>(args[1], line)).get();
            }
        }
    }
}
