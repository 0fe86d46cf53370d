/*
 * Splits the raw `confluent.telemetry.exporter.*` settings into per-exporter maps, and builds one
 * filtered map of exporters for each EventType when the object is constructed. For every exporter,
 * settings with the type prefix (`events.` or `metrics.`) are stripped and merged with the common
 * settings. Exporters switched off for that type are left out. For metrics, unprefixed settings
 * are also accepted. After construction the object is only read: getters return the prebuilt maps,
 * and the `is*` helpers classify one exporter's settings.
 */
package io.confluent.shaded.io.confluent.telemetry.events;

import io.confluent.shaded.io.confluent.telemetry.events.exporter.ExporterConfig;
import io.confluent.telemetry.NamedConfigUtils;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;

public class EventEmitterConfig extends AbstractConfig {
  public enum EventType {
    events,
    metrics
  }

  /**
   * Filled once in the constructor with an entry for every EventType, so a lookup for any non-null
   * type finds a map, possibly empty.
   */
  private final EnumMap<EventType, Map<String, Map<String, Object>>> typedExporterConfigs =
  new EnumMap<>(EventType.class);

  public EventEmitterConfig(Map<String, ?> configs) {
    // The ConfigDef is empty, so nothing is validated here; all exporter settings are read from
    // the original values.
    super(new ConfigDef(), configs);
    Map<String, Map<String, Object>> exporterConfigs = createNamedExporterConfigMap();
    for (EventType eventType: EventType.values()) {
      typedExporterConfigs.put(eventType, createEnabledExporterConfigs(exporterConfigs, eventType));
    }
  }

  private Map<String, Map<String, Object>> createNamedExporterConfigMap() {
    // `originalsWithPrefix` strips the prefix, so `confluent.telemetry.exporter.foo.enabled`
    // arrives here as `foo.enabled`.
    Map<String, Object> configsWithoutExporterPrefix =
      originalsWithPrefix("confluent.telemetry.exporter.");
    Map<String, Map<String, Object>> exporterConfigs = new HashMap<>();
    NamedConfigUtils.parseNamedConfigs(
        exporterConfigs,
        configsWithoutExporterPrefix
    );
    return exporterConfigs;
  }

  public Map<String, Map<String, Object>> getEnabledExporterConfigs(EventType eventType) {
    // Returns the stored map itself, so changes made by a caller show up in later calls.
    return typedExporterConfigs.get(eventType);
  }

  private Map<String, Map<String, Object>> createEnabledExporterConfigs(
          Map<String, Map<String, Object>> exporterConfigs, EventType eventType) {
    Map<String, Map<String, Object>> exporterConfigsOfEventType = new HashMap<String, Map<String, Object>>();

    for (String exporterName: exporterConfigs.keySet()) {
      // events.enabled=false drops the exporter from the events map only; the metrics map
      // checks just the exporter-wide "enabled" toggle.
      if (eventType == EventType.events
          ? !isEventsExporterEnabled(exporterConfigs.get(exporterName))
          : !isExporterEnabled(exporterConfigs.get(exporterName))) {
        // A missing `enabled` or `events.enabled` counts as enabled, so an exporter is skipped
        // only when the value parses to false.
        continue;
      }
      /**
       * Here are all configs we have
       * eventType.kafka.topic.replicas = 3
       * eventType.compression.type = gzip
       * kafka.topic.replicas = 1
       * topic.replicas = 4
      */
      Map<String, Object> map = exporterConfigs.get(exporterName);
      Map<String, Object> updatedMap = new HashMap<>();
      // process type specific config overrides
      updatedMap.putAll(parseTypeSpecificConfigs(map, eventType));
      // process common config overrides, overriding type specific config
      updatedMap.putAll(parseCommonConfigs(map));

      // only metrics type will include configs without the type prefix, events does not
      if (eventType == EventType.events) {
        // An exporter with no `events.`-prefixed key never reaches the events map, even when it is
        // enabled.
        if (isEventExporter(exporterConfigs.get(exporterName))) {
          exporterConfigsOfEventType.put(exporterName, updatedMap);
        }
      } else if (eventType == EventType.metrics) {
        exporterConfigsOfEventType.put(exporterName, updatedMap);
      }
    }
    return exporterConfigsOfEventType;
  }

  private Map<String, Object> parseTypeSpecificConfigs(
      Map<String, Object> map,
      EventType eventType) {
    Map<String, Object> resMap = new HashMap<>();
    String eventTypePrefix = eventType.name() + ".";
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (entry.getKey().startsWith(eventTypePrefix)) {
        // For example, with the type `events`, the key `events.topic.replicas` becomes
        // `topic.replicas`.
        String newKey = entry.getKey().substring(eventTypePrefix.length());
        // common configs will be parsed overriding typed configs later
        if (!ExporterConfig.EXPORTER_COMMON_CONFIGS.contains(newKey)) {
          resMap.put(newKey, entry.getValue());
        }
      }
    }

    // if it is metrics, process the default configs
    if (eventType == EventType.metrics) {
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        // a key may be given either with or without the "metrics." prefix, not both
        if (!entry.getKey().startsWith(eventTypePrefix)) {
          if (!ExporterConfig.EXPORTER_COMMON_CONFIGS.contains(entry.getKey())) {
            if (resMap.containsKey(entry.getKey())) {
              // For example, `metrics.topic.replicas=3` together with `topic.replicas=4` fails
              // here, because both map to `topic.replicas`.
              throw new ConfigException(entry.getKey() + " is defined twice, one with"
                  + " \"metrics.\" prefix, one without \"metrics.\" prefix, only one should"
                  + " be defined");
            }
            resMap.put(entry.getKey(), entry.getValue());
          }
        }
      }
    }
    return resMap;
  }

  private Map<String, Object> parseCommonConfigs(Map<String, Object> map) {
    Map<String, Object> commonConfigs = new HashMap<>();

    for (Map.Entry<String, Object> entry : map.entrySet()) {
      // An exact match on a common key and a prefix match are both checked for every entry, and
      // either one copies the entry unchanged, with its prefix kept.
      if (ExporterConfig.EXPORTER_COMMON_CONFIGS.contains(entry.getKey())) {
        commonConfigs.put(entry.getKey(), entry.getValue());
      }

      for (String prefix: ExporterConfig.EXPORTER_COMMON_CONFIG_PREFIXES) {
        if (entry.getKey().startsWith(prefix)) {
          commonConfigs.put(entry.getKey(), entry.getValue());
        }
      }
    }

    return commonConfigs;
  }

  public Map<String, Map<String, Object>> getNonInternalExporterConfigs(EventType dataType) {
    Map<String, Map<String, Object>> exporterConfigsOfDataType =
    getEnabledExporterConfigs(dataType);
    // Exporter names starting with an underscore are dropped; the result is a new map, and the
    // stored one is not changed.
    return exporterConfigsOfDataType.entrySet().stream()
    .filter(entry -> !isInternalExporter(entry.getKey()))
    .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
  }

  public boolean isKafkaExporter(Map<String, Object> exporterConfig) {
    // Reads only the `type` entry; the two type checks differ just in which ExporterType they
    // compare against.
    ExporterConfig.ExporterType exporterType = ExporterConfig.parseType(exporterConfig.get("type"));
    return exporterType == ExporterConfig.ExporterType.kafka;
  }

  public boolean isHttpExporter(Map<String, Object> exporterConfig) {
    ExporterConfig.ExporterType exporterType = ExporterConfig.parseType(exporterConfig.get("type"));
    return exporterType == ExporterConfig.ExporterType.http;
  }

  public boolean isInternalExporter(String exporterName) {
    return exporterName.startsWith("_");
  }

  public boolean isEventExporter(Map<String, Object> exporterConfig) {
    if (exporterConfig == null) {
      return false;
    }

    for (String prop: exporterConfig.keySet()) {
      // Any key with the `events.` prefix counts, including `events.enabled` on its own.
      if (prop.startsWith(EventType.events.name() + ".")) {
        return true;
      }
    }

    return false;
  }

  private boolean isExporterEnabled(Map<String, Object> exporterConfig) {
    if (exporterConfig == null) {
      return false;
    }
    // BOOLEAN parsing accepts a Boolean or the strings `true` and `false`. The null check below
    // treats an absent key as enabled.
    Boolean isEnabled =
        (Boolean) ConfigDef.parseType("enabled", exporterConfig.get("enabled"), ConfigDef.Type.BOOLEAN);
    return isEnabled == null || isEnabled;
  }

  public boolean isEventsExporterEnabled(Map<String, Object> exporterConfig) {
    // The exporter-wide switch is checked first, so `enabled=false` turns events off even when
    // `events.enabled=true`.
    if (!isExporterEnabled(exporterConfig)) {
      return false;
    }

    Boolean eventEnabled =
        (Boolean)
            ConfigDef.parseType(
                "events.enabled",
                exporterConfig.get("events.enabled"),
                ConfigDef.Type.BOOLEAN);

    if (eventEnabled == null) {
      eventEnabled = true;
    }

    return eventEnabled;
  }

}
