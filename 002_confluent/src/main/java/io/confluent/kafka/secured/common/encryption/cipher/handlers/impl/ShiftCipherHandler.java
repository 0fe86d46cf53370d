/*
 * Handler that encrypts and decrypts by passing the data and the owning ShiftCipher's shift to
 * ShiftCipherUtils.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public class ShiftCipherHandler extends AbstractCipherHandler {

    public ShiftCipherHandler(ShiftCipher cipher, CipherProperties defaultProperties) {
        super(cipher, defaultProperties);
    }

    protected ShiftCipherHandler(ShiftCipher cipher) {
      super( cipher );
    }

    public ShiftCipher getCipher() {
        // The cast holds because both constructors accept only a ShiftCipher.
        return (ShiftCipher) super.getCipher();
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return ShiftCipherUtils.encrypt(data, getCipher().getShift() );
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // Decrypt reads the same shift as encrypt, so both directions use one key.
        return ShiftCipherUtils.decrypt(data, getCipher().getShift() );
    }
}
