/*
 * Signs data with SHA256withRSA and decrypts RSA ciphertext, using the PKCS#8 private key bytes of
 * its owning Cipher; it refuses to encrypt. The decryption transformation comes from the
 * "transformation" property, with RSA/ECB/PKCS1Padding as the default. The PrivateKey used for
 * signing and the JCE cipher used for decryption are each built once, on first use, and cached.
 * The decryption cipher is initialised with its own freshly parsed key, not with the cached
 * signing key.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.SigningException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAPrivateCipherHandler extends AbstractCipherHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSAPrivateCipherHandler.class);

    public static final String DEFAULT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * The field is volatile and getDecryptionCipher assigns it only after init, so a thread
     * reading it outside the lock sees either null or a ready cipher.
     */
    private volatile Cipher decryptionCipher;
    private final String cipherType;

    private PrivateKey signingKey;

    public RSAPrivateCipherHandler(io.confluent.kafka.secured.common.encryption.cipher.Cipher cipher, CipherProperties properties) {
        super(cipher, properties);
        cipherType = properties != null ? properties.getOrDefault("transformation", DEFAULT_TRANSFORMATION) : DEFAULT_TRANSFORMATION;
    }

    @Override
    public boolean canSign() {
        return hasCipher();
    }

    @Override
    public byte[] sign(final byte[] dataToSign) {
        if (!canSign()) {
            LOGGER.error("Cannot sign, private key is required.");
            throw new SigningException(getName(), "Cannot sign, private key is required.");
        }

        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(getSigningKey());
            sign.update(dataToSign);

            return sign.sign();
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            LOGGER.error("Error creating signature.", e);
            throw new SigningException(e);
        }
    }

    @Override
    public boolean encryptionUnsupported() {
        return true;
    }

    @Override
    public byte[] encrypt(final byte[] bufferToEncrypt) {
        throw new UnsupportedOperationException("Private key should not be used for encryption.");
    }

    @Override
    public byte[] decrypt(final byte[] bufferToDecrypt) {
        try {
            synchronized (this) {
                return getDecryptionCipher().doFinal(bufferToDecrypt);
            }
        } catch (Throwable e) {
            LOGGER.error("Error during decryption. ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The key is parsed once from the cipher's bytes and reused for all later signatures.
     */
    protected PrivateKey getSigningKey() {
        if (signingKey == null) {
            synchronized (this) {
                if (signingKey == null) {
                    signingKey = generatePrivateKey();
                }
            }
        }

        return signingKey;
    }

    /**
     * Parses the owning Cipher's current key bytes on every call. Bytes that are not valid PKCS#8
     * RSA key data end in a RuntimeException.
     */
    private PrivateKey generatePrivateKey() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(getCipher().getData());

            return keyFactory.generatePrivate(encodedKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOGGER.error("Error creating PrivateKey '{}'.", getName(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The cipher is built in a local variable and published only after init succeeds. If init
     * throws, the field stays null and the next call tries again.
     */
    private Cipher getDecryptionCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        if (decryptionCipher == null) {
            synchronized (this) {
                if (decryptionCipher == null) {
                    Cipher newCipher = Cipher.getInstance(cipherType);
                    newCipher.init(Cipher.DECRYPT_MODE, generatePrivateKey());
                    decryptionCipher = newCipher;
                }
            }
        }

        return decryptionCipher;
    }

}
