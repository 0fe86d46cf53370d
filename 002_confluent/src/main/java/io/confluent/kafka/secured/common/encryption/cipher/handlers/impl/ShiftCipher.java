/*
 * Symmetric cipher whose name is also its key: the name is parsed as an integer shift that
 * ShiftCipherHandler applies when encrypting and decrypting.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public class ShiftCipher extends AbstractCipher {

    private  final int shift;
    public ShiftCipher(String name ) {
        super(name, EncryptionCfgKeys.CIPHER_TYPES.SymmetricKey, null);

        try {
            // The name must be a decimal integer; for example "3" gives shift 3 and "-2" gives -2,
            // while "abc" becomes an IllegalArgumentException.
            this.shift = Integer.parseInt( name );
        }
        catch( NumberFormatException e ) {
            throw new IllegalArgumentException("Provided key value is not integer");
        }
    }

    public int getShift() {
        return shift;
    }

    public CipherHandler getHandler(CipherProperties properties) {
        return new ShiftCipherHandler( this, properties );
    }

    /**
     * The copy re-parses the same name, so it has the same shift.
     */
    public ShiftCipher copy() {
        return new ShiftCipher( getName() );
    }
}
