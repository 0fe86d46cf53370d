package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.impl.AESCipher;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

/**
 * A Provider that generates AES cipher keys if they are missing in the nested provider.
 */
public class GeneratorCipherProvider extends AbstractNestedCipherProvider {

    private int aesKeySize;
    private int rsaKeySize;

    public GeneratorCipherProvider(String providerName, int aesKeySize, int rsaKeySize, CipherProvider nestedProvider) {
        super(providerName, nestedProvider);

        this.aesKeySize = aesKeySize;
        this.rsaKeySize = rsaKeySize;
    }


    @Override
    public Cipher getCipher(String cipherName) throws KeyNotFoundException {
        try {
            return getNestedProvider().getCipher(cipherName);
        }
        catch( KeyNotFoundException e) {
            // The new key is kept in the nested provider, so later lookups get the same key.
            Cipher cipher = AESCipher.generateKey(cipherName, aesKeySize);
            pushCipher(cipher);
            return cipher;
        }
    }
}
