/*
 * Builds an Encryption from an explicit CipherProvider, from configuration properties, or from
 * both. build() takes the registry from the base builder, or creates one from the properties. When
 * properties exist and no provider was set, it creates a provider through
 * AbstractBuilder.getInstanceFromProperties under a prefix that defaults to "encryption", then
 * makes that provider the registry default. It returns null when neither a provider nor a builder
 * from the properties is available.
 */
package io.confluent.kafka.secured.common.encryption;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptionBuilder extends AbstractBuilder<CipherProvider, CipherProviderRegistry> {
    private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionBuilder.class);

    private CipherProvider provider;

    private EncryptionBuilder() {

    }

    public static EncryptionBuilder newBuilder() {
        return new EncryptionBuilder();
    }

    /**
     * The return type is the base builder, so calls chained after this one only see
     * AbstractBuilder methods. A provider set here takes priority over one built from properties.
     */
    public AbstractBuilder<CipherProvider, CipherProviderRegistry> withCipherProvider(final CipherProvider provider) {
        this.provider = provider;
        return this;
    }

    @Override
    public Encryption build() {
        CipherProviderRegistry cipherProviderRegistry = getProviderRegistry();

        // When the base builder supplies no registry, one is created from getProperties(), even
        // when that value is null.
        if (cipherProviderRegistry == null) {
            cipherProviderRegistry = new CipherProviderRegistry(getProperties());
        }

        // When properties are present, the chosen provider, whether set explicitly or built from
        // properties, becomes the registry's default.
        if (getProperties() != null) {
            String prefix = getPrefix();
            if (StringUtils.isEmpty(prefix)) {
                prefix = "encryption";
            }

            if (cipherProviderRegistry == null) {
                cipherProviderRegistry = new CipherProviderRegistry(getProperties());
            }

            if (provider == null) {
                // Both patterns take the prefix, so with the default prefix they read
                // encryption.provider.name and encryption.provider.class.
                final AbstractBuilder<CipherProvider, CipherProviderRegistry> builder = AbstractBuilder.getInstanceFromProperties("%s.provider.name", "%s.provider.class", prefix, getProperties(), cipherProviderRegistry);

                // No provider could be set up from the properties, so build returns null instead
                // of an Encryption.
                if (builder == null) {
                    return null;
                }

                provider = (CipherProvider) builder.build();
            }
            cipherProviderRegistry.setDefaultProvider(provider);
        } else if (provider == null) {
            LOGGER.error("No cipher provider or properties.");
            return null;
        }

        return new Encryption(provider, cipherProviderRegistry);
    }
}
