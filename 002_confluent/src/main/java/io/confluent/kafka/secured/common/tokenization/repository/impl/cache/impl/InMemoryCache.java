/*
 * Keeps entries in memory, bounded by a maximum size and dropped a fixed time after being written.
 * get returns null once an entry is absent or expired.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl.cache.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.confluent.kafka.secured.common.tokenization.repository.impl.cache.RepositoryCache;

import java.util.concurrent.TimeUnit;

/**
 * Cache in memory; entries expire the given number of seconds after they were written.
 */
public class InMemoryCache implements RepositoryCache {

    private final Cache<String, String> cache;

    public InMemoryCache(int expirySeconds, int maxSize) {
        // Expiry counts from the last write, so reads do not extend it; Guava rejects negative
        // arguments with IllegalArgumentException.
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(expirySeconds, TimeUnit.SECONDS)
                .maximumSize(maxSize)
                .build();
    }

    @Override
    public String get(String key) {
        return cache.getIfPresent(key);
    }

    @Override
    public void put(String key, String value) {
        cache.put(key, value);
    }
}
