/*
 * Defines the operations a tiered storage backend provides, and implements fragment reads and
 * asynchronous calls on top of them. A fragment read first resolves the metadata and fragment type
 * to a FragmentLocation. It then turns relative byte offsets into offsets within the stored object
 * and passes them to the backend's getObject. By default each asynchronous method runs its
 * synchronous counterpart on the calling thread. It returns an already completed future, with any
 * exception carried as a failed future.
 */
package kafka.tier.store;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.objects.FragmentLocation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;

/**
 * An object store that holds tiered segments and the other tier objects. Fragments are read
 * through {@link #getObjectStoreFragment}, which finds the object and byte range a fragment lies
 * in. The asynchronous calls run the synchronous ones unless a store overrides them.
 */
public abstract class TierObjectStore {
    /**
     * Names the kind of store; getName returns the same text as the constant's name.
     */
    public enum Backend {
        S3("S3"),
        Mock("Mock");

        private final String name;

        Backend(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum BucketHealthResult {
        HEALTHY,
        BYOK,
        PERMISSION,
        UNCLASSIFIED
    }

    /** The first part of each key after the store's prefix, by the kind of data under it. */
    public enum DataTypePathPrefix {
        TIER_DATA("0"),
        DURABILITY_AUDITS("durability-audits"),
        TIER_STATE_SNAPSHOT("tier-state-snapshots"),
        HEALTH_CHECK("health-check"),
        LAST_ACTIVE_ENCRYPTION_KEY("encryption-keys"),
        KRAFT_SNAPSHOT("kraft-snapshots");

        private final String prefix;

        DataTypePathPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String prefix() {
            return prefix;
        }
    }

    /** The opaque data and wrapped data key an upload is to be encrypted with. */
    public static class ByokKeyHolder {
        public final OpaqueData opaqueData;
        /**
         * Empty in the default holder; the constructor keeps the buffer as given.
         */
        public final ByteBuffer encryptedDataKey;

        public ByokKeyHolder(OpaqueData opaqueData, ByteBuffer encryptedDataKey) {
            this.opaqueData = opaqueData;
            this.encryptedDataKey = encryptedDataKey;
        }

        /** No key: the upload is not encrypted. */
        public static ByokKeyHolder defaultByokKeyHolder() {
            // ZEROED is one shared instance, which works because OpaqueData hands out only copies
            // of its bytes.
            return new ByokKeyHolder(OpaqueData.ZEROED, ByteBuffer.allocate(0));
        }
    }

    /**
     * Names one version of one key, in the form deleteVersions takes.
     */
    public static class KeyAndVersion {
        private final String key;
        private final String versionId;

        public KeyAndVersion(String key, String versionId) {
            this.key = key;
            this.versionId = versionId;
        }

        public String key() {
            return key;
        }

        public String versionId() {
            return versionId;
        }
    }

    public static class TierObjectAttribute {
        public boolean exist;
        public long size;

        /**
         * The one-argument form sets size to 0.
         */
        public TierObjectAttribute(boolean exist) {
            this(exist, 0);
        }

        public TierObjectAttribute(boolean exist, long size) {
            this.exist = exist;
            this.size = size;
        }
    }

    /** The objects a legacy (not combined) segment is stored as. */
    public static List<ObjectType> getObjectTypesPerSegment() {
        // Returns an immutable list of six object types, so adding to it throws.
        return List.of(ObjectType.SEGMENT, ObjectType.OFFSET_INDEX, ObjectType.TIMESTAMP_INDEX,
            ObjectType.TRANSACTION_INDEX, ObjectType.PRODUCER_STATE, ObjectType.EPOCH_STATE);
    }

    /**
     * Also passed to toFragmentLocation on every fragment read.
     */
    public abstract String keyPrefix();

    public abstract Backend getBackend();

    /** The keys under the prefix; with version info, each key's versions, newest first. */
    public abstract Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean getVersionInfo);

    /**
     * Takes byte offsets within the stored object, not within a fragment; getObjectStoreFragment
     * converts them. When called from there, the start is always set, as the fragment's start plus
     * any relative start.
     */
    protected abstract TierObjectStoreResponse getObject(ObjectStoreMetadata objectMetadata, ObjectType objectType,
                                                         Long byteOffsetStart, Long byteOffsetEndExclusive,
                                                         VersionInformation versionInformation) throws IOException;

    public abstract ByteBuffer getSnapshot(ObjectStoreMetadata metadata, FragmentType fragmentType, int estimatedBufferSize);

    public abstract ByokKeyHolder prepPutSegment(TopicIdPartition topicIdPartition) throws TierObjectStoreRetriableException, IOException;

    public abstract String putObject(ObjectStoreMetadata objectMetadata, File file, ObjectType objectType) throws IOException;

    public abstract String putBuffer(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType) throws IOException;

    public abstract void restoreObjectByCopy(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion);

    public abstract void putSegment(TierSegmentUpload<?> tierSegmentUpload) throws IOException;

    public abstract void deleteSegment(ObjectMetadata objectMetadata) throws IOException;

    public abstract BucketHealthResult checkBucketHealth();

    /**
     * KRaftSnapshotObjectUtils.deleteObject may call this with an empty list.
     */
    public abstract void deleteVersions(List<KeyAndVersion> keys);

    public abstract TierObjectAttribute objectExists(ObjectStoreMetadata objectMetadata, ObjectType type) throws IOException;

    public abstract void initMultiTenantEncryptionSupport(MultiTenantMetadata multiTenantMetadata,
                                                          ReplicaManager replicaManager,
                                                          KafkaScheduler kafkaScheduler);

    /**
     * Does nothing by default; a store that holds resources can override it.
     */
    public void close() {
    }

    public TierObjectStoreResponse getObjectStoreFragment(ObjectStoreMetadata objectMetadata,
                                                          FragmentType fragmentType) throws IOException {
        // Passing nulls reads the whole fragment with no version given.
        return getObjectStoreFragment(objectMetadata, fragmentType, null, null, null);
    }

    /**
     * Reads a fragment, or the part of it between the relative offsets (an open end reads to the
     * fragment's end).
     */
    public TierObjectStoreResponse getObjectStoreFragment(ObjectStoreMetadata objectMetadata,
                                                          FragmentType fragmentType,
                                                          Long relativeByteOffsetStart,
                                                          Long relativeByteOffsetEndExclusive,
                                                          VersionInformation versionInformation) throws IOException {
        // Suppose a fragment lies at bytes 1000 up to 5000 of its object. Read with relative
        // offsets 100 and 300, it becomes the object range 1100 up to 1300; with both offsets
        // null, the range is 1000 up to 5000.
        FragmentLocation location = location(objectMetadata, fragmentType);
        return getObject(objectMetadata, location.objectType(), start(location, relativeByteOffsetStart),
            end(location, relativeByteOffsetEndExclusive), versionInformation);
    }

    public CompletableFuture<TierObjectStoreResponse> getObjectStoreFragmentAsync(ObjectStoreMetadata objectMetadata,
                                                                                  FragmentType fragmentType) {
        return getObjectStoreFragmentAsync(objectMetadata, fragmentType, null, null, null);
    }

    public CompletableFuture<TierObjectStoreResponse> getObjectStoreFragmentAsync(ObjectStoreMetadata objectMetadata,
                                                                                  FragmentType fragmentType,
                                                                                  Long relativeByteOffsetStart,
                                                                                  Long relativeByteOffsetEndExclusive,
                                                                                  VersionInformation versionInformation) {
        FragmentLocation location;
        try {
            // A fragment that the metadata lacks throws IllegalArgumentException from location. It
            // is caught here so that the async caller sees it as a failed future rather than a
            // thrown exception.
            location = location(objectMetadata, fragmentType);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
        return getObjectAsync(objectMetadata, location.objectType(), start(location, relativeByteOffsetStart),
            end(location, relativeByteOffsetEndExclusive), versionInformation);
    }

    protected CompletableFuture<TierObjectStoreResponse> getObjectAsync(ObjectStoreMetadata objectMetadata, ObjectType objectType,
                                                                        Long byteOffsetStart, Long byteOffsetEndExclusive,
                                                                        VersionInformation versionInformation) {
        // Protected so a store can replace it with a truly asynchronous read; both async fragment
        // methods go through it.
        return call(() -> getObject(objectMetadata, objectType, byteOffsetStart, byteOffsetEndExclusive, versionInformation));
    }

    public CompletableFuture<Map<String, List<VersionInformation>>> listObjectAsync(String keyPrefix, boolean getVersionInfo) {
        return call(() -> listObject(keyPrefix, getVersionInfo));
    }

    public CompletableFuture<ByteBuffer> getSnapshotAsync(ObjectStoreMetadata metadata, FragmentType fragmentType, int estimatedBufferSize) {
        return call(() -> getSnapshot(metadata, fragmentType, estimatedBufferSize));
    }

    public CompletableFuture<String> putObjectAsync(ObjectStoreMetadata objectMetadata, File file, ObjectType objectType) {
        return call(() -> putObject(objectMetadata, file, objectType));
    }

    public CompletableFuture<String> putBufferAsync(ObjectStoreMetadata objectMetadata, ByteBuffer buffer, ObjectType objectType) {
        return call(() -> putBuffer(objectMetadata, buffer, objectType));
    }

    public CompletableFuture<Void> restoreObjectByCopyAsync(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion) {
        return call(() -> {
            // Void results are returned as null to fit Callable.
            restoreObjectByCopy(objectMetadata, key, lastLiveVersion);
            return null;
        });
    }

    public CompletableFuture<Void> putSegmentAsync(TierSegmentUpload<?> tierSegmentUpload) {
        return call(() -> {
            putSegment(tierSegmentUpload);
            return null;
        });
    }

    public CompletableFuture<Void> deleteSegmentAsync(ObjectMetadata objectMetadata) {
        return call(() -> {
            deleteSegment(objectMetadata);
            return null;
        });
    }

    public CompletableFuture<Void> deleteVersionsAsync(List<KeyAndVersion> keys) {
        return call(() -> {
            deleteVersions(keys);
            return null;
        });
    }

    public CompletableFuture<TierObjectAttribute> objectExistsAsync(ObjectStoreMetadata objectMetadata, ObjectType type) {
        return call(() -> objectExists(objectMetadata, type));
    }

    private FragmentLocation location(ObjectStoreMetadata objectMetadata, FragmentType fragmentType) {
        // An empty Optional, meaning the metadata has no fragment of this type, becomes an
        // IllegalArgumentException that names both the type and the metadata.
        return objectMetadata.toFragmentLocation(keyPrefix(), fragmentType).orElseThrow(() ->
            new IllegalArgumentException("No " + fragmentType + " fragment in " + objectMetadata));
    }

    private static Long start(FragmentLocation location, Long relativeStart) {
        // A null relative start means the fragment's first byte.
        return location.startByteOffset() + (relativeStart == null ? 0 : relativeStart);
    }

    private static Long end(FragmentLocation location, Long relativeEndExclusive) {
        // A null relative end means the fragment's own end. Otherwise the end is counted from the
        // fragment's start, not from the relative start.
        return relativeEndExclusive == null ? location.endByteOffsetExclusive() : Long.valueOf(location.startByteOffset() + relativeEndExclusive);
    }

    private static <T> CompletableFuture<T> call(Callable<T> call) {
        try {
            // Runs the call on the current thread before returning, so the future is already
            // complete and a slow call blocks the caller.
            return CompletableFuture.completedFuture(call.call());
        } catch (Exception e) {
            // Checked and runtime exceptions both end up in the failed future; an Error is not
            // caught and is thrown to the caller.
            return CompletableFuture.failedFuture(e);
        }
    }
}
