/*
 * Builds a PropertiesCipherProvider from properties under the builder's prefix. It parses them
 * with PropertiesCipherProviderCfg, keeps the parsed ciphers in setup, and names the provider
 * after that same prefix.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;

import java.util.List;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Builds a {@link PropertiesCipherProvider} holding the keys listed under
 * "&lt;name&gt;.provider.keys".
 */
public class PropertiesCipherProviderBuilder extends AbstractCipherProviderBuilder {

    /**
     * Stays empty until setup runs, so a provider created before then holds no keys.
     */
    private List<Cipher> ciphers = List.of();

    @Override
    protected AbstractConfig getConfiguration(EncryptionProperties properties) {
        return new PropertiesCipherProviderCfg(properties, getPrefix());
    }

    @Override
    protected void setup(AbstractConfig configuration) {
        this.ciphers = ((PropertiesCipherProviderCfg) configuration).getCiphers();
    }

    @Override
    protected CipherProvider getCipherProvider() {
        return new PropertiesCipherProvider(getPrefix(), getDefaultCipherName(), getDefaultCipherProperties(), ciphers);
    }
}
