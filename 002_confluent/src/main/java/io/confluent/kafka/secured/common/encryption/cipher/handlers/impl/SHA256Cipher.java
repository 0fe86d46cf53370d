/*
 * A Cipher of type Hash that holds no key bytes (its data is null), supplies only a name and a
 * SHA256CipherHandler from getHandler, and so copy simply rebuilds it from the name.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public class SHA256Cipher extends AbstractCipher {

    public SHA256Cipher(String name) {
        super(name, EncryptionCfgKeys.CIPHER_TYPES.Hash, null);
    }

    @Override
    public CipherHandler getHandler(CipherProperties properties) {
        return new SHA256CipherHandler(this, properties);
    }

    @Override
    public Cipher copy() {
        return new SHA256Cipher(getName());
    }


}
