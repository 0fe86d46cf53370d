package io.confluent.kafka.secured.common.encryption.cipher;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

/**
 * A named key of one type; its handlers do the cryptographic work.
 */
public interface Cipher {

    String getName();

    EncryptionCfgKeys.CIPHER_TYPES getType();

    byte[] getData();

    void setData(byte[] data);

    CipherHandler getHandler(CipherProperties properties);

    Cipher copy();
}
