/*
 * Builds CachedRepository instances through the template in AbstractTokenRepositoryBuilder. When
 * properties are set, build parses CachedRepositoryCfg under the prefix, and setup overwrites any
 * expiry and maxSize given through withExpiry and withMaxSize. Without properties the fluent
 * values are used and the nested repository stays null.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Builder that creates {@link CachedRepository} instances.
 * 
 */
public class CachedRepositoryBuilder extends AbstractTokenRepositoryBuilder {

    private int expiry;
    private int maxSize;
    
    public CachedRepositoryBuilder withExpiry(int expiry) {
        this.expiry = expiry;
        return this;
    }
    
    public CachedRepositoryBuilder withMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    @Override
    protected AbstractConfig getConfiguration(EncryptionProperties properties) {
        return new CachedRepositoryCfg(properties, getPrefix());
    }

    @Override
    protected void setup(AbstractConfig config) {
        // Absent keys fall back to the config defaults of 3600 and 1000 defined in
        // CachedRepositoryCfg.
        this.expiry = config.getInt(CachedRepositoryCfg.EXPIRY);
        this.maxSize = config.getInt(CachedRepositoryCfg.MAXSIZE);
    }

    @Override
    protected TokenRepository getInstance() {
        // The prefix doubles as the repository name.
        return new CachedRepository(getPrefix(), expiry, maxSize, getNestedTokenRepository());
    }

    public static CachedRepositoryBuilder newBuilder() {
        return new CachedRepositoryBuilder();
    }

}
