/*
 * Caches ciphers and their handlers in front of a nested provider. A Guava cache keyed by cipher
 * name holds a HandlerCache per cipher, pairing it with handlers keyed by properties; entries are
 * evicted beyond maxSize or expiry seconds after being written, and their handlers go with them.
 * getCipher fills an entry from the nested provider, doGetHandler fills one from the given cipher,
 * and pushCipher stores through the nested provider before replacing the entry. The public methods
 * that touch the cache are synchronized on the provider.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedCipherProvider extends AbstractNestedCipherProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger( CachedCipherProvider.class );

    private Cache<String, HandlerCache> cache;

    private static class HandlerCache {
        private final Map<String, CipherHandler> handlers = new HashMap<>();
        private final Cipher cipher;

        public Cipher getCipher() {
            return cipher;
        }

        public HandlerCache(Cipher cipher) {
            this.cipher = cipher;
        }

        public synchronized CipherHandler getHandler(CipherProperties cipherProperties, Supplier<CipherHandler> supplier) {
            // The key joins the cipher name and the properties' hashCode; for example name "k1"
            // with hashCode 42 gives "k142". cipherProperties must not be null.
            String cacheKey = this.cipher.getName() + cipherProperties.hashCode();
            if( !handlers.containsKey( cacheKey )) {
                // The supplier runs only on a miss, so each key builds its handler once while this
                // HandlerCache lives; if it throws, the exception propagates and nothing is
                // stored.
                handlers.put( cacheKey, supplier.get());
            }
            return handlers.get( cacheKey );
        }
    }

    public CachedCipherProvider(String providerName, int expiry, int maxSize, CipherProvider nestedProvider) {
        super(providerName, nestedProvider );

        cache = CacheBuilder
                .newBuilder()
                .maximumSize(maxSize)
                .expireAfterWrite(expiry, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public Cipher getDefaultCipher() {
        // Goes through this class's cached getCipher rather than the nested default cipher, so the
        // default key is cached like any other.
        return getCipher( getDefaultCipherName() );
    }
    @Override
    public CipherHandler getDefaultHandler() throws NullPointerException {
        // Uses the inherited getHandler so the default handler is cached too, instead of taking
        // the nested provider's default handler.
        return getHandler( getDefaultCipher(), getDefaultCipherProperties() );
    }

    @Override
    public synchronized Cipher getCipher(String cipherName) throws KeyNotFoundException {

        try {
            LOGGER.debug("Getting cached cipher '{}'.", cipherName );
            return cache
                    .get(cipherName,() -> loadCipher(cipherName))
                    .getCipher();
        }
        catch( ExecutionException e ) {
            LOGGER.error(e.toString());
            throw new RuntimeException( e );
        }
        catch( UncheckedExecutionException e ) {
            LOGGER.error(e.toString());
            // loadCipher wraps every failure in a RuntimeException and Guava wraps that again, so
            // a missing key sits two causes deep and is rethrown as itself.
            if( e.getCause() != null && e.getCause().getCause() instanceof KeyNotFoundException ) {
                throw (KeyNotFoundException) e.getCause().getCause();
            }
            throw e;
        }
    }

    @Override
    public synchronized void pushCipher(Cipher cipher) {
        // The nested provider is updated first, so if it throws, the cache keeps its old entry; on
        // success, any cached handlers for that name are dropped.
        super.pushCipher( cipher );
        cache.put(cipher.getName(), new HandlerCache( cipher ));
    }

    @Override
    protected synchronized CipherHandler doGetHandler(Cipher cipher, CipherProperties cipherProperties) {
        try {
            LOGGER.debug("Getting handler for cipher '{}'.", cipher.getName());
            // A cipher not yet cached is stored as given, without asking the nested provider; the
            // handler supplier runs outside Guava's loader, so its RuntimeException reaches the
            // caller unwrapped.
            return cache.get(cipher.getName(), () -> new HandlerCache(cipher))
                    .getHandler(cipherProperties, () -> loadHandler(cipher, cipherProperties));
        }
        catch( ExecutionException e ) {
            LOGGER.error(e.toString());
            throw new RuntimeException( e );
        }
    }

    private HandlerCache loadCipher(String cipherName) {
        try {
            LOGGER.info("Getting cipher '{}'", cipherName);
            Cipher cipher = getNestedProvider().getCipher(cipherName);

            return new HandlerCache(cipher);

        } catch (Throwable e) {
            LOGGER.error("Error loading cipher '{}'.", cipherName, e);
            throw new RuntimeException(e);
        }
    }

    private CipherHandler loadHandler(Cipher cipher, CipherProperties cipherProperties) {
        try {
            return getNestedProvider().getHandler( cipher, cipherProperties );
        } catch (Throwable e) {
            LOGGER.error("Error loading handler for cipher '{}'.", cipher.getName(),e);
            throw new RuntimeException(e);
        }
    }
}
