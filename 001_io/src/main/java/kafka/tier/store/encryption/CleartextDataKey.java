package kafka.tier.store.encryption;

import java.util.Arrays;

/**
 * A data key as it encrypts objects; it is only ever stored wrapped, as an {@link EncryptedDataKey}.
 */
public final class CleartextDataKey {
    private final byte[] keyMaterial;

    public CleartextDataKey(byte[] keyMaterial) {
        this.keyMaterial = keyMaterial.clone();
    }

    public byte[] keyMaterial() {
        return keyMaterial.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CleartextDataKey && Arrays.equals(keyMaterial, ((CleartextDataKey) o).keyMaterial);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keyMaterial);
    }

    @Override
    public String toString() {
        return "CleartextDataKey(redacted)";
    }
}
