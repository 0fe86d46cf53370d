/*
 * Chooses and builds per-object encryption keys for tiered storage from an optional tenant-aware
 * key manager. Uploads ask for the tenant's active key holder. Whether an object is encrypted
 * depends on a manager being present and the object's opaque data being nonempty. Reads turn that
 * opaque data into a key sha, ask the refiller for the key on a cache miss, then derive a
 * per-partition key. Without a manager, the holder calls fall back to the default holder and the
 * read-side call returns a null key.
 */
package kafka.tier.store;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Optional;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.encryption.DataEncryptionKeyHolder;
import kafka.tier.store.encryption.EncryptionKeyCacheRefiller;
import kafka.tier.store.encryption.KeySha;
import kafka.tier.store.encryption.TenantAwareEncryptionKeyManager;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

import org.slf4j.Logger;

/**
 * Per-tenant encryption of a store's objects: each object is encrypted by the store with a key
 * derived from the tenant's data key (named by the object's opaque data) and its partition.
 */
public final class TierObjectStoreByokUtils {
    private TierObjectStoreByokUtils() {
    }

    /** The active key of the partition's tenant, or the default holder (no encryption). */
    public static TierObjectStore.ByokKeyHolder getByokKeyHolderForTopicIdPartition(
            TopicIdPartition topicIdPartition, Optional<TenantAwareEncryptionKeyManager> keyManagerOpt, Logger log) {
        // Without a key manager there is no per-tenant encryption, so the default holder is
        // returned rather than null.
        if (!keyManagerOpt.isPresent()) {
            return TierObjectStore.ByokKeyHolder.defaultByokKeyHolder();
        }
        String logicalClusterId = TenantAwareEncryptionKeyManager.maybeGetLogicalClusterId(topicIdPartition);
        // A partition outside any tenant is left without per-tenant encryption instead of failing
        // the call.
        if (logicalClusterId == null) {
            log.debug("{} belongs to no tenant, its segments are not encrypted per tenant", topicIdPartition);
            return TierObjectStore.ByokKeyHolder.defaultByokKeyHolder();
        }
        return keyManagerOpt.get().getActiveKey(logicalClusterId);
    }

    public static boolean shouldUploadEncrypted(ObjectMetadata objectMetadata, String key,
                                                Optional<TenantAwareEncryptionKeyManager> keyManagerOpt) {
        // Encrypts only when a manager exists and the object's opaque data names a data key.
        return keyManagerOpt.isPresent() && !objectMetadata.opaqueData().isEmpty();
    }

    public static byte[] generateRawEncryptionKeyForObject(TopicIdPartition topicIdPartition, KeySha keySha,
                                                           Optional<TenantAwareEncryptionKeyManager> keyManagerOpt) {
        // Expects keyManagerOpt to be present, and the partition must belong to a tenant or
        // getLogicalClusterIdOrThrow throws.
        String logicalClusterId = TenantAwareEncryptionKeyManager.getLogicalClusterIdOrThrow(topicIdPartition);
        DataEncryptionKeyHolder holder = keyManagerOpt.get().key(logicalClusterId, keySha);
        // A data key missing from the cache is reported as retriable, since a later attempt may
        // find it, for instance after a refill.
        if (holder == null) {
            throw new TierObjectStoreRetriableException(String.format("[%s] data key %s is not known yet", logicalClusterId, keySha));
        }
        return deriveKey(holder, topicIdPartition);
    }

    /**
     * The key to read or check an object with, or null when it is not encrypted per tenant. A data
     * key not in the cache is asked of the refiller first.
     */
    public static byte[] maybeGetRawEncryptionKeyForObject(String key, ObjectType objectType, ObjectStoreMetadata objectMetadata,
                                                           Optional<TenantAwareEncryptionKeyManager> keyManagerOpt,
                                                           Optional<EncryptionKeyCacheRefiller> refillerOpt, Logger log) {
        // This is the same test as on upload: with no manager or with empty opaque data, the
        // object is read without a per-tenant key.
        if (!keyManagerOpt.isPresent() || objectMetadata.opaqueData().isEmpty()) {
            return null;
        }
        TopicIdPartition topicIdPartition = objectMetadata.topicIdPartition();
        // The object's opaque data holds the raw bytes of its data key's sha.
        KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
        String logicalClusterId = TenantAwareEncryptionKeyManager.getLogicalClusterIdOrThrow(topicIdPartition);
        // The refiller runs only on a cache miss and only when one is given; if the refill does
        // not load the key, the next call throws a retriable exception.
        if (keyManagerOpt.get().key(logicalClusterId, keySha) == null && refillerOpt.isPresent()) {
            log.info("[{}] data key {} of {} is not cached, refilling", logicalClusterId, keySha, key);
            refillerOpt.get().refill(keyManagerOpt.get(), topicIdPartition, keySha);
        }
        return generateRawEncryptionKeyForObject(topicIdPartition, keySha, keyManagerOpt);
    }

    /**
     * Derives a per-partition key as HMAC-SHA256 over "<topicId>-<partition>", keyed with the
     * cleartext data key, so partitions sharing a data key get distinct 32-byte keys; partition 3
     * signs the UTF-8 bytes of "<topicId>-3".
     */
    private static byte[] deriveKey(DataEncryptionKeyHolder holder, TopicIdPartition topicIdPartition) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(holder.cleartextDataKey.keyMaterial(), "HmacSHA256"));
            return mac.doFinal((topicIdPartition.topicId() + "-" + topicIdPartition.partition()).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or an unusable key will not go away on retry, so it is reported
            // as fatal.
            throw new TierObjectStoreFatalException("failed to derive an object key", e);
        }
    }
}
