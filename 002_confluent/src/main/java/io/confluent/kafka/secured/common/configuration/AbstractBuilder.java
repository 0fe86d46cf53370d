package io.confluent.kafka.secured.common.configuration;

import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.utils.Utils;

/**
 * Base of every builder configured from properties under a prefix, with a registry of providers
 * shared by the builders it creates.
 */
public abstract class AbstractBuilder<P, R> {

    private Map<String, ?> properties;
    private String prefix;
    private R providerRegistry;

    public AbstractBuilder<P, R> withProperties(Map<String, ?> properties) {
        this.properties = properties;
        return this;
    }

    public AbstractBuilder<P, R> withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }

    public Map<String, ?> getProperties() {
        return properties;
    }

    public String getPrefix() {
        return prefix;
    }

    public R getProviderRegistry() {
        return providerRegistry;
    }

    public abstract <T> T build();

    /**
     * Creates the builder whose class is named under classKeyFormat, with the alias named under
     * aliasKeyFormat as its prefix (both formats filled with prefix), or null when no class is
     * named.
     */
    public static AbstractBuilder<CipherProvider, CipherProviderRegistry> getInstanceFromProperties(
            String aliasKeyFormat, String classKeyFormat, String prefix, Map<String, ?> properties,
            CipherProviderRegistry registry) {
        if (properties == null) {
            return null;
        }
        Object className = properties.get(String.format(classKeyFormat, prefix));
        if (className == null || StringUtils.isEmpty(className.toString())) {
            return null;
        }
        AbstractBuilder<CipherProvider, CipherProviderRegistry> builder;
        try {
            builder = Utils.newInstance(className instanceof Class ? ((Class<?>) className).getName() : className.toString(),
                    AbstractBuilder.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(String.format("Builder class '%s' not found.", className), e);
        }
        Object alias = properties.get(String.format(aliasKeyFormat, prefix));
        builder.properties = properties;
        builder.prefix = alias == null ? null : alias.toString();
        builder.providerRegistry = registry;
        return builder;
    }
}
