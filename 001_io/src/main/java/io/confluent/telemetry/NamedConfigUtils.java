package io.confluent.telemetry;

import java.util.HashMap;
import java.util.Map;

public final class NamedConfigUtils {

  private NamedConfigUtils() {
  }

  /**
   * Groups keys of the form "&lt;name&gt;.&lt;key&gt;" into one map per name, keyed by the part
   * after the first dot. Keys without a dot name nothing and are left out.
   */
  public static void parseNamedConfigs(Map<String, Map<String, Object>> namedConfigs,
                                       Map<String, Object> configs) {
    for (Map.Entry<String, Object> entry : configs.entrySet()) {
      int dot = entry.getKey().indexOf('.');
      if (dot > 0) {
        namedConfigs.computeIfAbsent(entry.getKey().substring(0, dot), name -> new HashMap<>())
            .put(entry.getKey().substring(dot + 1), entry.getValue());
      }
    }
  }
}
