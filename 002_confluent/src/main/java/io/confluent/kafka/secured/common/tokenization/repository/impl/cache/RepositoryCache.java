package io.confluent.kafka.secured.common.tokenization.repository.impl.cache;

/**
 * A cache of strings in front of a token repository.
 */
public interface RepositoryCache {

    /**
     * The cached value, or null.
     */
    String get(String key);

    void put(String key, String value);
}
