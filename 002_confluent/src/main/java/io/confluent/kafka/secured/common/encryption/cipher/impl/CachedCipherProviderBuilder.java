/*
 * Builder for CachedCipherProvider whose cache size and expiry come from configuration when
 * properties are given, and otherwise from withExpiry and withMaxSize.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;

import org.apache.kafka.common.config.AbstractConfig;

public class CachedCipherProviderBuilder extends AbstractNestedCipherProviderBuilder {

    private int expiry;
    private int maxSize;

    public CachedCipherProviderBuilder withExpiry(int expiry) {
        this.expiry = expiry;
        return this;
    }

    public CachedCipherProviderBuilder withMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    @Override
    protected AbstractConfig getConfiguration(EncryptionProperties properties) {
        return new CachedCipherProviderCfg( properties, getPrefix() );
    }

    @Override
    protected void setup(AbstractConfig configuration) {

        // Called only when properties are present, so it overwrites values set through withExpiry
        // and withMaxSize; fields never set stay 0.
        this.expiry = configuration.getInt(CachedCipherProviderCfg.EXPIRY);
        this.maxSize = configuration.getInt(CachedCipherProviderCfg.MAXSIZE );
    }

    @Override
    protected CipherProvider getCipherProvider() {

        // The prefix doubles as the provider name, and the nested provider must already have been
        // built by AbstractNestedCipherProviderBuilder.build.
        return new CachedCipherProvider(getPrefix(),
                expiry,
                maxSize,
                getNestedCipherProvider()
        );

    }

}
