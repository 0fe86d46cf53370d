package io.confluent.kafka.secured.common;

/**
 * Names shared by the encryption configuration.
 */
public interface EncryptionCfgKeys {

    /**
     * The kinds of key a cipher holds; the name is also the first part of a wrapped key's header.
     */
    enum CIPHER_TYPES {
        SymmetricKey,
        PrivateKey,
        PublicKey,
        Hash;

        public static CIPHER_TYPES fromString(String name) {
            for (CIPHER_TYPES type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            throw new IllegalArgumentException(String.format("Unknown cipher type '%s'.", name));
        }
    }
}
