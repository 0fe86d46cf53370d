package io.confluent.kafka.secured.common.encryption.cipher.handlers;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.config.AbstractConfig;

/**
 * Properties of a cipher handler, such as "iv" or "transformation", written as comma separated
 * name=value pairs.
 */
public class CipherProperties extends HashMap<String, String> {

    public CipherProperties() {
    }

    /**
     * A null or empty text gives no properties.
     */
    public CipherProperties(String properties) {
        if (StringUtils.isNotBlank(properties)) {
            for (String pair : properties.split(",")) {
                String[] nameAndValue = pair.split("=", 2);
                if (nameAndValue.length != 2) {
                    throw new IllegalArgumentException(String.format("Cipher property '%s' is not name=value.", pair));
                }
                put(nameAndValue[0].trim(), nameAndValue[1].trim());
            }
        }
    }

    public CipherProperties(AbstractConfig config, String key) {
        this(config.getString(key));
    }
}
