package io.confluent.telemetry;

import io.confluent.shaded.io.confluent.telemetry.events.EventEmitterConfig;
import io.confluent.shaded.io.confluent.telemetry.events.EventEmitterConfig.EventType;
import io.confluent.telemetry.exporter.ClientConfig;
import io.confluent.telemetry.exporter.ClientConfig.ClientConfigType;
import io.confluent.telemetry.exporter.http.HttpClientConfig;
import io.confluent.telemetry.exporter.kafka.ProducerClientConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.kafka.common.config.ConfigException;

/**
 * Does a telemetry reporter's part for its two configs, on settings given as key=value arguments.
 * {@code events k=v...}: reads the exporter settings with EventEmitterConfig and lists the enabled
 * exporters of each event type with their settings. {@code client k=v... -- k=v...}: builds the named
 * client config of the type given, then reconfigures it with the settings after "--".
 */
public class TelemetryConfigExample {

    public static void main(String[] args) {
        List<String> list = Arrays.asList(args);
        int split = list.contains("--") ? list.indexOf("--") : args.length;
        Map<String, Object> settings = settings(list.subList(1, split));
        try {
            if (args[0].equals("events")) {
                EventEmitterConfig config = new EventEmitterConfig(settings);
                for (EventType type : EventType.values()) {
                    Map<String, Map<String, Object>> exporters = config.getEnabledExporterConfigs(type);
                    exporters.forEach((name, exporter) -> System.out.println(type + " exporter " + name
                        + (config.isKafkaExporter(exporter) ? " (kafka" : config.isHttpExporter(exporter) ? " (http" : " (other")
                        + (config.isInternalExporter(name) ? ", internal): " : "): ") + new TreeMap<>(exporter)));
                }
            } else {
                ClientConfig client = ClientConfig.parseType(settings.get(ClientConfig.TYPE_CONFIG)) == ClientConfigType.kafkaProducer
                    ? new ProducerClientConfig("client", settings, false) : new HttpClientConfig("client", settings, false);
                ClientConfig changed = client.reconfigure(settings(list.subList(Math.min(split + 1, args.length), args.length)));
                System.out.println(changed.getClass().getSimpleName() + " " + changed.getName() + " " + changed.getType()
                    + ": " + new TreeMap<>(changed.originals()));
            }
        } catch (ConfigException | IllegalArgumentException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }

    private static Map<String, Object> settings(List<String> pairs) {
        Map<String, Object> settings = new HashMap<>();
        pairs.forEach(pair -> settings.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)));
        return settings;
    }
}
