/*
 * Keeps an in-memory tier object store for tests in a static map shared by every instance in the
 * JVM, where each full key path holds a deque of versions with the newest at the head. Uploads
 * read each file, stream or buffer into a byte array and push it as a new head version, along with
 * the encryption key context's metadata and cleartext data key. Reads look at the head, or at an
 * explicit version, and compare data keys. Deletes push a shared marker that hides the key. Public
 * hook fields let tests inject retriable or checksum failures, and getStored, fragmentCount and
 * getChecksums expose what was written.
 */
package kafka.tier.store;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;

import io.confluent.kafka.storage.checksum.ChecksumInfo;
import io.confluent.kafka.storage.checksum.E2EChecksumStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;
import kafka.tier.exceptions.E2EChecksumInvalidException;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;
import kafka.tier.store.encryption.CleartextDataKey;
import kafka.tier.store.encryption.EncryptionKeyManager;
import kafka.tier.store.encryption.KeyContext;
import kafka.tier.store.encryption.KeySha;
import kafka.tier.store.objects.CompactedSegmentUpload;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.ThrottledSegmentUpload;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;
import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.ByteBufferInputStream;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.multitenant.MultiTenantMetadata;
import org.apache.kafka.server.util.KafkaScheduler;

import scala.Function3;

public class MockInMemoryTierObjectStore extends TierObjectStore implements AutoCloseable {
    /**
     * One shared marker instance, matched by identity (==) everywhere except listObject, which
     * matches its version id string. Its data is null, so every reader checks for it before
     * touching data.
     */
    public static UploadedObject deleteMarker = new UploadedObject(new HashMap<>(), null, null, new VersionInformation("delete-marker"), System.currentTimeMillis());
    /**
     * Consulted only by getObjectStoreFragment; returning true for a fragment type makes that
     * fetch throw a retriable exception. A null value disables it.
     */
    public Function<FragmentType, Boolean> throwOnFragmentFetchCondition = fragmentType -> false;
    /**
     * Receives an operation name ("putObject", "putBuffer", "putSegment(ThrottledSegmentUpload)",
     * "putSegment(CompactedSegmentUpload)" or "E2EChecksumValidation"), the metadata and the
     * object type; returning true makes that operation fail. A null value disables it.
     */
    public Function3<String, ObjectStoreMetadata, ObjectType, Boolean> throwOnCondition = null;
    /**
     * Called unconditionally at the start of listObject, so it must not be set to null.
     */
    public Supplier<Boolean> throwOnListCondition = () -> false;

    /**
     * Static, so instances with the same prefix see each other's objects; only distinct prefixes
     * keep them apart. The head of each deque is the newest version, because upload,
     * restoreObjectByCopy and markDelete all use addFirst.
     */
    private static final ConcurrentHashMap<String, ConcurrentLinkedDeque<UploadedObject>> KEY_TO_BLOB = new ConcurrentHashMap<>();
    /**
     * Per-instance count of fragments written successfully, by type; a failure injected after the
     * write is not counted.
     */
    private final ConcurrentHashMap<FragmentType, Integer> fragmentCounts = new ConcurrentHashMap<>();

    private final MockInMemoryTierObjectStoreConfig config;
    private final String keyPrefix;
    private final EncryptionKeyManager encryptionKeyManager;

    /**
     * When empty, updateChecksums does nothing and checksums stays empty.
     */
    private final Optional<E2EChecksumStore> checksumStoreOpt;
    /**
     * Holds the latest checksum info seen for the segment, offset index and timestamp index files,
     * replaced on each upload.
     */
    private final ConcurrentHashMap<FragmentType, ChecksumInfo> checksums = new ConcurrentHashMap<>();

    /**
     * Generated fresh each time the class loads, so encrypted objects can only be read back within
     * the same JVM. It also serves as the lock for wellKnownKeyPathMetadata.
     */
    private static final Aead MASTER_KEY;
    /**
     * Static, so key path metadata written through one instance's hook is returned by every other
     * instance's hook.
     */
    private static Map<String, String> wellKnownKeyPathMetadata = null;

    static {
        try {
            // The AEAD types must be registered before the template can be resolved and a keyset
            // generated. Any failure is rethrown unchecked, which makes class initialisation
            // itself fail.
            AeadConfig.register();
            KeyTemplate keyTemplate = KeyTemplates.get("AES256_GCM_RAW");
            KeysetHandle keySetHandle = KeysetHandle.generateNew(keyTemplate);
            MASTER_KEY = keySetHandle.getPrimitive(Aead.class);
        } catch (GeneralSecurityException e) {
            throw new TierObjectStoreFatalException("failed to initialize Tink", e);
        }
    }

    @Override
    public String keyPrefix() {
        return keyPrefix;
    }

    /**
     * Every constructor chains to the four-argument one; metrics may be null and the checksum
     * store is empty unless one is given.
     */
    public MockInMemoryTierObjectStore(Time time,
                                       MockInMemoryTierObjectStoreConfig config) {
        this(time, config, Optional.empty());
    }

    public MockInMemoryTierObjectStore(Time time,
                                       MockInMemoryTierObjectStoreConfig config,
                                       Optional<E2EChecksumStore> checksumStoreOpt) {
        this(time, null, config, checksumStoreOpt);
    }

    public MockInMemoryTierObjectStore(Time time,
                                       Metrics metrics,
                                       MockInMemoryTierObjectStoreConfig config) {
        this(time, metrics, config, Optional.empty());
    }

    public MockInMemoryTierObjectStore(Time time,
                                       Metrics metrics,
                                       MockInMemoryTierObjectStoreConfig config,
                                       Optional<E2EChecksumStore> checksumStoreOpt) {
        this.config = config;
        keyPrefix = config.prefix;
        encryptionKeyManager = new EncryptionKeyManager(time,
                                                        metrics,
                                                        MASTER_KEY,
                                                        Duration.ofSeconds(1L));

        // The well-known key path metadata is kept in a static field rather than in KEY_TO_BLOB,
        // so it never appears in getStored or listObject. Both accessors lock on MASTER_KEY so
        // writes and reads across instances are seen consistently.
        encryptionKeyManager.bindHook(new EncryptionKeyManager.WellKnownKeypathHook() {
            @Override
            public void writeWellKnownPathMetadata(Map<String, String> metadata) {
                synchronized (MASTER_KEY) {
                    wellKnownKeyPathMetadata = metadata;
                }
            }

            @Override
            public Map<String, String> fetchWellKnownPathMetadata() {
                synchronized (MASTER_KEY) {
                    return wellKnownKeyPathMetadata;
                }
            }
        });

        this.checksumStoreOpt = checksumStoreOpt;
    }

    /**
     * Built from getStored, so keys whose head is a delete marker are left out even when they
     * match this instance's prefix.
     */
    public List<String> getStoredKeys() {
        return getStored().keySet().stream()
                .filter(k -> k.startsWith(keyPrefix))
                .collect(Collectors.toList());
    }

    /**
     * A fragment type that was never uploaded reports 0 rather than null.
     */
    public Integer fragmentCount(FragmentType fragmentType) {
        return fragmentCounts.getOrDefault(fragmentType, 0);
    }

    /**
     * Returns the live map, so tests see later uploads and can clear it between steps.
     */
    public ConcurrentHashMap<FragmentType, ChecksumInfo> getChecksums() {
        return checksums;
    }

    private boolean shouldThrow(String method, ObjectStoreMetadata metadata, ObjectType objectType) {
        return (throwOnCondition != null && throwOnCondition.apply(method, metadata, objectType));
    }

    // test-method: return keys to data (excluding ones that have been deleted) in tier object store
    public ConcurrentHashMap<String, byte[]> getStored() {
        // Takes the head version of each key across all prefixes. The returned map holds the
        // stored arrays themselves, so changing them changes the store.
        ConcurrentHashMap<String, byte[]> returnMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, ConcurrentLinkedDeque<UploadedObject>> entry : KEY_TO_BLOB.entrySet()) {
            if (!entry.getValue().isEmpty() && entry.getValue().getFirst() != deleteMarker) {
                returnMap.put(entry.getKey(), entry.getValue().getFirst().data);
            }
        }

        return returnMap;
    }

    /**
     * Builds a 1024-character id from a 62-symbol alphabet. Its length alone means it can never
     * equal the 13-character "delete-marker" id, and two ids colliding is vanishingly unlikely.
     */
    private String generateVersion() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String digits = "0123456789";
        String lettersAndDigits = letters + digits;
        Random random = new Random();

        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 1024; i++) {
            b.append(lettersAndDigits.charAt(random.nextInt(lettersAndDigits.length())));
        }
        return b.toString();
    }

    @Override
    public Backend getBackend() {
        return Backend.Mock;
    }

    @Override
    public Map<String, List<VersionInformation>> listObject(String keyPrefix, boolean getVersionInfo) {
        // With getVersionInfo true, each key under the prefix is returned, deleted or not, with
        // every version newest first, including the delete marker's entry. With false, only keys
        // whose head is not a delete marker are returned, each mapped to an empty list.
        if (throwOnListCondition.get()) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }

        Map<String, List<VersionInformation>> blobKeysToVersions = new HashMap<>();
        for (Map.Entry<String, ConcurrentLinkedDeque<UploadedObject>> entry : KEY_TO_BLOB.entrySet()) {
            String blobKey = entry.getKey();
            if (!blobKey.startsWith(keyPrefix)) continue;

            ConcurrentLinkedDeque<UploadedObject> uploadedObjects = entry.getValue();
            LinkedList<VersionInformation> versionInformation = new LinkedList<>();
            if (getVersionInfo) {
                uploadedObjects.forEach(blobWithMetadata ->
                        versionInformation.add(blobWithMetadata.versionInfo));
                blobKeysToVersions.put(blobKey, versionInformation);
            } else if (!uploadedObjects.getFirst().getVersionId().equals("delete-marker")) {
                // only return non-deleted objects
                blobKeysToVersions.put(blobKey, versionInformation);
            }
        }
        return blobKeysToVersions;
    }

    @Override
    public TierObjectStoreResponse getObjectStoreFragment(ObjectStoreMetadata objectMetadata,
                                                          FragmentType fragmentType,
                                                          Long relativeByteOffsetStart,
                                                          Long relativeByteOffsetEndExclusive,
                                                          VersionInformation versionInformation) throws IOException {
        // The injected failure is raised before the superclass resolves the fragment, so no read
        // of the store happens.
        if (throwOnFragmentFetchCondition != null && throwOnFragmentFetchCondition.apply(fragmentType)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }

        return super.getObjectStoreFragment(objectMetadata,
                                            fragmentType,
                                            relativeByteOffsetStart,
                                            relativeByteOffsetEndExclusive,
                                            versionInformation);
    }

    @Override
    public TierObjectStoreResponse getObject(ObjectStoreMetadata objectMetadata,
                                             ObjectType objectType,
                                             Long byteOffsetStart,
                                             Long byteOffsetEndExclusive,
                                             VersionInformation versionInformation) throws TierObjectStoreRetriableException {
        // The key path is built from this instance's prefix, so an object stored by another
        // instance with a different prefix is not found here.
        String key = keyPath(objectMetadata, objectType);
        ConcurrentLinkedDeque<UploadedObject> uploadedObjectLinkedList = KEY_TO_BLOB.get(key);

        // key not found, or the head of the deque for this key is a delete marker
        if (uploadedObjectLinkedList == null
                || uploadedObjectLinkedList.isEmpty()
                || (versionInformation == null && uploadedObjectLinkedList.getFirst() == deleteMarker)) {
            // A deleted key is still readable when an explicit version is asked for; only a
            // version-less read treats the delete marker as missing.
            throw new TierObjectStoreRetriableException(String.format("Key not found: %s", key));
        }

        // An explicit version is searched from the head, so if two entries share an id the newest
        // wins. Without a version, the head is used.
        UploadedObject uploadedObject = versionInformation != null ?
                KEY_TO_BLOB.get(key).stream().filter(obj -> Objects.equals(obj.getVersionId(), versionInformation.getVersionId())).findFirst().get() :
                uploadedObjectLinkedList.getFirst();
        byte[] blob = uploadedObject.data;
        // ZEROED opaque data marks an unencrypted object; otherwise its raw bytes are the SHA of
        // the key that was used at upload.
        if (!objectMetadata.opaqueData().equals(OpaqueData.ZEROED)) {
            KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
            KeyContext keyContext = encryptionKeyManager.keyContext(keySha);
            // A fresh instance has not seen this key yet, so the key is registered from the
            // metadata stored with the object at upload. The resulting SHA must equal the one in
            // the request.
            if (keyContext == null) {
                // key not known yet: register it from the object's metadata and sanity check that it matches the key from the segment metadata
                KeySha registeredKeySha = encryptionKeyManager.registerKeyFromObjectMetadata(uploadedObject.metadata);
                if (!registeredKeySha.equals(keySha)) {
                    throw new IllegalStateException("key sha does not match");
                }

                keyContext = encryptionKeyManager.keyContext(registeredKeySha);
            }

            // The stored bytes were never encrypted, so matching the data key recorded at upload
            // is the only check that the right key would decrypt them.
            if (!keyContext.cleartextDataKey.equals(uploadedObject.cleartextDataKey)) {
                throw new IllegalStateException("decryption failed, decrypted data keys do not match");
            }
        } else {
            // Reading an object that carries a data key, without giving opaque data, is treated as
            // an error rather than returning its bytes.
            if (uploadedObject.encrypted()) {
                throw new IllegalStateException("tried to download an encrypted object without OpaqueData");
            }
        }

        // A null start reads from 0, and the end is clamped to the blob length. For a 100-byte
        // blob, start 10 and end null give 90 bytes; start 10 and end 50 give 40. The clamp
        // happens before the int cast, so the cast cannot overflow.
        int start = byteOffsetStart != null ? byteOffsetStart.intValue() : 0;
        int end = (int) Math.min(byteOffsetEndExclusive != null ? byteOffsetEndExclusive : Long.MAX_VALUE, blob.length);
        int byteBufferSize = end - start;

        ByteBuffer buf = ByteBuffer.allocate(byteBufferSize);
        buf.put(blob, start, byteBufferSize);
        // Flipping resets the position to 0, so the caller reads the copied range from its first
        // byte.
        buf.flip();
        return new MockInMemoryTierObjectStoreResponse(new ByteBufferInputStream(buf));
    }

    @Override
    public ByteBuffer getSnapshot(ObjectStoreMetadata metadata,
                                  FragmentType fragmentType,
                                  int estimatedBufferSize) {
        // Only the three snapshot fragment types are accepted; anything else fails before any
        // fetch, so that error is not wrapped as retriable.
        if (fragmentType != FragmentType.TIER_PARTITION_STATE_METADATA_SNAPSHOT
                && fragmentType != FragmentType.TIER_STATE_SNAPSHOT
                && fragmentType != FragmentType.PRODUCER_STATE) {
            throw new IllegalArgumentException("getSnapshot does not support the given "
                    + "fragmentType: " + fragmentType);
        }

        // Every failure from the fetch, including an injected one, is rethrown as retriable with
        // the cause attached. Closing the response is handled by try-with-resources.
        try (TierObjectStoreResponse response = getObjectStoreFragment(metadata, fragmentType)) {
            return ByteBuffer.wrap(response.getInputStream().readAllBytes());
        } catch (Exception e) {
            throw new TierObjectStoreRetriableException("Encountered an exception when fetching" +
                    " snapshot from object store.", e);
        }
    }

    @Override
    public ByokKeyHolder prepPutSegment(TopicIdPartition topicIdPartition) throws TierObjectStoreRetriableException {
        // The active key is used only when the manager has one; otherwise the default holder is
        // returned.
        KeySha activeKeySha = encryptionKeyManager.activeKeySha();
        if (activeKeySha != null) {
            return encryptionKeyManager.getActiveKey();
        } else {
            return ByokKeyHolder.defaultByokKeyHolder();
        }
    }

    @Override
    public void initMultiTenantEncryptionSupport(MultiTenantMetadata multiTenantMetadata,
                                                 ReplicaManager replicaManager,
                                                 KafkaScheduler kafkaScheduler) {
        // no-op
    }

    /**
     * compute runs atomically for the key in a ConcurrentHashMap, so concurrent uploads do not
     * lose increments; a missing count starts at 1.
     */
    private void incrementFragmentCount(FragmentType fragmentType) {
        fragmentCounts.compute(fragmentType, (key, integer) -> {
            if (integer == null) return 1;
            return integer + 1;
        });
    }

    /**
     * Returns null for an unencrypted upload. An encrypted upload needs its key to be known to
     * this instance's manager already, and is otherwise fatal rather than retriable.
     */
    private KeyContext getKeyCtx(ObjectMetadata objectMetadata) {
        if (objectMetadata.opaqueData().equals(OpaqueData.ZEROED)) {
            return null;
        }

        KeySha keySha = KeySha.fromRawBytes(objectMetadata.opaqueData().intoByteArray());
        KeyContext keyCtx = encryptionKeyManager.keyContext(keySha);
        if (keyCtx == null) {
            throw new TierObjectStoreFatalException(String.format(
                    "no key context on upload for '%s'", keySha));
        }
        return keyCtx;
    }

    /**
     * Checksums are looked up by the file's absolute path; a missing store or a missing entry
     * leaves the previous value untouched.
     */
    private void updateChecksums(FragmentType type, File file) {
        checksumStoreOpt
                .flatMap(checksumStore -> checksumStore.store().get(file.getAbsolutePath()))
                .ifPresent(checksumInfo -> {
                    checksums.put(type, checksumInfo);
                });
    }

    /**
     * The combined object is written before any injected failure is checked, so a mocked failure
     * leaves the object stored but adds no fragment counts or checksums.
     */
    private void putSegmentAsCombinedObject(TierSegmentUpload<?> tierSegmentUpload) throws IOException {
        KeyContext keyCtx = getKeyCtx(tierSegmentUpload.objectMetadata());
        String combinedObjectKeyPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.SEGMENT_WITH_METADATA);

        try (CombinedObjectStream combinedObjectStream = tierSegmentUpload.makeCombinedObjectStream()) {
            // The bytes go into a single int-indexed array, so anything longer than
            // Integer.MAX_VALUE cannot be held.
            if (combinedObjectStream.length() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("MockInMemoryTierObjectStore does not support storing combined objects with size over Integer.MAX_VALUE");
            }

            writeInputStreamToArray(
                    combinedObjectKeyPath,
                    combinedObjectStream,
                    (int) combinedObjectStream.length(),
                    keyCtx);
        }

        // mock throwing for Throttled/Compaction upload
        if (tierSegmentUpload instanceof ThrottledSegmentUpload
                && shouldThrow("putSegment(ThrottledSegmentUpload)",
                               tierSegmentUpload.objectMetadata(),
                               ObjectType.SEGMENT_WITH_METADATA)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }

        if (tierSegmentUpload instanceof CompactedSegmentUpload
                && shouldThrow("putSegment(CompactedSegmentUpload)",
                               tierSegmentUpload.objectMetadata(),
                               ObjectType.SEGMENT_WITH_METADATA)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }

        // mock E2E checksum validation failure
        if (shouldThrow("E2EChecksumValidation",
                        tierSegmentUpload.objectMetadata(),
                        ObjectType.SEGMENT_WITH_METADATA)) {
            throw new E2EChecksumInvalidException(tierSegmentUpload.objectMetadata(), new Exception());
        }

        // Each fragment packed into the combined object is counted once, as if it had been
        // uploaded separately.
        for (FragmentType ft : tierSegmentUpload.orderedFragmentsForCombinedObject().keySet()) {
            incrementFragmentCount(ft);
        }

        // update checksums
        updateChecksums(FragmentType.SEGMENT, tierSegmentUpload.segment());
        updateChecksums(FragmentType.OFFSET_INDEX, tierSegmentUpload.offsetIdx());
        updateChecksums(FragmentType.TIMESTAMP_INDEX, tierSegmentUpload.timestampIdx());
    }

    /**
     * Each fragment goes to its own key, in this order: segment, offset index, timestamp index,
     * then the optional producer state, transaction index and epoch state. An injected failure is
     * checked right after the segment write, so a mocked failure leaves only the segment stored.
     */
    private void putSegmentAsMultiObject(TierSegmentUpload<?> tierSegmentUpload) {
        KeyContext keyCtx = getKeyCtx(tierSegmentUpload.objectMetadata());

        String segmentKeyPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.SEGMENT);
        writeFileToArray(segmentKeyPath, tierSegmentUpload.segment(), keyCtx);

        // mock throwing for Throttled/Compaction upload
        if (tierSegmentUpload instanceof ThrottledSegmentUpload
                && shouldThrow("putSegment(ThrottledSegmentUpload)",
                               tierSegmentUpload.objectMetadata(),
                               ObjectType.SEGMENT)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }
        if (tierSegmentUpload instanceof CompactedSegmentUpload
                && shouldThrow("putSegment(CompactedSegmentUpload)",
                               tierSegmentUpload.objectMetadata(),
                               ObjectType.SEGMENT)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }


        // mock E2E checksum validation failure
        if (shouldThrow("E2EChecksumValidation",
                        tierSegmentUpload.objectMetadata(),
                        ObjectType.SEGMENT)) {
            throw new E2EChecksumInvalidException(tierSegmentUpload.objectMetadata(), new Exception());
        }
        incrementFragmentCount(FragmentType.SEGMENT);

        updateChecksums(FragmentType.SEGMENT, tierSegmentUpload.segment());

        String offsetIndexKeyPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.OFFSET_INDEX);
        writeFileToArray(offsetIndexKeyPath, tierSegmentUpload.offsetIdx(), keyCtx);
        incrementFragmentCount(FragmentType.OFFSET_INDEX);

        updateChecksums(FragmentType.OFFSET_INDEX, tierSegmentUpload.offsetIdx());

        String timeIndexPath = keyPath(tierSegmentUpload.objectMetadata(), ObjectType.TIMESTAMP_INDEX);
        writeFileToArray(timeIndexPath, tierSegmentUpload.timestampIdx(), keyCtx);
        incrementFragmentCount(FragmentType.TIMESTAMP_INDEX);

        updateChecksums(FragmentType.TIMESTAMP_INDEX, tierSegmentUpload.timestampIdx());

        // A producer state that is neither a File nor a ByteBuffer is skipped without storing or
        // counting anything.
        if (tierSegmentUpload.producerStateSnapshotOpt().isPresent()) {
            Object producerState = tierSegmentUpload.producerStateSnapshotOpt().get();
            if (producerState instanceof File) {
                writeFileToArray(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.PRODUCER_STATE),
                                 (File) producerState,
                                 keyCtx);
                incrementFragmentCount(FragmentType.PRODUCER_STATE);
            } else if (producerState instanceof ByteBuffer) {
                writeBufToArray(keyPath(tierSegmentUpload.objectMetadata(), ObjectType.PRODUCER_STATE),
                                (ByteBuffer) producerState,
                                keyCtx);
                incrementFragmentCount(FragmentType.PRODUCER_STATE);
            }
        }

        // Unlike the other fragments, the transaction index and epoch state record no checksums.
        tierSegmentUpload.txnIdxOpt().ifPresent(data -> {
            String txidxPath = keyPath(tierSegmentUpload.objectMetadata(),
                                       ObjectType.TRANSACTION_INDEX);
            writeBufToArray(txidxPath, data, keyCtx);
            incrementFragmentCount(FragmentType.TRANSACTION_INDEX);
        });

        if (tierSegmentUpload.epochStateOpt().isPresent()) {
            String epochStatePath = keyPath(tierSegmentUpload.objectMetadata(),
                    ObjectType.EPOCH_STATE);
            writeBufToArray(epochStatePath, tierSegmentUpload.epochStateOpt().get(), keyCtx);
            incrementFragmentCount(FragmentType.EPOCH_STATE);
        }
    }

    @Override
    public void putSegment(TierSegmentUpload<?> tierSegmentUpload) throws IOException {
        // The put mode decides the key layout: one SEGMENT_WITH_METADATA key, or one key per
        // fragment type.
        switch(tierSegmentUpload.putMode()) {
            case LegacyMultiObject:
                putSegmentAsMultiObject(tierSegmentUpload);
                break;

            case CombinedObject:
                putSegmentAsCombinedObject(tierSegmentUpload);
                break;

            default:
                throw new UnsupportedOperationException("Unsupported segment PUT mode: " + tierSegmentUpload.putMode());
        }
    }

    @Override
    public String putObject(ObjectStoreMetadata objectMetadata,
                            File file,
                            ObjectType objectType) {
        // Here the hook is checked before writing, so a mocked failure stores nothing. Objects
        // written here are never tied to an encryption key.
        if (shouldThrow("putObject", objectMetadata, objectType)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }
        String key = keyPath(objectMetadata, objectType);
        writeFileToArray(key, file, null);
        return key;
    }

    @Override
    public String putBuffer(ObjectStoreMetadata objectMetadata,
                            ByteBuffer buffer,
                            ObjectType objectType) {
        // Writes the buffer's remaining bytes unencrypted; an injected failure stores nothing.
        if (shouldThrow("putBuffer", objectMetadata, objectType)) {
            throw new TierObjectStoreRetriableException("Mocked retriable");
        }
        String key = keyPath(objectMetadata, objectType);
        writeBufToArray(key, buffer, null);
        return key;
    }

    @Override
    public void restoreObjectByCopy(ObjectMetadata objectMetadata, String key, VersionInformation lastLiveVersion) {
        // A missing key or a missing version is ignored silently. A match is pushed as a new head
        // with a fresh version id and timestamp, which hides any delete marker. The new head
        // shares the old version's data array and metadata map.
        if (KEY_TO_BLOB.containsKey(key)) {
            Optional<UploadedObject> toBeRestoredOpt =
                    KEY_TO_BLOB.get(key).stream()
                            .filter(obj -> Objects.equals(obj.getVersionId(), lastLiveVersion.getVersionId())).findFirst();
            if (toBeRestoredOpt.isPresent()) {
                UploadedObject toBeRestored = toBeRestoredOpt.get();
                KEY_TO_BLOB.get(key).addFirst(new UploadedObject(toBeRestored.metadata, toBeRestored.cleartextDataKey, toBeRestored.data, new VersionInformation(generateVersion()),
                        System.currentTimeMillis()));
            }
        }
    }

    private void markDelete(String keyPath) {
        // Callers check containsKey first, because get returns null for a missing key. Older
        // versions stay in the deque and can still be read by explicit version.
        KEY_TO_BLOB.get(keyPath).addFirst(deleteMarker);
    }

    @Override
    public void deleteSegment(ObjectMetadata objectMetadata) {
        // A combined segment has a single key; otherwise each per-segment object type is marked on
        // its own.
        if (objectMetadata.isCombinedObject(keyPrefix)) {
            // a missing key is skipped without failing
            if (KEY_TO_BLOB.containsKey(keyPath(objectMetadata, ObjectType.SEGMENT_WITH_METADATA)))
                markDelete(keyPath(objectMetadata, ObjectType.SEGMENT_WITH_METADATA));
        } else {
            // missing keys are skipped without failing
            for (ObjectType type : TierObjectStore.getObjectTypesPerSegment()) {
                if (KEY_TO_BLOB.containsKey(keyPath(objectMetadata, type)))
                    markDelete(keyPath(objectMetadata, type));
            }
        }
    }

    @Override
    public void deleteVersions(List<KeyAndVersion> keys) {
        for (KeyAndVersion k : keys) {
            // a missing key is skipped without failing
            if (!KEY_TO_BLOB.containsKey(k.key())) {
                continue;
            }

            // A null version id drops the entries that have a null id and then hides the key with
            // a delete marker, so the key stays in the map.
            if (k.versionId() == null) {
                KEY_TO_BLOB.get(k.key()).removeIf(element -> element.getVersionId() == null);
                markDelete(k.key());
            } else {
                // Removing the "delete-marker" id strips every marker, which makes the key visible
                // again. From [marker, v2, v1], deleting v2 leaves [marker, v1]; deleting v1 then
                // leaves only [marker], so the key is removed from the map entirely.
                KEY_TO_BLOB.get(k.key()).removeIf(element -> element.versionInfo.getVersionId().equals(k.versionId()));
                // drop the key once no version is left, or only a delete marker
                if (KEY_TO_BLOB.get(k.key()).isEmpty()
                        || (KEY_TO_BLOB.get(k.key()).size() == 1 && KEY_TO_BLOB.get(k.key()).getFirst() == deleteMarker)) {
                    KEY_TO_BLOB.remove(k.key());
                }
            }
        }
    }

    @Override
    public TierObjectAttribute objectExists(ObjectStoreMetadata objectMetadata,
                                            ObjectType type) {
        // Starts as not existing, and is filled in only when the head version is live; the size is
        // the head version's byte length.
        TierObjectAttribute result = new TierObjectAttribute(false);
        if (KEY_TO_BLOB.containsKey(keyPath(objectMetadata, type))
                && KEY_TO_BLOB.get(keyPath(objectMetadata, type)).getFirst() != deleteMarker) {
            result.exist = true;
            result.size = KEY_TO_BLOB.get(keyPath(objectMetadata, type)).getFirst().data.length;
        }
        return result;
    }

    @Override
    public BucketHealthResult checkBucketHealth() {
        // Always reports healthy, since no bucket exists.
        return BucketHealthResult.HEALTHY;
    }

    /**
     * Removes every version of the live keys under this prefix. Keys whose head is a delete marker
     * are not in getStoredKeys, so they stay in the map.
     */
    public void clearForClusterId() {
        // only clear this prefix, not the whole tier object store
        getStoredKeys().forEach(KEY_TO_BLOB::remove);
    }

    private String keyPath(ObjectStoreMetadata objectMetadata, ObjectType objectType) {
        // Uses this instance's prefix, so the same metadata maps to different keys in stores with
        // different prefixes.
        return TierObjectStoreUtils.keyPath(keyPrefix, objectMetadata, objectType);
    }

    /**
     * Wraps a stream over a copy of the requested range, so reading it never touches the stored
     * array.
     */
    private static class MockInMemoryTierObjectStoreResponse implements TierObjectStoreResponse {
        private final InputStream inputStream;

        MockInMemoryTierObjectStoreResponse(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public InputStream getInputStream() {
            return inputStream;
        }

        @Override
        public void close() {
            try {
                // Errors on close are swallowed, so callers using try-with-resources never see
                // close failures.
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    private void upload(String filePath, KeyContext keyCtx, byte[] buf) {
        // computeIfAbsent creates the deque atomically, so concurrent first uploads to one key
        // share the same deque.
        ConcurrentLinkedDeque<UploadedObject> uploadedObjects = KEY_TO_BLOB.computeIfAbsent(filePath,
                k -> new ConcurrentLinkedDeque<>());
        // The key context's metadata is kept so getObject can later register an unknown key from
        // the object itself.
        HashMap<String, String> metadata = keyCtx == null ? new HashMap<>() : keyCtx.metadata;
        CleartextDataKey cleartextDataKey = keyCtx == null ? null : keyCtx.cleartextDataKey;

        UploadedObject obj = new UploadedObject(metadata, cleartextDataKey, buf, new VersionInformation(generateVersion()), System.currentTimeMillis());
        uploadedObjects.addFirst(obj);
    }

    // Put the file's contents under filePath into KEY_TO_BLOB
    private void writeFileToArray(String filePath, File file, KeyContext keyCtx) {
        try (FileChannel sourceChan = FileChannel.open(file.toPath())) {
            // The buffer is sized from the file length when the file is opened, and the int cast
            // limits files to Integer.MAX_VALUE bytes. The array goes to upload whole.
            ByteBuffer buf = ByteBuffer.allocate((int) sourceChan.size());
            sourceChan.read(buf);
            upload(filePath, keyCtx, buf.array());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeInputStreamToArray(String filePath,
                                         InputStream stream,
                                         int contentLength,
                                         KeyContext keyCtx) {
        try {
            // Streams without mark support are wrapped in a buffered stream before reading; the
            // bytes read are unchanged.
            if (!stream.markSupported()) {
                stream = new BufferedInputStream(stream);
            }

            // Exactly contentLength bytes are requested, so the stored array always has the length
            // the caller passed.
            byte[] bs = new byte[contentLength];
            stream.readNBytes(bs, 0, bs.length);
            upload(filePath, keyCtx, bs);
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * The object is the buffer's remaining bytes, from position() to limit().
     */
    private void writeBufToArray(String filePath, ByteBuffer buf, KeyContext keyCtx) {
        // Uses remaining() as the length, taken before any byte is read, so the stored object runs
        // from position to limit.
        ByteBufferInputStream inputStream = new ByteBufferInputStream(buf);
        writeInputStreamToArray(filePath, inputStream, buf.remaining(), keyCtx);
    }

    /**
     * Holds one stored version of a key: the bytes, the metadata of the key context used at
     * upload, the data key, a version id and the creation time in milliseconds.
     */
    public static class UploadedObject {
        final HashMap<String, String> metadata;
        final CleartextDataKey cleartextDataKey;
        final byte[] data;
        VersionInformation versionInfo;
        long timestamp;

        private UploadedObject(HashMap<String, String> metadata,
                               CleartextDataKey cleartextDataKey,
                               byte[] data,
                               VersionInformation versionInfo,
                               long timestamp) {
            this.metadata = metadata;
            this.cleartextDataKey = cleartextDataKey;
            this.data = data;
            this.versionInfo = versionInfo;
            this.timestamp = timestamp;
        }

        public String getVersionId() {
            return versionInfo.getVersionId();
        }

        /**
         * An object counts as encrypted when a data key was recorded at upload; unencrypted
         * uploads record null.
         */
        boolean encrypted() {
            return cleartextDataKey != null;
        }

        /**
         * Compares the data by content and leaves out the metadata map; two restores of the same
         * version still differ in version id and timestamp.
         */
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            UploadedObject that = (UploadedObject) o;
            return timestamp == that.timestamp
                && Objects.equals(cleartextDataKey, that.cleartextDataKey)
                && Arrays.equals(data, that.data)
                && Objects.equals(versionInfo, that.versionInfo);
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, using the array content for data, so
            // equal objects hash alike.
            int result = Objects.hash(cleartextDataKey, versionInfo, timestamp);
            result = 31 * result + Arrays.hashCode(data);
            return result;
        }
    }
}
