/*
 * Holds a cipher name, provider name and cipher properties that are fixed at construction, read
 * either from a configuration map or passed in directly. The getters ignore the execution context
 * and always return the same values. An instance counts as valid only when a cipher name was
 * found.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CipherPropertiesConfigured implements CipherConfiguration {

    private String cipherName;
    private String providerName;
    private CipherProperties cipherProperties;

    @Override
    public boolean isValid() {
        // isNotEmpty rejects both null and zero-length names, so a missing cipher-name key makes
        // the configuration invalid; the provider name and properties are not checked.
        return StringUtils.isNotEmpty(this.cipherName);
    }

    @Override
    public String getCipherName(SerializationExecutionContext executionContext) {
        return this.cipherName;
    }

    @Override
    public CipherProperties getCipherProperties(SerializationExecutionContext executionContext) {
        return this.cipherProperties;
    }

    @Override
    public String getProviderName(SerializationExecutionContext executionContext) {
        return this.providerName;
    }

    public CipherPropertiesConfigured(Map<String, Object> properties, String rootKey, String cipherNameKey, String profileKey, String keyPropertiesKey){
        // Keys join the root and subkey with a dot, so rootKey "cipher" and cipherNameKey "name"
        // read "cipher.name". A value that is not a String fails the cast with ClassCastException.
        this.cipherName = (String)properties.get(String.format("%s.%s", rootKey, cipherNameKey));
        this.providerName = (String)properties.get(String.format("%s.%s", rootKey, profileKey));

        // Map.get gives null when the key is absent, and that null is handed to CipherProperties
        // unchanged.
        String keyProps = (String)properties.get(String.format("%s.%s", rootKey, keyPropertiesKey));
        this.cipherProperties = new CipherProperties(keyProps);
    }

    public CipherPropertiesConfigured(Map<String, Object> properties, String cipherNameKey, String profileKey, String keyPropertiesKey){
        // Same lookup as the prefixed constructor, but each key is used as the full entry name
        // with no root added.
        this.cipherName = (String)properties.get(cipherNameKey);
        this.providerName = (String)properties.get(profileKey);
        String keyProps = (String)properties.get(keyPropertiesKey);
        this.cipherProperties = new CipherProperties(keyProps);
    }

    public CipherPropertiesConfigured(String cipherName, CipherProperties cipherProperties, String providerName) {
        this.cipherName = cipherName;
        this.cipherProperties = cipherProperties;
        this.providerName = providerName;
    }
}
