/*
 * Base class for the key wrappers. It holds a name and a type, both required, plus the raw key
 * bytes, and leaves it to subclasses to choose the handler that getHandler returns. The handlers
 * in this package read the key through getData when they build their crypto objects.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Objects;

public abstract class AbstractCipher implements Cipher {

    private String name;
    private EncryptionCfgKeys.CIPHER_TYPES type;
    /**
     * Raw key material. It may be null, as SHA256Cipher passes null, and it is stored and returned
     * by reference, never copied.
     */
    private byte[] cipher;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EncryptionCfgKeys.CIPHER_TYPES getType() {
        return type;
    }


    @Override
    public byte[] getData() {
        return cipher;
    }

    @Override
    public void setData(byte[] key) {
        this.cipher = key;
    }

    /**
     * Name and type are checked for null, but the key bytes are not, because a hash cipher carries
     * none.
     */
    protected AbstractCipher(final String name, final EncryptionCfgKeys.CIPHER_TYPES type, final byte[] cipher) {
        Objects.requireNonNull(name, "Missing name");
        Objects.requireNonNull(type, "Missing type");
        this.name = name;
        this.type = type;
        this.cipher = cipher;
    }

    @Override
    public abstract CipherHandler getHandler(CipherProperties properties);

}
