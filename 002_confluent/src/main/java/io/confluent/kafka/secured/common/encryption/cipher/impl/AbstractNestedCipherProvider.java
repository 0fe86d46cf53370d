/*
 * Base for providers that wrap another provider: cipher lookups, pushes, the default cipher, its
 * name and properties, and the default handler all go to the nested provider. Handler requests
 * still pass through the inherited getHandler, which serves Hash ciphers from the cipher itself
 * and sends the rest to doGetHandler, here forwarded to the nested provider's getHandler.
 * Subclasses override single methods to add behaviour on top of this delegation.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.util.Objects;
import java.util.function.Supplier;

public abstract class AbstractNestedCipherProvider extends AbstractCipherProvider {

    private CipherProvider nestedProvider;

    public CipherProvider getNestedProvider() {
        return nestedProvider;
    }

    public AbstractNestedCipherProvider(String providerName, CipherProvider nestedProvider) {
        // Null defaults are passed up because every default accessor is overridden to read the
        // nested provider instead.
        super(providerName, null, null );
        Objects.requireNonNull(nestedProvider);
        this.nestedProvider = nestedProvider;
    }

    @Override
    public Cipher getDefaultCipher() {
        return nestedProvider.getDefaultCipher();
    }

    @Override
    public String getDefaultCipherName() {
        return nestedProvider.getDefaultCipherName();
    }

    @Override
    public CipherProperties getDefaultCipherProperties() {
        return nestedProvider.getDefaultCipherProperties();
    }

    @Override
    public Cipher getCipher(String cipherName) throws KeyNotFoundException {
        return nestedProvider.getCipher( cipherName );
    }

    @Override
    public Cipher getCipher(String cipherName, Supplier<Cipher> supplier) throws KeyNotFoundException {
        return nestedProvider.getCipher( cipherName, supplier );
    }

    @Override
    public void pushCipher(Cipher cipher)  {
        // A null cipher fails here before reaching the nested provider.
        Objects.requireNonNull( cipher );
        nestedProvider.pushCipher( cipher );
    }

    @Override
    public CipherHandler getDefaultHandler() throws NullPointerException {
        return nestedProvider.getDefaultHandler();
    }

    @Override
    protected CipherHandler doGetHandler(Cipher cipher, CipherProperties cipherProperties) {
        return nestedProvider.getHandler( cipher, cipherProperties );
    }
}
