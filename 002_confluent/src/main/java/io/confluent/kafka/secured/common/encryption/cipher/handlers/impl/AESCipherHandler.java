/*
 * Encrypts and decrypts byte arrays with AES, using the key bytes held by the owning Cipher. The
 * constructor picks the JCE transformation from the properties: CBC with PKCS5 padding when an
 * "iv" property is set, ECB otherwise, and a "transformation" property overrides both. One JCE
 * cipher for encryption and one for decryption are created and initialised on first use, then
 * reused for every later call. encrypt and decrypt are synchronized on the handler, so only one
 * thread at a time uses these stateful objects.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESCipherHandler extends AbstractCipherHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(AESCipherHandler.class);

    private static final String IV = "iv";
    private static final String AES_IV = "AES/CBC/PKCS5PADDING";
    private static final String AES_NOIV = "AES/ECB/PKCS5PADDING";

    private Cipher encryptionCipher;
    private Cipher decryptionCipher;
    private byte[] iv;
    private final boolean hasIV;
    private String cipherType;


    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public byte[] getIv() {
        return iv;
    }


    /**
     * Example: an iv of "0123456789abcdef" gives 16 bytes and selects AES/CBC/PKCS5PADDING. A
     * transformation property replaces only the transformation string. hasIV still follows the iv
     * property alone, so a transformation without an iv initialises the cipher with no
     * IvParameterSpec.
     */
    public AESCipherHandler(io.confluent.kafka.secured.common.encryption.cipher.Cipher cipher, CipherProperties properties) {
        super(cipher, properties);
        final String iv = properties.get(IV);
        if (StringUtils.isEmpty(iv)) {
            this.iv = null;
            cipherType = AES_NOIV;
        } else {
            this.iv = iv.getBytes();
            cipherType = AES_IV;
        }
        final String transformation = properties.get("transformation");
        if (!StringUtils.isEmpty(transformation)) {
            this.cipherType = transformation;
        }
        // hasIV is final and set once here. A later setIv changes the bytes that initCipher uses
        // only if the handler was built with an IV. It has no effect on JCE ciphers that are
        // already initialised.
        hasIV = this.iv != null && this.iv.length > 0;
    }

    @Override
    public synchronized byte[] encrypt(byte[] bufferToEncrypt) {
        try {
            return getEncryptionCipher().doFinal(bufferToEncrypt);
        } catch (Throwable e) {
            LOGGER.trace("Error while encryption. ", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized byte[] decrypt(byte[] bufferToDecrypt) {
        try {
            // A wrong key, wrong IV or corrupted input usually shows up here as a padding failure
            // from doFinal. It reaches the caller wrapped in a RuntimeException.
            return getDecryptionCipher().doFinal(bufferToDecrypt);
        } catch (Throwable e) {
            LOGGER.trace("Error while decryption. ", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The key bytes are read from the owning Cipher each time a JCE cipher is built. Their length
     * must be a valid AES key size (16, 24 or 32 bytes), or init throws InvalidKeyException.
     */
    private void initCipher(final Cipher cipher, final int mode) throws InvalidKeyException, InvalidAlgorithmParameterException {
        final SecretKeySpec key = new SecretKeySpec(getCipher().getData(), "AES");
        if (!hasIV) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, new IvParameterSpec(iv));
        }
    }

    /**
     * The cipher is built once and then reused. encrypt already holds the handler's lock when it
     * calls this, so the inner synchronized block re-enters the same monitor.
     */
    private Cipher getEncryptionCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        if (encryptionCipher == null) {
            synchronized (this) {
                if (encryptionCipher == null) {
                    encryptionCipher = Cipher.getInstance(cipherType);
                    initCipher(encryptionCipher, Cipher.ENCRYPT_MODE);
                }
            }
        }

        return encryptionCipher;
    }

    /**
     * This mirrors getEncryptionCipher in DECRYPT_MODE. The method is itself synchronized, so the
     * lock is already held before the inner check.
     */
    private synchronized Cipher getDecryptionCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        if (decryptionCipher == null) {
            synchronized (this) {
                if (decryptionCipher == null) {
                    decryptionCipher = Cipher.getInstance(cipherType);
                    initCipher(decryptionCipher, Cipher.DECRYPT_MODE);
                }
            }
        }

        return decryptionCipher;
    }

}
