/*
 * Builds InMemoryRepository instances named by the prefix. It has no settings, so getConfiguration
 * returns null and setup does nothing.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Builder that creates {@link InMemoryRepository} instances.
 * 
 */
public class InMemoryRepositoryBuilder extends AbstractTokenRepositoryBuilder {

    /**
     * Null is passed straight to setup, which ignores it.
     */
    @Override
    protected AbstractConfig getConfiguration(EncryptionProperties properties) {
        return null;
    }

    @Override
    protected void setup(AbstractConfig configuration) {
    }

    @Override
    protected TokenRepository getInstance() {
        // A nested repository resolved by the parent builder is not passed to this instance.
        return new InMemoryRepository(getPrefix());
    }

    public static InMemoryRepositoryBuilder newBuilder() {
        return new InMemoryRepositoryBuilder();
    }

}
