/*
 * Wraps a named AES key as a Cipher of type SymmetricKey and hands out AESCipherHandler instances
 * that do the actual encryption and decryption with it. The key bytes come from a Base64 string,
 * from raw bytes, or from a fresh key made by the JDK KeyGenerator in generateKey. copy builds a
 * new wrapper around the same name and key data.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESCipher extends AbstractCipher {

    private static final Logger LOGGER = LoggerFactory.getLogger(AESCipher.class);

    /**
     * The text is decoded with the basic Base64 decoder before it reaches AbstractCipher, so this
     * constructor stores raw key bytes. Malformed Base64 throws IllegalArgumentException here.
     */
    public AESCipher(String name, String base64EncodedKey) {
        super(name, EncryptionCfgKeys.CIPHER_TYPES.SymmetricKey, Base64.getDecoder().decode(base64EncodedKey));
    }

    public AESCipher(String name, byte[] key) {
        super(name, EncryptionCfgKeys.CIPHER_TYPES.SymmetricKey, key);
    }

    @Override
    public CipherHandler getHandler(CipherProperties properties) {
        return new AESCipherHandler(this, properties);
    }

    /**
     * size goes straight to KeyGenerator.init, so it is a bit length such as 128 or 256. An
     * unsupported size makes init throw InvalidParameterException, which is not caught here. Only
     * a missing AES algorithm is logged and rethrown as a RuntimeException.
     */
    public static Cipher generateKey(final String name, final int size) {
        KeyGenerator keyGenerator;
        try {
            LOGGER.info("Creating AES key of size '{}' with name '{}'", size, name);
            keyGenerator = KeyGenerator.getInstance("AES");

            keyGenerator.init(size);
            SecretKey secretKey = keyGenerator.generateKey();

            return new AESCipher(name, secretKey.getEncoded());
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Error generating key '{}'.", name, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Cipher copy() {
        // Neither getData nor the constructor clones the array, so the copy refers to the same key
        // array as this instance. A later setData replaces only the reference held by the instance
        // it is called on.
        return new AESCipher(getName(), getData());
    }

}
