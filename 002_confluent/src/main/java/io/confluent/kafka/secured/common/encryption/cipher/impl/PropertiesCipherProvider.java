/*
 * Keeps ciphers in a map keyed by name, filled from the constructor's collection and later by
 * pushCipher. Lookups and pushes are synchronized on the instance, so a key pushed by one thread
 * is seen by the next lookup on another. Handlers are created by the cipher itself with the given
 * properties.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the keys listed in its properties and those pushed to it, such as unwrapped keys.
 */
public class PropertiesCipherProvider extends AbstractCipherProvider {

    /**
     * Field initializers run before the constructor body, so the map exists when the constructor
     * pushes the first ciphers.
     */
    private final Map<String, Cipher> ciphers = new HashMap<>();

    public PropertiesCipherProvider(String providerName, String defaultCipherName,
                                    CipherProperties defaultCipherProperties, Collection<Cipher> ciphers) {
        super(providerName, defaultCipherName, defaultCipherProperties);
        // Pushing in order means a later cipher with a name already seen replaces the earlier one.
        ciphers.forEach(this::pushCipher);
    }

    @Override
    public synchronized Cipher getCipher(String cipherName) throws KeyNotFoundException {
        Cipher cipher = ciphers.get(cipherName);
        if (cipher == null) {
            // Throwing instead of returning null lets CipherProvider's getCipher(name, supplier)
            // fall back to the supplier.
            throw new KeyNotFoundException(cipherName, String.format("No key named '%s' in provider '%s'.", cipherName, getName()));
        }
        return cipher;
    }

    @Override
    public synchronized void pushCipher(Cipher cipher) {
        ciphers.put(cipher.getName(), cipher);
    }

    @Override
    protected CipherHandler doGetHandler(Cipher cipher, CipherProperties cipherProperties) {
        return cipher.getHandler(cipherProperties);
    }
}
