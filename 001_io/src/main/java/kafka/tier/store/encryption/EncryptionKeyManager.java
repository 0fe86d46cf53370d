/*
 * Keeps a map of key contexts indexed by sha, plus one active holder. activeKeySha replaces a
 * missing or expired active key, first from the well-known path through the hook, otherwise with
 * fresh random bytes wrapped by the Tink AEAD master key. getActiveKey packs the active sha, as
 * opaque data, together with the wrapped key. Every key seen, whether new, recovered or parsed
 * from object metadata, goes into the map for keyContext. With no hook bound, keys are neither
 * recovered nor written out.
 */
package kafka.tier.store.encryption;

import com.google.crypto.tink.Aead;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.TierObjectStore;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;

/**
 * Data keys of a single tenant, wrapped with a master key. The active key is made on first use and
 * replaced once it is older than the rotation interval; each new active key is written through the
 * bound hook to the well-known path, and recovered from there while it is still fresh. Keys met
 * on objects are registered from the objects' metadata.
 */
public class EncryptionKeyManager {
    /**
     * Reads and writes the metadata map at the tenant's well-known path; a fetch may return null
     * or an empty map when nothing is stored there.
     */
    public interface WellKnownKeypathHook {
        void writeWellKnownPathMetadata(Map<String, String> metadata);

        Map<String, String> fetchWellKnownPathMetadata();
    }

    private static final int DATA_KEY_SIZE_BYTES = 32;
    private static final byte[] NO_ASSOCIATED_DATA = new byte[0];

    private final Time time;
    private final Aead masterKey;
    private final Duration rotationInterval;
    /**
     * A concurrent map lets keyContext and registration run without the lock; active is guarded by
     * this object's monitor.
     */
    private final Map<KeySha, KeyContext> keys = new ConcurrentHashMap<>();
    /**
     * Volatile, so a hook bound on one thread is seen by threads that later call activeKeySha.
     */
    private volatile WellKnownKeypathHook hook;
    private DataEncryptionKeyHolder active;

    /**
     * The metrics are not used: this manager keeps no per-tenant state to report.
     */
    public EncryptionKeyManager(Time time, Metrics metrics, Aead masterKey, Duration rotationInterval) {
        this.time = time;
        this.masterKey = masterKey;
        this.rotationInterval = rotationInterval;
    }

    public void bindHook(WellKnownKeypathHook hook) {
        this.hook = hook;
    }

    /**
     * Returns null when the sha was never registered.
     */
    public KeyContext keyContext(KeySha keySha) {
        return keys.get(keySha);
    }

    public synchronized KeySha activeKeySha() {
        // An expired recovered key is registered but not reused, so a fresh key is made in its
        // place.
        if (active == null || expired(active)) {
            active = recoverActiveKey().orElseGet(this::newActiveKey);
        }
        return active.keySha;
    }

    public TierObjectStore.ByokKeyHolder getActiveKey() {
        KeySha keySha;
        DataEncryptionKeyHolder holder;
        // Reading the sha and the holder under one lock ensures both come from the same active
        // key, even if another thread rotates it in between.
        synchronized (this) {
            keySha = activeKeySha();
            holder = active;
        }
        return new TierObjectStore.ByokKeyHolder(OpaqueData.fromByteArray(keySha.toRawBytes()),
            ByteBuffer.wrap(holder.encryptedDataKey.keyMaterial()));
    }

    public KeySha registerKeyFromObjectMetadata(Map<String, String> metadata) {
        return register(parse(metadata)).keySha;
    }

    /**
     * A key expires once now reaches its creation time plus the interval: with creation at 1000 ms
     * and a 500 ms interval, 1499 is fresh and 1500 is expired. A key with no creation time counts
     * as expired, so it is never kept active.
     */
    private boolean expired(DataEncryptionKeyHolder holder) {
        return holder.keyCreationTimeOpt
            .map(created -> !Instant.ofEpochMilli(time.milliseconds()).isBefore(created.plus(rotationInterval)))
            .orElse(true);
    }

    private Optional<DataEncryptionKeyHolder> recoverActiveKey() {
        Map<String, String> metadata = hook == null ? null : hook.fetchWellKnownPathMetadata();
        if (metadata == null || metadata.isEmpty()) {
            return Optional.empty();
        }
        // The key is registered before the age check, so objects written with an older key can
        // still find it.
        DataEncryptionKeyHolder holder = register(parse(metadata));
        return expired(holder) ? Optional.empty() : Optional.of(holder);
    }

    private DataEncryptionKeyHolder newActiveKey() {
        byte[] keyMaterial = new byte[DATA_KEY_SIZE_BYTES];
        // The fresh random bytes are wrapped with empty associated data, and parse unwraps with
        // the same empty data, so the two must change together.
        new SecureRandom().nextBytes(keyMaterial);
        try {
            EncryptedDataKey encrypted = new EncryptedDataKey(masterKey.encrypt(keyMaterial, NO_ASSOCIATED_DATA));
            DataEncryptionKeyHolder holder = register(new DataEncryptionKeyHolder(encrypted,
                new CleartextDataKey(keyMaterial), Optional.of(Instant.ofEpochMilli(time.milliseconds()))));
            if (hook != null) {
                // Writes the registered context's metadata, which parse reads back on recovery.
                hook.writeWellKnownPathMetadata(keys.get(holder.keySha).metadata);
            }
            return holder;
        } catch (GeneralSecurityException e) {
            throw new TierObjectStoreFatalException("failed to wrap a new data key", e);
        }
    }

    private DataEncryptionKeyHolder register(DataEncryptionKeyHolder holder) {
        // putIfAbsent keeps the first context for a sha; a duplicate registration returns the
        // given holder and leaves the stored context unchanged.
        keys.putIfAbsent(holder.keySha, new KeyContext(holder.cleartextDataKey, TenantAwareEncryptionKeyManager.keyToObjectMetadata(
            holder.keySha, holder.encryptedDataKey, holder.keyCreationTimeOpt)));
        return holder;
    }

    private DataEncryptionKeyHolder parse(Map<String, String> metadata) {
        String sha = metadata.get(TenantAwareEncryptionKeyManager.METADATA_SHA_KEY);
        String dataKey = metadata.get(TenantAwareEncryptionKeyManager.METADATA_DATA_KEY);
        // The sha and the wrapped key are required; the creation time is optional and read as
        // epoch milliseconds.
        if (sha == null || dataKey == null) {
            throw new TierObjectStoreFatalException("object metadata carries no data key: " + metadata.keySet());
        }
        String created = metadata.get(TenantAwareEncryptionKeyManager.METADATA_KEY_CREATION_TIME);
        EncryptedDataKey encrypted = EncryptedDataKey.fromBase64Encoded(dataKey);
        try {
            DataEncryptionKeyHolder holder = new DataEncryptionKeyHolder(encrypted,
                new CleartextDataKey(masterKey.decrypt(encrypted.keyMaterial(), NO_ASSOCIATED_DATA)),
                Optional.ofNullable(created).map(ms -> Instant.ofEpochMilli(Long.parseLong(ms))));
            // The sha is recomputed from the unwrapped key, so metadata whose sha and key disagree
            // is rejected as fatal rather than registered under the wrong sha.
            if (!holder.keySha.equals(KeySha.fromBase64Encoded(sha))) {
                throw new TierObjectStoreFatalException("key sha in object metadata does not match its data key");
            }
            return holder;
        } catch (GeneralSecurityException e) {
            throw new TierObjectStoreFatalException("failed to unwrap the data key in object metadata", e);
        }
    }
}
