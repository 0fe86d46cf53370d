/*
 * Hash-type cipher whose name is parsed as an integer mask that XorCipherHandler uses to sign and
 * verify data.
 */
package io.confluent.kafka.secured.common.encryption.cipher.handlers.impl;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public class XorCipher extends AbstractCipher {

    private final int mask;
    public XorCipher( String name ) {
        // Because its type is Hash, AbstractCipherProvider.getHandler builds its handler straight
        // from getHandler below rather than through a provider's doGetHandler, so
        // CachedCipherProvider does not cache it.
        super(name, EncryptionCfgKeys.CIPHER_TYPES.Hash, null);

        try {
            // A non-integer name such as "x1" is rejected with IllegalArgumentException.
            this.mask = Integer.parseInt( name );
        }
        catch( NumberFormatException e ) {
            throw new IllegalArgumentException("Provided key value is not integer");
        }
    }

    public int getMask() {
        return mask;
    }

    public CipherHandler getHandler(CipherProperties properties){
        return new XorCipherHandler( this, properties );
    }

    public XorCipher copy() {
        return new XorCipher( getName() );
    }
}
