// Stands in for the broker fork's ConfluentConfigs, which no Apache Kafka release has: the client types
// that name a broker's internal clients, and the listeners that serve tenants.
package org.apache.kafka.common.config.internals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfluentConfigs {
  public static final String MULTITENANT_LISTENER_NAMES_CONFIG = "confluent.multitenant.listener.names";

  public enum ClientType {
    PRODUCER,
    CONSUMER,
    ADMIN
  }

  /**
   * The listener names in {@value #MULTITENANT_LISTENER_NAMES_CONFIG} (a list, or a comma-separated
   * string), or {@code defaultNames} when it is unset; no names when both are missing.
   */
  public static List<String> multitenantListenerNames(Map<String, ?> configs, List<String> defaultNames) {
    Object value = configs.get(MULTITENANT_LISTENER_NAMES_CONFIG);
    if (value == null) {
      return defaultNames != null ? defaultNames : List.of();
    }
    List<String> names = new ArrayList<>();
    for (Object name : value instanceof List ? (List<?>) value : List.of(value.toString().split(","))) {
      if (!name.toString().isBlank()) {
        names.add(name.toString().trim());
      }
    }
    return names;
  }
}
