/*
 * Wraps an RSA private key in PKCS#8 encoding as a Cipher of type PrivateKey and gives out
 * RSAPrivateCipherHandler instances that sign and decrypt with it. generateKey creates a fresh key
 * pair and keeps only the private half. The matching public key from that call is discarded and
 * cannot be obtained from the result.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAPrivateCipher extends AbstractCipher {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSAPrivateCipher.class);

    public RSAPrivateCipher(final String name, final byte[] key) {
        super(name, EncryptionCfgKeys.CIPHER_TYPES.PrivateKey, key);
    }

    @Override
    public CipherHandler getHandler(CipherProperties properties) {
        return new RSAPrivateCipherHandler(this, properties);
    }

    @Override
    public Cipher copy() {
        // The copy refers to the same key array as this instance, because getData returns the
        // stored reference.
        return new RSAPrivateCipher(getName(), getData());
    }

    /**
     * size is the RSA modulus length in bits, for example 2048. An invalid size makes initialize
     * throw InvalidParameterException, which is not caught here. A missing RSA or SHA1PRNG
     * algorithm is logged and wrapped in a RuntimeException.
     */
    public static Cipher generateKey(final String name, final int size) {
        try {
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
            keyGenerator.initialize(size, SecureRandom.getInstance("SHA1PRNG"));
            KeyPair keyPair = keyGenerator.generateKeyPair();

            return new RSAPrivateCipher(name, keyPair.getPrivate().getEncoded());
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Error generating RSA Private Key '{}'.", name, e);
            throw new RuntimeException(e);
        }
    }

}
