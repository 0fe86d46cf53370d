/*
 * Feeds exporter settings named confluent.telemetry.exporter.<exporter>.<key> to
 * EventEmitterConfig and checks the per-event-type views it builds. The events and metrics views
 * each rename their own topic key to topic, differ in which other keys they keep, and leave out
 * disabled exporters. A key given both with and without the metrics prefix fails at construction.
 */
package io.confluent.shaded.io.confluent.telemetry.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.shaded.io.confluent.telemetry.events.EventEmitterConfig.EventType;

import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.Test;

public class EventEmitterConfigTest {
    /**
     * Prefix of every exporter key; the segment after it names the exporter.
     */
    private static final String P = "confluent.telemetry.exporter.";

    @Test
    public void splitsExporterSettingsPerEventType() {
        // Three exporters: audit uses kafka, _internal uses http, and off is disabled.
        EventEmitterConfig config = new EventEmitterConfig(Map.of(
            P + "audit.type", "kafka",
            P + "audit.producer.bootstrap.servers", "127.0.0.1:9092",
            P + "audit.events.topic", "events-topic",
            P + "audit.metrics.topic", "metrics-topic",
            P + "audit.compression", "gzip",
            P + "_internal.type", "http",
            P + "_internal.client.url", "http://127.0.0.1:8080",
            P + "off.type", "kafka",
            P + "off.enabled", "false"));

        // The events view holds only audit, with events.topic renamed to topic and both
        // compression and metrics.topic dropped.
        Map<String, Map<String, Object>> events = config.getEnabledExporterConfigs(EventType.events);
        assertEquals(Map.of("audit", Map.of("type", "kafka", "producer.bootstrap.servers", "127.0.0.1:9092",
            "topic", "events-topic")), events);
        assertTrue(config.isKafkaExporter(events.get("audit")));

        // The metrics view renames metrics.topic to topic and keeps compression and events.topic
        // unchanged.
        Map<String, Map<String, Object>> metrics = config.getEnabledExporterConfigs(EventType.metrics);
        assertEquals(Map.of("type", "kafka", "producer.bootstrap.servers", "127.0.0.1:9092",
            "topic", "metrics-topic", "compression", "gzip", "events.topic", "events-topic"), metrics.get("audit"));
        assertTrue(config.isHttpExporter(metrics.get("_internal")));
        // _internal appears in the metrics view but not in the events view; the disabled exporter
        // appears in neither.
        assertEquals(Set.of("audit", "_internal"), metrics.keySet());
        // The non-internal view drops _internal.
        assertEquals(Set.of("audit"), config.getNonInternalExporterConfigs(EventType.metrics).keySet());
    }

    @Test
    public void rejectsMetricsKeyGivenWithAndWithoutPrefix() {
        // m.metrics.topic and m.topic both map to the metrics topic key, so giving both throws
        // ConfigException.
        assertThrows(ConfigException.class, () -> new EventEmitterConfig(Map.of(
            P + "m.type", "kafka", P + "m.metrics.topic", "a", P + "m.topic", "b")));
    }
}
