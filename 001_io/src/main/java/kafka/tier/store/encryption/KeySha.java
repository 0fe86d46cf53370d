/*
 * Names a cleartext data key by the SHA-256 of its key material, in raw-byte and Base64 forms.
 * Equality and hashing go by the digest's bytes, so a KeySha works as a map key.
 */
package kafka.tier.store.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;

/**
 * The SHA-256 of a cleartext data key: it names the key without revealing it.
 */
public final class KeySha {
    private final byte[] sha;

    private KeySha(byte[] sha) {
        this.sha = sha;
    }

    public static KeySha fromRawBytes(byte[] sha) {
        // The array is cloned so later changes to the caller's array cannot alter this sha.
        return new KeySha(sha.clone());
    }

    public static KeySha fromBase64Encoded(String sha) {
        return new KeySha(Base64.getDecoder().decode(sha));
    }

    public static KeySha of(CleartextDataKey key) {
        try {
            // SHA-256 is required on every Java platform, so the catch below is not expected to
            // run.
            return new KeySha(MessageDigest.getInstance("SHA-256").digest(key.keyMaterial()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] toRawBytes() {
        return sha.clone();
    }

    public String base64Encoded() {
        return Base64.getEncoder().encodeToString(sha);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeySha && Arrays.equals(sha, ((KeySha) o).sha);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(sha);
    }

    @Override
    public String toString() {
        return "KeySha(" + base64Encoded() + ")";
    }
}
