/*
 * Encrypts data and verifies SHA256withRSA signatures, using the X.509-encoded public key bytes of
 * its owning Cipher; it refuses to decrypt. The encryption transformation comes from the
 * "transformation" property, with RSA/ECB/PKCS1Padding as the default. The PublicKey used for
 * verification and the JCE cipher used for encryption are each built once, on first use, and
 * cached. The encryption cipher is initialised with its own freshly parsed key, not with the
 * cached verification key.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.VerifyException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSAPublicCipherHandler extends AbstractCipherHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSAPublicCipherHandler.class);

    private static final String DEFAULT_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private Cipher encryptionCipher;
    private final String cipherType;

    /**
     * Used only by verify; the encryption cipher parses its own key.
     */
    private PublicKey cryptoKey;

    public RSAPublicCipherHandler(io.confluent.kafka.secured.common.encryption.cipher.Cipher cipher, CipherProperties properties) {
        super(cipher, properties);
        cipherType = properties != null ? properties.getOrDefault("transformation", DEFAULT_TRANSFORMATION) : DEFAULT_TRANSFORMATION;
    }

    @Override
    public boolean canVerify() {
        return hasCipher();
    }

    @Override
    public boolean verify(final byte[] signature, final byte[] dataToVerify) {
        if (!canVerify()) {
            LOGGER.error("Cannot verify, public key is required.");
            throw new VerifyException("", "Cannot verify, public key is required.");
        }

        try {
            Signature sign = Signature.getInstance("SHA256withRSA");
            sign.initVerify(getCryptoKey());
            sign.update(dataToVerify);

            return sign.verify(signature);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            LOGGER.error("Error creating signature.", e);
            throw new VerifyException(e);
        }
    }

    @Override
    public byte[] encrypt(final byte[] bufferToEncrypt) {
        try {
            synchronized (this) {
                return getEncryptionCipher().doFinal(bufferToEncrypt);
            }
        } catch (Throwable e) {
            LOGGER.error("Error during encryption. ", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean decryptionUnsupported() {
        return true;
    }

    @Override
    public byte[] decrypt(final byte[] bufferToDecrypt) {
        throw new UnsupportedOperationException("Public key should not be used for decryption.");
    }

    protected PublicKey getCryptoKey() {
        if (cryptoKey == null) {
            synchronized (this) {
                if (cryptoKey == null) {
                    cryptoKey = generatePublicKey();
                }
            }
        }

        return cryptoKey;
    }

    /**
     * Parses the owning Cipher's current key bytes on every call. Bytes that are not a valid X.509
     * RSA public key end in a RuntimeException.
     */
    private PublicKey generatePublicKey() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(getCipher().getData());

            return keyFactory.generatePublic(encodedKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOGGER.error("Error creating PublicKey. '{}'", getName(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The cipher is built once on first use and then reused for every later encryption while
     * encrypt holds the handler's lock.
     */
    private Cipher getEncryptionCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        if (encryptionCipher == null) {
            synchronized (this) {
                if (encryptionCipher == null) {
                    encryptionCipher = Cipher.getInstance(cipherType);
                    encryptionCipher.init(Cipher.ENCRYPT_MODE, generatePublicKey());
                }
            }
        }

        return encryptionCipher;
    }

}
