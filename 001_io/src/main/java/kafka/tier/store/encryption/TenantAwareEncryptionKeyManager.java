/*
 * Keeps a per-tenant cache of data encryption keys, hands out each tenant's active key for writes,
 * and loads keys named in stored object metadata so those objects can be decrypted. getActiveKey
 * asks activeKeySha for the current key sha, which checks the tenant's BYOK metadata and rotates
 * the key under a lock on that tenant's cache once it is past the refresh interval. Rotation first
 * tries to recover a recent key from the well-known path, and otherwise generates, encrypts and
 * writes back a new one. Subclasses supply the object store I/O, the encryption and decryption,
 * and the key algorithm and size. A scheduled task evicts old cache entries for every tenant on a
 * fixed period.
 */
package kafka.tier.store.encryption;

import io.confluent.kafka.multitenant.ByokMetadata;
import io.confluent.kafka.multitenant.KafkaLogicalClusterMetadata;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.TierObjectStore;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.multitenant.LogicalClusterMetadata;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses implement the abstract hooks: reading and writing the well-known path metadata,
 * encrypting and decrypting data keys with BYOK metadata, and choosing the data key algorithm and
 * size.
 */
public abstract class TenantAwareEncryptionKeyManager implements Closeable {
    private static final Logger log = LoggerFactory.getLogger(TenantAwareEncryptionKeyManager.class);

    /*
     * The encryption handler retrieves and caches data encryption keys on a per-tenant basis.
     * The number of keys cached per tenant is bounded, and each tenant's active data encryption key
     * is rotated once it is older than the configured refresh interval.
     * <p>
     * Per-tenant data encryption keys are encrypted using the tenant's BYOK ("Bring Your Own Key")
     * metadata. When a new active key is generated, its encrypted form, key sha and creation time are
     * written to a well-known path so that the active key can be recovered later.
     */

    public static final String METADATA_SHA_KEY = "ioConfluentKeySha256";
    /**
     * Object metadata field that holds the Base64 form of the encrypted data key;
     * parseKeyFromObjectMetadata decrypts it and checks it against the sha field.
     */
    public static final String METADATA_DATA_KEY = "ioConfluentBase64EncryptedDataKey";
    /**
     * Object metadata field that holds the creation time in epoch milliseconds as a decimal
     * string; an active key must have it, but a key registered from ordinary object metadata may
     * lack it.
     */
    public static final String METADATA_KEY_CREATION_TIME = "ioConfluentKeyCreationTime";
    /**
     * Every logical cluster id taken from a topic name must start with this prefix, or
     * maybeGetLogicalClusterId throws.
     */
    public static final String LKC_PREFIX = "lkc-";

    /**
     * Topic names carry the tenant as the text before the first occurrence of this delimiter.
     */
    private static final String TOPIC_LOGICAL_CLUSTER_ID_DELIMITER = "_";

    /**
     * Source of BYOK metadata; getByokMetadata throws a retriable error while it is not up.
     */
    private final MultiTenantMetadata multiTenantMetadata;

    /**
     * Controls how long to cache the tenant data key before rotating it.
     */
    private final Duration keyRefreshInterval;

    /**
     * Controls how much space each tenant can take up in the key cache.
     */
    private final int maxTenantKeyCacheSize;

    /**
     * Represents the in memory representation of the key cache.
     * A tenant's cache is created lazily.
     * <p>
     * - keys in the map: logical cluster id
     * - values in the map: {@link TenantKeyCache} of key references to key holders, where
     *     - key: key sha
     *     - value: {@link DataEncryptionKeyHolder} object
     */
    private final Map<String, TenantKeyCache> keyCache;

    /**
     * Clock used for the rotation deadlines, so tests can supply a controllable time.
     */
    final Time time;
    /**
     * Null when no Metrics registry was given; every metrics call below is guarded by a null
     * check.
     */
    final TenantAwareEncryptionKeyManagerMetrics metrics;


    /**
     * Takes the scheduler only to register the eviction task; the manager does not keep a
     * reference to it.
     */
    public TenantAwareEncryptionKeyManager(MultiTenantMetadata multiTenantMetadata,
                                           Duration maxKeyAge,
                                           int maxTenantKeyCacheSize,
                                           long tenantKeyCacheEvictionTimeSeconds,
                                           Time time,
                                           Metrics metrics,
                                           KafkaScheduler scheduler) {
        // A concurrent map, because getActiveKey, registration and the eviction task can reach it
        // from different threads.
        this.keyCache = new ConcurrentHashMap<>();
        this.multiTenantMetadata = multiTenantMetadata;
        this.keyRefreshInterval = maxKeyAge;
        this.maxTenantKeyCacheSize = maxTenantKeyCacheSize;
        this.time = time;
        // With a null registry the manager still works, but it records no gauges or tenant counts.
        if (metrics != null) {
            this.metrics = new TenantAwareEncryptionKeyManagerMetrics(metrics);
            this.metrics.updateMaxKeyAge(maxKeyAge);
        } else {
            this.metrics = null;
        }
        // schedule periodic time-based eviction of entries in every tenant key cache
        scheduler.schedule("tenant-key-cache-time-based-eviction",
            () -> keyCache.values().forEach(tenantKeyCacheMap -> tenantKeyCacheMap.maybeEvictEntriesTimeBased(tenantKeyCacheEvictionTimeSeconds)),
            TimeUnit.SECONDS.toMillis(tenantKeyCacheEvictionTimeSeconds),
            TimeUnit.SECONDS.toMillis(tenantKeyCacheEvictionTimeSeconds));
    }

    /**
     * Closes only the metrics; the key cache stays as it is, and nothing here cancels the eviction
     * task registered with the scheduler.
     */
    @Override
    public void close() {
        if (metrics != null) {
            metrics.close();
        }
    }

    /**
     * Drops every tenant cache at once, without changing the tenant count metric.
     */
    public void clear() {
        keyCache.clear();
    }

    /**
     * Removes one tenant; the tenant count is decremented only when a cache was actually present,
     * so clearing an unknown id twice leaves the metric unchanged.
     */
    public void clear(String logicalClusterId) {
        TenantKeyCache tenantKeyCache = keyCache.remove(logicalClusterId);
        if (tenantKeyCache == null) {
            return;
        }
        if (metrics != null) {
            metrics.decrementNumberOfByokTenants();
        }
        tenantKeyCache.clear();
    }

    protected Time getTime() {
        return time;
    }

    public Duration getKeyRefreshInterval() {
        return keyRefreshInterval;
    }

    public int getMaxTenantKeyCacheSize() {
        return maxTenantKeyCacheSize;
    }

    // This method retrieves BYOK data needed for this logical cluster
    private ByokMetadata getByokMetadata(String logicalClusterId) {
        // can't init w/o MultiTenantMetadata, this situation should self-heal automatically
        // when MultiTenantMetadata becomes available
        if (!multiTenantMetadata.isUp()) {
            // A retriable exception lets callers try again once the metadata has loaded, rather
            // than failing the operation for good.
            throw new TierObjectStoreRetriableException("Cannot access BYOK metadata because MultiTenant Metadata is not up yet.");
        }

        // A null return is passed up as null BYOK metadata; callers read that as a tenant with no
        // BYOK, or one that may have been deactivated.
        LogicalClusterMetadata logicalClusterMetadata = multiTenantMetadata.metadata(logicalClusterId);
        if (logicalClusterMetadata == null) {
            // no metadata is known for this logical cluster
            return null;
        } else if (logicalClusterMetadata instanceof KafkaLogicalClusterMetadata) {
            return ((KafkaLogicalClusterMetadata) logicalClusterMetadata).byokMetadata();
        } else {
            // Any other metadata type is a programming error rather than a transient state, so it
            // raises an unchecked IllegalStateException.
            throw new IllegalStateException(String.format("[%s] Unexpected instance of type: %s, we always expect %s",
                    logicalClusterId, logicalClusterMetadata.getClass(), KafkaLogicalClusterMetadata.class));
        }
    }

    /**
     * A candidate cache is built on every call, but putIfAbsent makes the insert atomic: only the
     * first caller's instance is stored, and the others get the existing one.
     */
    private TenantKeyCache getOrCreateTenantKeyCache(String logicalClusterId) {
        TenantKeyCache newCache = new TenantKeyCache(time, logicalClusterId, getMaxTenantKeyCacheSize());
        TenantKeyCache existingCache = keyCache.putIfAbsent(logicalClusterId, newCache);
        // The tenant count rises only for the caller whose putIfAbsent inserted, so racing callers
        // count the tenant once.
        if (existingCache == null && metrics != null) {
            metrics.incrementNumberOfByokTenants();
        }
        return existingCache == null ? newCache : existingCache;
    }

    /**
     * Looks up BYOK metadata before the cache, so an unavailable metadata service surfaces as a
     * retriable exception before any cache work happens.
     */
    private final KeySha activeKeySha(String logicalClusterId) {
        log.debug("[{}] Trying to get active key", logicalClusterId);

        ByokMetadata byokMetadata = getByokMetadata(logicalClusterId);
        TenantKeyCache tenantKeyCache = keyCache.get(logicalClusterId);
        // A sha built from OpaqueData.ZEROED is returned whenever there is no tenant key to use.
        KeySha emptyActiveKey = KeySha.fromRawBytes(OpaqueData.ZEROED.intoByteArray());

        // Without BYOK metadata no cache is created and no rotation happens; the method can only
        // reuse a key already cached.
        if (byokMetadata == null) {
            if (tenantKeyCache == null) {
                log.debug("[{}] No ByokMetadata found, and no active key found in cache, returning empty active key.", logicalClusterId);
                return emptyActiveKey;
            }

            KeySha existingActiveKey = tenantKeyCache.activeKeySha();
            if (existingActiveKey == null) {
                log.warn("[{}] No ByokMetadata found, but tenant present in cache, so tenant may be deactivated. Active key is missing, so returning empty active key.", logicalClusterId);
                return emptyActiveKey;
            } else {
                log.warn("[{}] No ByokMetadata found, but tenant present in cache, so tenant may be deactivated. Trying to reuse existing active key: {}.", logicalClusterId, existingActiveKey);
                return existingActiveKey;
            }
        }

        // The cache is created only here, once BYOK metadata exists, so tenants without BYOK never
        // occupy the map through this path.
        if (tenantKeyCache == null) {
            tenantKeyCache = getOrCreateTenantKeyCache(logicalClusterId);
        }

        // Rotation may replace the active key, so the sha is read from the cache only after it
        // returns.
        maybeRotateActiveKey(logicalClusterId, tenantKeyCache, byokMetadata);
        return tenantKeyCache.activeKeySha();
    }

    /**
     * Only a cache lookup: it returns null both for an unknown tenant and for a sha that is not
     * cached, and it never fetches or decrypts a key.
     */
    public DataEncryptionKeyHolder key(String logicalClusterId, KeySha keySha) {
        TenantKeyCache tenantKeyCache = tenantKeyCache(logicalClusterId);
        if (tenantKeyCache == null) {
            return null;
        }
        return tenantKeyCache.get(keySha);
    }

    /**
     * Package-private accessor that never creates a cache, unlike getOrCreateTenantKeyCache.
     */
    TenantKeyCache tenantKeyCache(String logicalClusterId) {
        return keyCache.get(logicalClusterId);
    }

    /**
     * Decodes the key referenced in an object's metadata and loads it into the cache.
     *
     * @param logicalClusterId cluster metadata were fetched from
     * @param objectMetadata   object metadata to derive the key from
     * @return the {@code DataEncryptionKeyHolder} decoded and loaded from the object metadata
     */
    public final DataEncryptionKeyHolder registerKeyFromObjectMetadata(String logicalClusterId,
                                                                       Map<String, String> objectMetadata) {
        // Registration needs BYOK metadata to decrypt the key, so its absence is treated as a
        // fatal inconsistency rather than skipped.
        ByokMetadata byokMetadata = getByokMetadata(logicalClusterId);
        if (byokMetadata == null) {
            throw new TierObjectStoreFatalException(String.format("[%s] Found BYOK metadata inconsistency, object metadata can't be registered when BYOK metadata is absent.", logicalClusterId));
        }

        // Ensure that the key cache exists before proceeding with key registration.
        TenantKeyCache tenantKeyCache = getOrCreateTenantKeyCache(logicalClusterId);
        // Passing true accepts metadata without a creation time, because such a key is only read
        // back and never checked for rotation.
        DataEncryptionKeyHolder holder = parseKeyFromObjectMetadata(logicalClusterId, byokMetadata, objectMetadata, true);
        log.info("[{}] Registering key {} decoded from object metadata", logicalClusterId, holder.keySha);

        // Added as a non-active entry, so registering a key never changes which key new writes
        // use.
        tenantKeyCache.add(holder);
        return holder;
    }

    /**
     * Determines if active key has expired and rotates it out if it has. If there is no active key yet,
     * initialize the key cache with an active key.
     *
     * @param logicalClusterId logical cluster ID for which to perform key rotation
     * @param tenantKeyCache key cache of the logical cluster
     * @param byokMetadata BYOK metadata of the logical cluster
     */
    private void maybeRotateActiveKey(String logicalClusterId, TenantKeyCache tenantKeyCache, ByokMetadata byokMetadata) {
        // Locking the tenant cache makes the check-then-rotate sequence atomic per tenant, so
        // concurrent callers cannot both find the key expired and generate two new active keys.
        synchronized (tenantKeyCache) {
            KeySha active = tenantKeyCache.activeKeySha();
            // A cache that getOrCreateTenantKeyCache has just created has no active key;
            // forceRotate fills it by recovering or generating one.
            if (active == null) {
                // no active key found. The cache may have been just created. Initialize it.
                log.info("[{}] No active key found, seeding key cache", logicalClusterId);
                forceRotate(logicalClusterId, tenantKeyCache, byokMetadata);
                active = tenantKeyCache.activeKeySha();
            }

            // The active key is assumed to be in the cache here; forceRotate always installs one
            // via replaceActiveKey, unless it throws.
            DataEncryptionKeyHolder holder = tenantKeyCache.get(active);
            if (holder.keyCreationTimeOpt.isPresent()) {
                Instant creationTime = holder.keyCreationTimeOpt.get();
                Instant timeNow = Instant.ofEpochMilli(time.milliseconds());
                Instant deadline = creationTime.plus(keyRefreshInterval);

                // For example, a key created at T with a one-hour interval is rotated on a call at
                // T plus 61 minutes; at exactly T plus 60 minutes isAfter is false and the key is
                // kept.
                if (timeNow.isAfter(deadline)) {
                    log.info("[{}] Key corresponding to {} created at {} has expired determined by the refresh interval {}, seeding key cache", logicalClusterId, active, creationTime, keyRefreshInterval);
                    forceRotate(logicalClusterId, tenantKeyCache, byokMetadata);
                }
            } else {
                // Every active key is set either from well-known path metadata, where a creation
                // time is required, or from encryptKey, so a missing time here is treated as
                // fatal.
                throw new TierObjectStoreFatalException(String.format("[%s] Key corresponding to %s has not been checked for rotation since no corresponding creation time has been found.", logicalClusterId, active));
            }
        }
    }


    /**
     * Prefers the key last written to the well-known path, which lets a restarted broker or
     * another broker pick up the current active key instead of generating a new one.
     */
    private void forceRotate(String logicalClusterId, TenantKeyCache tenantKeyCache, ByokMetadata byokMetadata) {
        Map<String, String> metadata = fetchWellKnownPathMetadata(logicalClusterId);
        // Null or empty metadata means nothing has been written for this tenant yet, so the code
        // goes straight to generating a key.
        if (metadata != null && !metadata.isEmpty()) {
            // parseActiveKeyFromObjectMetadata requires a creation time and throws if the field is
            // missing.
            DataEncryptionKeyHolder newKeyHolder = parseActiveKeyFromObjectMetadata(logicalClusterId, byokMetadata, metadata);
            if (newKeyHolder.keyCreationTimeOpt.isPresent()) {
                Instant creationTime = newKeyHolder.keyCreationTimeOpt.get();
                Instant timeNow = Instant.ofEpochMilli(time.milliseconds());
                Instant deadline = creationTime.plus(keyRefreshInterval);
                log.info("[{}] Recovered previously written active key {} created at {} from the well-known keypath",
                        logicalClusterId, newKeyHolder.keySha, creationTime);
                // isBefore is strict, so a recovered key whose deadline equals the current time
                // counts as too old. With a one-hour interval, a key written 59 minutes ago is
                // reused, and one written 61 minutes ago falls through to generation.
                if (timeNow.isBefore(deadline)) {
                    log.info("[{}] Using key {} as the active key", logicalClusterId, newKeyHolder.keySha);
                    if (metrics != null) {
                        metrics.updateActiveKeyCreationTime(newKeyHolder.keyCreationTimeOpt.get());
                    }
                    tenantKeyCache.replaceActiveKey(newKeyHolder);
                    return;
                } else {
                    log.info("[{}] Key {} recovered from the well-known key path is too old to use as the active key", logicalClusterId, newKeyHolder.keySha);
                    // The expired key stays in the cache as a non-active entry, so it can still be
                    // looked up by sha after a new active key replaces it.
                    tenantKeyCache.add(newKeyHolder);
                }
            } else {
                throw new TierObjectStoreFatalException(String.format(
                        "[%s] Key %s could not be rotated since creation time was not found. This should never happen because an active key is always supposed to have a creation time associated with it.",
                        logicalClusterId, newKeyHolder.keySha));
            }
        }
        log.info("[{}] Unable to restore a valid active key from the well-known key path, generating a new one", logicalClusterId);
        // The cleartext key comes from getEncodedDataKeyBytes, whose algorithm and size are set by
        // the subclass.
        CleartextDataKey cleartextDataKey = new CleartextDataKey(getEncodedDataKeyBytes(logicalClusterId));
        DataEncryptionKeyHolder newKey = encryptKey(logicalClusterId, cleartextDataKey, byokMetadata);
        log.info("[{}] Using key {} as the active key", logicalClusterId, newKey.keySha);
        if (metrics != null && newKey.keyCreationTimeOpt.isPresent()) {
            metrics.updateActiveKeyCreationTime(newKey.keyCreationTimeOpt.get());
        }
        // The cache is switched before the well-known path write, so a failing write leaves the
        // new key active in memory but not recorded for recovery.
        tenantKeyCache.replaceActiveKey(newKey);
        log.info("[{}] Writing out newly generated key {} to the well-known key path", logicalClusterId, newKey.keySha);
        writeWellKnownPathMetadata(logicalClusterId, keyToObjectMetadata(newKey));
    }

    /**
     * Fields are checked in order: sha, then encrypted key, then creation time. Each missing or
     * empty field raises a fatal exception naming that field.
     */
    private DataEncryptionKeyHolder parseKeyFromObjectMetadata(String logicalClusterId,
                                                               ByokMetadata byokMetadata,
                                                               Map<String, String> metadata,
                                                               boolean tolerateMissingCreationTime) {
        String keySha = metadata.get(METADATA_SHA_KEY);
        if (keySha != null && !keySha.isEmpty()) {
            String encryptedDataKey = metadata.get(METADATA_DATA_KEY);
            if (encryptedDataKey != null && !encryptedDataKey.isEmpty()) {
                String keyCreationTime = metadata.get(METADATA_KEY_CREATION_TIME);
                // The creation time check runs only when the caller does not tolerate its absence,
                // which is the active key path.
                if (!tolerateMissingCreationTime && (keyCreationTime == null || keyCreationTime.isEmpty())) {
                    throw new TierObjectStoreFatalException(String.format("[%s] %s metadata field not present", logicalClusterId, METADATA_KEY_CREATION_TIME));
                }

                KeySha parsedKeySha = KeySha.fromBase64Encoded(keySha);
                EncryptedDataKey parsedEncryptedDataKey = EncryptedDataKey.fromBase64Encoded(encryptedDataKey);
                // A present creation time must be a decimal epoch millisecond count; for example,
                // "1000" becomes one second after the epoch. Non-numeric text makes Long.parseLong
                // throw NumberFormatException.
                Optional<Instant> parsedKeyCreationTime = keyCreationTime != null && !keyCreationTime.isEmpty() ? Optional.of(Instant.ofEpochMilli(Long.parseLong(keyCreationTime))) : Optional.empty();
                // decrypt the encrypted data key using the cluster's BYOK metadata
                CleartextDataKey cleartextDataKey = decryptKey(logicalClusterId, parsedEncryptedDataKey, byokMetadata);

                // verify that the keySha computed for the decoded key equals the keySha from the metadata
                DataEncryptionKeyHolder decoded = new DataEncryptionKeyHolder(parsedEncryptedDataKey, cleartextDataKey, parsedKeyCreationTime);
                // A mismatch means the metadata's sha does not belong to the key that was
                // decrypted, so using it could encrypt or decrypt with the wrong key; this is
                // fatal.
                if (!decoded.keySha.equals(parsedKeySha)) {
                    throw new TierObjectStoreFatalException(String.format("[%s] KeySha parsed from object metadata '%s' does not match decoded KeySha '%s'",
                            logicalClusterId, parsedKeySha, decoded.keySha));
                }
                return decoded;
            } else {
                throw new TierObjectStoreFatalException(String.format("[%s] %s metadata field not present", logicalClusterId, METADATA_DATA_KEY));
            }
        } else {
            throw new TierObjectStoreFatalException(String.format("[%s] %s metadata field not present", logicalClusterId, METADATA_SHA_KEY));
        }
    }

    /**
     * The strict variant, used for well-known path metadata, where a creation time is needed to
     * decide whether the key can still be the active one.
     */
    private DataEncryptionKeyHolder parseActiveKeyFromObjectMetadata(String logicalClusterId,
                                                                     ByokMetadata byokMetadata,
                                                                     Map<String, String> metadata) {
        return parseKeyFromObjectMetadata(logicalClusterId, byokMetadata, metadata, false);
    }

    /**
     * Produces the field layout that parseKeyFromObjectMetadata reads back.
     */
    static HashMap<String, String> keyToObjectMetadata(DataEncryptionKeyHolder holder) {
        return keyToObjectMetadata(holder.keySha, holder.encryptedDataKey, holder.keyCreationTimeOpt);
    }

    public static HashMap<String, String> keyToObjectMetadata(KeySha keySha, EncryptedDataKey encryptedDataKey, Optional<Instant> keyCreationTimeOpt) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put(METADATA_SHA_KEY, keySha.base64Encoded());
        // The creation time field is written only when present, so metadata for a key without a
        // time has just the sha and data key fields.
        keyCreationTimeOpt.ifPresent(instant -> metadata.put(METADATA_KEY_CREATION_TIME, Long.toString(instant.toEpochMilli())));
        metadata.put(METADATA_DATA_KEY, encryptedDataKey.base64Encoded());
        return metadata;
    }


    /**
     * Builds the holder for new writes: the active key sha as opaque data, plus the encrypted key
     * bytes wrapped in a ByteBuffer.
     */
    public TierObjectStore.ByokKeyHolder getActiveKey(String logicalClusterId) {
        KeySha active = activeKeySha(logicalClusterId);
        OpaqueData opaqueData = OpaqueData.fromByteArray(active.toRawBytes());
        // For the sha returned when no tenant key applies, the default holder is returned instead
        // of a tenant key.
        if (opaqueData.isEmpty()) {
            return TierObjectStore.ByokKeyHolder.defaultByokKeyHolder();
        }
        // The cache exists here because activeKeySha only returns a tenant key sha after reading
        // it from this tenant's cache.
        TenantKeyCache tenantKeyCache = keyCache.get(logicalClusterId);
        DataEncryptionKeyHolder holder = tenantKeyCache.get(active);
        return new TierObjectStore.ByokKeyHolder(opaqueData, ByteBuffer.wrap(holder.encryptedDataKey.keyMaterial()));
    }

    /**
     * For example, "lkc-ab_orders" is prefixed, while "orders" (no delimiter) and "_orders"
     * (delimiter first) are not.
     */
    public static boolean isTenantPrefixed(String prefixedName) {
        return prefixedName != null && !prefixedName.startsWith(TOPIC_LOGICAL_CLUSTER_ID_DELIMITER)
                && prefixedName.contains(TOPIC_LOGICAL_CLUSTER_ID_DELIMITER);
    }

    private static String extractTenant(String prefixedName) {
        if (!isTenantPrefixed(prefixedName)) {
            throw new IllegalArgumentException("Name is not tenant-prefixed: " + prefixedName);
        }

        // Splits at the first delimiter, so "lkc-ab_my_topic" gives "lkc-ab" and the rest of the
        // name is ignored.
        return prefixedName.substring(0, prefixedName.indexOf(TOPIC_LOGICAL_CLUSTER_ID_DELIMITER));
    }

    public static String getLogicalClusterIdOrThrow(TopicIdPartition partition) {
        String logicalClusterId = maybeGetLogicalClusterId(partition);

        if (logicalClusterId == null) {
            throw new IllegalArgumentException("Can't find logical cluster ID in the partition: " + partition);
        }
        return logicalClusterId;
    }

    /**
     * An IllegalArgumentException from extractTenant is turned into null for an unprefixed topic,
     * but a prefix without the required start, such as "ab_orders", still throws.
     */
    public static String maybeGetLogicalClusterId(TopicIdPartition partition) {
        String logicalClusterId;
        try {
            logicalClusterId = extractTenant(partition.topic());
        } catch (IllegalArgumentException e) {
            return null;
        }

        if (!logicalClusterId.startsWith(LKC_PREFIX)) {
            throw new IllegalArgumentException(String.format(
                    "Found a logical cluster ID: %s that does not start with the prefix: %s", logicalClusterId, LKC_PREFIX));
        }

        return logicalClusterId;
    }

    /**
     * May return null or an empty map when nothing has been written; forceRotate treats both as no
     * recoverable key.
     */
    protected abstract Map<String, String> fetchWellKnownPathMetadata(String logicalClusterId);

    /**
     * Called with the map from keyToObjectMetadata, so whatever it writes must be readable by
     * fetchWellKnownPathMetadata in the same field layout.
     */
    protected abstract void writeWellKnownPathMetadata(String logicalClusterId, Map<String, String> metadata);

    protected abstract CleartextDataKey decryptKey(String logicalClusterId,
                                                   EncryptedDataKey encryptedDataKey,
                                                   ByokMetadata byokMetadata);

    /**
     * The returned holder should carry a creation time; forceRotate only updates the creation time
     * metric when it does, and maybeRotateActiveKey throws later if it does not.
     */
    protected abstract DataEncryptionKeyHolder encryptKey(String logicalClusterId,
                                                          CleartextDataKey cleartextDataKey,
                                                          ByokMetadata byokMetadata);

    /**
     * An algorithm name the provider does not support raises a fatal exception, since retrying
     * cannot help.
     */
    protected byte[] getEncodedDataKeyBytes(String logicalClusterId) {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(getDataEncryptionKeyAlgorithm());
        } catch (GeneralSecurityException e) {
            throw new TierObjectStoreFatalException(
                String.format("[%s] Failed to generate data key due to a non-retryable failure.", logicalClusterId), e);
        }

        // KeyGenerator.init takes the key size in bits.
        keyGenerator.init(getDataEncryptionKeySizeBytes() * 8, new SecureRandom());
        // A new SecureRandom per call seeds each generated key, and getEncoded returns the raw key
        // bytes that are then wrapped as cleartext.
        SecretKey dataKey = keyGenerator.generateKey();
        return dataKey.getEncoded();
    }

    protected abstract String getDataEncryptionKeyAlgorithm();

    protected abstract int getDataEncryptionKeySizeBytes();

    public abstract String getKeyManagementClientEncryptionAlgorithm();

    /**
     * Joins the given prefix, the data type prefix for last active keys, the literal
     * "/last-active-key/" and the cluster id, so each tenant has exactly one path.
     */
    protected static String getLastActiveKeyPath(String prefix, String logicalClusterId) {
        return String.format("%s%s/last-active-key/%s",
                prefix,
                TierObjectStore.DataTypePathPrefix.LAST_ACTIVE_ENCRYPTION_KEY.prefix(),
                logicalClusterId);
    }
}
