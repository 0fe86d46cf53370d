package io.confluent.kafka.secured.common.configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.utils.Utils;

/**
 * Helpers shared by the configuration classes.
 */
public class ConfigurationUtils {

    /**
     * The entries under "prefix." with the prefix stripped; with no prefix, all entries.
     */
    public static Map<String, Object> withPrefix(Map<?, ?> originals, String prefix) {
        Map<String, Object> result = new HashMap<>();
        String start = StringUtils.isEmpty(prefix) ? "" : prefix + ".";
        originals.forEach((key, value) -> {
            if (key instanceof String && ((String) key).startsWith(start)) {
                result.put(((String) key).substring(start.length()), value);
            }
        });
        return result;
    }

    /**
     * A new instance of the class, configured with the given map when it is Configurable.
     */
    public static <T> T getConfiguredInstance(Class<T> type, Map<String, Object> configs) {
        T instance = Utils.newInstance(type);
        if (instance instanceof Configurable) {
            ((Configurable) instance).configure(configs);
        }
        return instance;
    }
}
