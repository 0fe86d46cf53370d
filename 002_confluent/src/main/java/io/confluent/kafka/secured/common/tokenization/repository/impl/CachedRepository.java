/*
 * Cache-backed repository that builds an InMemoryCache from the expiry and maximum size, then
 * hands it, together with the name and nested repository, to GenericCacheRepository.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;
import io.confluent.kafka.secured.common.tokenization.repository.impl.cache.GenericCacheRepository;
import io.confluent.kafka.secured.common.tokenization.repository.impl.cache.impl.InMemoryCache;

public class CachedRepository extends GenericCacheRepository {

    public CachedRepository(String repositoryName, int expiry, int maxSize, TokenRepository nestedRepository) {
        super( new InMemoryCache(expiry, maxSize), repositoryName, nestedRepository);
    }
    
}
