package io.confluent.shaded.io.confluent.telemetry.events.exporter;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.kafka.common.config.ConfigException;

/**
 * Names shared by every event exporter's settings: its type, and the keys and key prefixes that
 * apply to all event types of one exporter alike.
 */
public final class ExporterConfig {

  public enum ExporterType {
    kafka,
    http
  }

  public static final String TYPE_CONFIG = "type";
  public static final String ENABLED_CONFIG = "enabled";

  /** Keys that hold for the exporter as a whole rather than for one event type. */
  public static final Set<String> EXPORTER_COMMON_CONFIGS = Set.of(TYPE_CONFIG, ENABLED_CONFIG);

  /** Prefixes of the client settings (Kafka producer, HTTP client) that every event type shares. */
  public static final List<String> EXPORTER_COMMON_CONFIG_PREFIXES = List.of("producer.", "client.");

  private ExporterConfig() {
  }

  public static ExporterType parseType(Object value) {
    if (value == null || value.toString().isEmpty()) {
      throw new ConfigException("'" + TYPE_CONFIG + "' is a required config");
    }
    try {
      return ExporterType.valueOf(value.toString());
    } catch (IllegalArgumentException e) {
      throw new ConfigException("'" + TYPE_CONFIG + "' must be one of: "
          + Arrays.asList(ExporterType.values()) + " however we found '" + value + "'");
    }
  }
}
