package io.confluent.kafka.secured.common.encryption.cipher;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.util.function.Supplier;

/**
 * Holds named ciphers and hands out handlers for them.
 */
public interface CipherProvider {

    String getName();

    String getDefaultCipherName();

    Cipher getDefaultCipher();

    CipherProperties getDefaultCipherProperties();

    CipherHandler getDefaultHandler();

    CipherHandler getHandler(Cipher cipher, CipherProperties cipherProperties);

    default CipherHandler getHandler(String cipherName, CipherProperties cipherProperties) throws KeyNotFoundException {
        return getHandler(getCipher(cipherName), cipherProperties);
    }

    /**
     * Throws KeyNotFoundException when the provider holds no cipher of that name.
     */
    Cipher getCipher(String cipherName) throws KeyNotFoundException;

    /**
     * The cipher of that name, or the supplier's one when the provider holds none.
     */
    default Cipher getCipher(String cipherName, Supplier<Cipher> supplier) {
        try {
            return getCipher(cipherName);
        } catch (KeyNotFoundException e) {
            return supplier.get();
        }
    }

    /**
     * Adds a cipher, replacing one of the same name.
     */
    void pushCipher(Cipher cipher);
}
