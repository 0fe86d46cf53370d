/*
 * Holds the wrapped bytes behind defensive copies and converts them to and from Base64 for storage
 * in string metadata; fromBase64Encoded(base64Encoded()) yields the same bytes.
 */
package kafka.tier.store.encryption;

import java.util.Base64;

/**
 * A data key wrapped by a key-management key.
 */
public final class EncryptedDataKey {
    private final byte[] keyMaterial;

    public EncryptedDataKey(byte[] keyMaterial) {
        this.keyMaterial = keyMaterial.clone();
    }

    public static EncryptedDataKey fromBase64Encoded(String encoded) {
        return new EncryptedDataKey(Base64.getDecoder().decode(encoded));
    }

    public byte[] keyMaterial() {
        return keyMaterial.clone();
    }

    public String base64Encoded() {
        return Base64.getEncoder().encodeToString(keyMaterial);
    }
}
