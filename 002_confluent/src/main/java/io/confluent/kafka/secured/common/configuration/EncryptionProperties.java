package io.confluent.kafka.secured.common.configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The properties of one named component: the entries whose keys start with "name." (or all of
 * them when no name is given), keys unchanged.
 */
public class EncryptionProperties extends HashMap<String, Object> {

    public EncryptionProperties(Map<String, ?> properties, String name) {
        properties.forEach((key, value) -> {
            if (StringUtils.isEmpty(name) || key.startsWith(name + ".")) {
                put(key, value);
            }
        });
    }
}
