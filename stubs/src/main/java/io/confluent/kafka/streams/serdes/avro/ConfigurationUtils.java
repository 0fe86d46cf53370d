// Stands in for the maker's Kafka Streams Avro serde helper (not on Maven Central).
package io.confluent.kafka.streams.serdes.avro;

import java.util.HashMap;
import java.util.Map;

public final class ConfigurationUtils {

  private ConfigurationUtils() {
  }

  /** A copy of the configs with schema.reflection turned on. */
  public static Map<String, Object> withReflectionAvroEnabled(Map<String, ?> configs) {
    Map<String, Object> copy = new HashMap<>(configs);
    copy.put("schema.reflection", true);
    return copy;
  }
}
