/*
 * Checks that reconfiguring a producer client config returns a new config of the same class and
 * name with the merged settings, leaves the original unchanged and rejects a change of type.
 */
package io.confluent.telemetry.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.telemetry.exporter.kafka.ProducerClientConfig;

import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.Test;

public class ClientConfigTest {

    @Test
    public void reconfigureKeepsNameAndType() {
        ClientConfig config = new ProducerClientConfig("p1", Map.of("type", "kafkaProducer", "acks", "1"), false);

        // reconfigure returns a new object; the assertions below show that config keeps acks 1.
        ClientConfig changed = config.reconfigure(Map.of("acks", "all"));

        assertInstanceOf(ProducerClientConfig.class, changed);
        assertEquals("p1", changed.getName());
        assertEquals("all", changed.originals().get("acks"));
        assertEquals("1", config.originals().get("acks"));
        // Switching to another client type throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> config.reconfigure(Map.of("type", "httpTelemetryClient")));
        // KafkaProducer differs from kafkaProducer only in case, and fails config validation with
        // ConfigException.
        assertThrows(ConfigException.class, () -> config.reconfigure(Map.of("type", "KafkaProducer")));
    }
}
