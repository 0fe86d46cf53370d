package io.confluent.kafka.secured.common.encryption.cipher;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.impl.AESCipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.impl.RSAPrivateCipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.impl.RSAPublicCipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.impl.SHA256Cipher;

/**
 * Creates the cipher of a type from its raw key: AES, RSA private (PKCS#8), RSA public (X.509) or
 * SHA-256, which takes no key.
 */
public class CipherFactory {

    public static Cipher getCipher(String name, byte[] key, EncryptionCfgKeys.CIPHER_TYPES type) {
        switch (type) {
            case SymmetricKey:
                return new AESCipher(name, key);
            case PrivateKey:
                return new RSAPrivateCipher(name, key);
            case PublicKey:
                return new RSAPublicCipher(name, key);
            default:
                return new SHA256Cipher(name);
        }
    }
}
