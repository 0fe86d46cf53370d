/*
 * Builds the cipher configuration that the serializers use, picking one of two paths from a
 * settings map. If the config-provider key holds a value, that value (a Class or a class name)
 * must be an AbstractRuntimeCipherConfigProvider subclass; it is created, configured with the
 * settings and wrapped. Otherwise the cipher name, provider and key-property keys are handed to
 * CipherPropertiesConfigured. The prefixed overload does the same with the provider key under the
 * root, and the last overload takes ready values without reading any settings.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.kafka.secured.AbstractRuntimeCipherConfigProvider;
import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

/**
 * Creates a cipher configuration from settings: a runtime provider when one is named under the
 * config-provider key, else the fixed key, provider and properties.
 */
public class CipherConfigurationFactory {

    public static CipherConfiguration createConfiguration(Map<String, Object> properties, String configProviderKey,
                                                          String cipherNameKey, String providerKey, String keyPropertiesKey) {
        // A non-null value wins even when the cipher name, provider and key settings are also
        // present; the fixed-properties path is taken only when this key is absent or null.
        Object configProvider = properties.get(configProviderKey);
        return configProvider != null
                ? new CipherConfigProviderConfigured(runtimeProvider(configProviderKey, configProvider, properties))
                : new CipherPropertiesConfigured(properties, cipherNameKey, providerKey, keyPropertiesKey);
    }

    public static CipherConfiguration createConfiguration(Map<String, Object> properties, String rootKey, String configProviderKey,
                                                          String cipherNameKey, String providerKey, String keyPropertiesKey) {
        // For example, root "value.serializer" and key "config.provider" give
        // "value.serializer.config.provider"; this full key is also the one named in the
        // ConfigException if the class is rejected.
        String key = String.format("%s.%s", rootKey, configProviderKey);
        Object configProvider = properties.get(key);
        return configProvider != null
                ? new CipherConfigProviderConfigured(runtimeProvider(key, configProvider, properties))
                : new CipherPropertiesConfigured(properties, rootKey, cipherNameKey, providerKey, keyPropertiesKey);
    }

    public static CipherConfiguration createConfiguration(String cipherName, CipherProperties cipherProperties, String providerName) {
        return new CipherPropertiesConfigured(cipherName, cipherProperties, providerName);
    }

    private static AbstractRuntimeCipherConfigProvider runtimeProvider(String key, Object className, Map<String, Object> properties) {
        try {
            // A Class value is checked with asSubclass and a string is loaded by name; in both
            // cases a class outside the provider hierarchy raises ClassCastException.
            Class<? extends AbstractRuntimeCipherConfigProvider> type = className instanceof Class
                    ? ((Class<?>) className).asSubclass(AbstractRuntimeCipherConfigProvider.class)
                    : Utils.loadClass(className.toString(), AbstractRuntimeCipherConfigProvider.class);
            // The instance receives the whole settings map, not a subset stripped of the root
            // prefix.
            return ConfigurationUtils.getConfiguredInstance(type, properties);
        } catch (ClassNotFoundException | ClassCastException e) {
            // Both a missing class and a class of the wrong type become one ConfigException that
            // reports the key and the value as given.
            throw new ConfigException(key, className, "not a runtime cipher configuration provider class");
        }
    }
}
