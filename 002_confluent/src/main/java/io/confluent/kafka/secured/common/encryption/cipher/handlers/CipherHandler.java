/*
 * Works with one cipher and its properties to encrypt, decrypt, sign and verify. Callers check
 * canSign and canVerify first. Encryption and decryption count as supported unless an
 * implementation overrides the two defaults.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;

/**
 * Does the cryptographic work with one cipher and its properties.
 */
public interface CipherHandler {

    Cipher getCipher();

    void setKey(Cipher cipher);

    String getName();

    CipherProperties getProperties();

    byte[] encrypt(byte[] bufferToEncrypt);

    byte[] decrypt(byte[] bufferToDecrypt);

    boolean canSign();

    byte[] sign(byte[] dataToSign);

    boolean canVerify();

    boolean verify(byte[] signature, byte[] dataToVerify);

    default boolean encryptionUnsupported() {
        return false;
    }

    default boolean decryptionUnsupported() {
        return false;
    }
}
