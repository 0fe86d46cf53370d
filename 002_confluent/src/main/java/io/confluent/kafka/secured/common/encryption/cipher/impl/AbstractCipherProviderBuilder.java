package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * This object operates as a factory for CipherProviders based on key-values pairs combined with
 * class name of the builder.
 *
 */
public abstract class AbstractCipherProviderBuilder extends AbstractBuilder<CipherProvider, CipherProviderRegistry> {

    private String defaultCipherName;

    private CipherProperties defaultCipherProperties;

    public String getDefaultCipherName() {
        return defaultCipherName;
    }

    public CipherProperties getDefaultCipherProperties() {
        return this.defaultCipherProperties;
    }

    /**
     * Sets name for the default cipher.
     *
     * @param defaultCipherName name of the default cipher.
     *
     * @return this builder
     */
    public AbstractBuilder<CipherProvider, CipherProviderRegistry> withDefaultCipherName(String defaultCipherName) {
        this.defaultCipherName = defaultCipherName;
        return this;
    }

    /**
     * Sets properties for the default cipher.
     *
     * @param defaultCipherProperties the default cipher properties.
     *
     * @return this builder
     */
    public AbstractBuilder<CipherProvider, CipherProviderRegistry> withDefaultCipherProperties( CipherProperties defaultCipherProperties ) {
        this.defaultCipherProperties = defaultCipherProperties;
        return this;
    }

    /**
     * Builds a CipherProvider and registers it.
     *
     * @return built CipherProvider
     */
    public CipherProvider build() {
        // Get the registry of providers
        CipherProviderRegistry cipherProviderRegistry = getProviderRegistry();
        if (cipherProviderRegistry == null) {
            cipherProviderRegistry = new CipherProviderRegistry(getProperties());
        }
        if (getProperties() != null) {
            // use configurations if available
            Objects.requireNonNull( getPrefix() );
            EncryptionProperties properties = new EncryptionProperties(getProperties(), getPrefix());

            // Parse and set build attributes
            AbstractConfig cfg = getConfiguration(properties);
            Objects.requireNonNull( cfg );

            defaultCipherName = cfg.getString( "provider.default.key" );
            defaultCipherProperties = new CipherProperties( cfg, "provider.default.key.properties" );

            setup( cfg );

        }

        CipherProvider provider = getCipherProvider();
        cipherProviderRegistry.put( provider );

        return provider;
    }

    protected abstract AbstractConfig getConfiguration(EncryptionProperties properties);

    protected abstract void setup( AbstractConfig configuration );

    protected abstract CipherProvider getCipherProvider();

    public static AbstractBuilder<CipherProvider, CipherProviderRegistry> getCipherProvider(
            String aliasCfgKey,
            String classCfgKey,
            Map<String, ?> properties,
            String name,
            CipherProviderRegistry registeredProviders ) {
        return getInstanceFromProperties(aliasCfgKey, classCfgKey, name, properties, registeredProviders );
    }
}
