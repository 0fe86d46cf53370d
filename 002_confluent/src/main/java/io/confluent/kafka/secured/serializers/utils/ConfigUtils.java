package io.confluent.kafka.secured.serializers.utils;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

/**
 * Helpers for the parts created from settings.
 */
public class ConfigUtils {

    /**
     * A new instance of the class named under "prefix.class", configured with all the settings
     * when it is Configurable.
     */
    public static <T> T instantiate(Class<T> type, String prefix, Map<String, ?> config) {
        String key = prefix + ".class";
        Object className = config.get(key);
        if (className == null) {
            throw new ConfigException(key, null, "Missing class");
        }
        T instance;
        try {
            instance = Utils.newInstance(className instanceof Class ? ((Class<?>) className).getName() : className.toString(), type);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new ConfigException(key, className, e.getMessage());
        }
        if (instance instanceof Configurable) {
            ((Configurable) instance).configure(config);
        }
        return instance;
    }

    /**
     * The settings under "prefix.", with the prefix stripped.
     */
    public static Map<String, ?> getChildConfig(String prefix, Map<String, ?> config) {
        return ConfigurationUtils.withPrefix(config, prefix);
    }

    /**
     * The value of the first key that is set, as a string.
     */
    public static String getValue(Map<String, Object> properties, String... keys) {
        for (String key : keys) {
            Object value = properties.get(key);
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }
}
