/*
 * Puts a cache in front of a nested token repository and keeps both directions in one cache. The
 * "t:" and "v:" prefixes keep a token and a value with equal text apart. A put fills both entries,
 * and each read asks the nested repository only on a miss.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl.cache;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;
import io.confluent.kafka.secured.common.tokenization.repository.impl.AbstractTokenRepositoryContainer;

import java.util.function.Supplier;

/**
 * Repository that answers from a cache and asks the nested repository only on a miss.
 */
public class GenericCacheRepository extends AbstractTokenRepositoryContainer {

    private static final String TOKEN = "t:";
    private static final String VALUE = "v:";

    private final RepositoryCache cache;

    public GenericCacheRepository(RepositoryCache cache, String repositoryName, TokenRepository nestedRepository) {
        super(repositoryName, nestedRepository);
        this.cache = cache;
    }

    @Override
    protected String doPutTokenValuePair(String token, String value) {
        // The token stored by the nested repository may differ from the one passed in, so the
        // cache keys on the stored one.
        String stored = super.doPutTokenValuePair(token, value);
        cache.put(TOKEN + stored, value);
        // Storing value "x" as token "t1" caches "t:t1" → "x" and "v:x" → "t1".
        cache.put(VALUE + value, stored);
        return stored;
    }

    @Override
    protected String doGetValueForToken(String token) {
        return cached(TOKEN + token, () -> super.doGetValueForToken(token));
    }

    @Override
    protected String doGetTokenForValue(String value) {
        return cached(VALUE + value, () -> super.doGetTokenForValue(value));
    }

    private String cached(String key, Supplier<String> loader) {
        String result = cache.get(key);
        if (result == null) {
            result = loader.get();
            // Null results are not cached, so each miss for an unknown key reaches the nested
            // repository again.
            if (result != null) {
                cache.put(key, result);
            }
        }
        return result;
    }
}
