/*
 * Handler that signs and verifies with the owning XorCipher's mask through XorCipherUtils, and
 * reports that it can do both.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public class XorCipherHandler extends AbstractCipherHandler {

    public XorCipherHandler(XorCipher cipher, CipherProperties defaultProperties) {
        super(cipher, defaultProperties);
    }

    protected XorCipherHandler(XorCipher cipher) {
      super( cipher );
    }

    public XorCipher getCipher() {
        // The cast holds because both constructors take only an XorCipher.
        return (XorCipher) super.getCipher();
    }

    @Override
    public boolean canSign() {
        return true;
    }

    @Override
    public byte[] sign(byte[] data) {
        return XorCipherUtils.sign(data, getCipher().getMask() );
    }

    @Override
    public boolean canVerify() {
        return true;
    }

    @Override
    public boolean verify(byte[] signature, byte[] data) {
        // The mask passed here is the one sign uses, so a signature made by this cipher is checked
        // against the same key.
        return XorCipherUtils.verify(signature, data, getCipher().getMask());
    }
}
