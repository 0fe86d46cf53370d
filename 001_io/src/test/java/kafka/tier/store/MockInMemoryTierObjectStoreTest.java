/*
 * Exercises MockInMemoryTierObjectStore: a segment upload with its index fragments, full and
 * ranged reads, listing with and without versions, deletion that leaves a delete marker, deletion
 * of one exact version, and an encrypted upload that another store instance reads back through the
 * object's metadata. The static helpers build files in the JUnit temporary directory, assemble
 * uploads and read fragments; each metadata call uses a fresh UUID so object paths never repeat.
 */
package kafka.tier.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.TierSegmentUpload;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MockInMemoryTierObjectStoreTest {
    /**
     * One partition shared by both tests; the random UUID makes its id unique per run.
     */
    static final TopicIdPartition PARTITION = new TopicIdPartition("orders", UUID.randomUUID(), 0);

    @TempDir
    Path dir;

    static File file(Path dir, String name, String content) throws IOException {
        // Writes the content into the temporary directory and returns it as a File.
        return Files.write(dir.resolve(name), content.getBytes()).toFile();
    }

    /**
     * Builds a LegacyMultiObject upload with segment, offset index, time index and the given
     * transaction index buffer; the remaining optionals stay empty.
     */
    static TierSegmentUpload<File> upload(Path dir, ObjectMetadata metadata, ByteBuffer txnIdx) throws IOException {
        return new TierSegmentUpload<>(TierSegmentUpload.PutMode.LegacyMultiObject, metadata, file(dir, "s.log", "segment-bytes"),
            file(dir, "s.index", "offset-index"), file(dir, "s.timeindex", "time-index"), Optional.empty(),
            Optional.of(txnIdx), Optional.empty(), Optional.empty());
    }

    static byte[] read(TierObjectStore store, ObjectMetadata metadata, FragmentType type) throws IOException {
        // try-with-resources closes the response after all bytes are read.
        try (TierObjectStoreResponse response = store.getObjectStoreFragment(metadata, type)) {
            return response.getInputStream().readAllBytes();
        }
    }

    static ObjectMetadata metadata(OpaqueData opaqueData, boolean hasAbortedTxns) {
        // A fresh UUID per call gives each metadata its own object paths.
        return new ObjectMetadata(PARTITION, UUID.randomUUID(), 0, 100L, hasAbortedTxns, false, false, opaqueData, Optional.empty());
    }

    @Test
    public void roundTripListDeleteAndDeleteAllVersions() throws IOException {
        MockInMemoryTierObjectStore store = new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), "round-trip/"));
        ObjectMetadata metadata = metadata(OpaqueData.ZEROED, true);
        ByteBuffer txnIdx = ByteBuffer.wrap("xxtxn-index".getBytes());
        // The buffer starts with two padding bytes; from position 2 the stored transaction index
        // reads txn-index.
        txnIdx.position(2);
        store.putSegment(upload(dir, metadata, txnIdx));

        assertArrayEquals("segment-bytes".getBytes(), read(store, metadata, FragmentType.SEGMENT));
        assertArrayEquals("offset-index".getBytes(), read(store, metadata, FragmentType.OFFSET_INDEX));
        assertArrayEquals("time-index".getBytes(), read(store, metadata, FragmentType.TIMESTAMP_INDEX));
        assertArrayEquals("txn-index".getBytes(), read(store, metadata, FragmentType.TRANSACTION_INDEX));
        // Starting at byte 8 of segment-bytes skips segment-, so the ranged read returns bytes;
        // null leaves the range open-ended.
        try (TierObjectStoreResponse part = store.getObjectStoreFragment(metadata, FragmentType.SEGMENT, 8L, null, null)) {
            assertArrayEquals("bytes".getBytes(), part.getInputStream().readAllBytes());
        }
        // Four objects were stored: segment, offset index, time index and transaction index.
        assertEquals(4, store.listObject("round-trip/", false).size());

        // After deleteSegment the unversioned listing is empty and the segment no longer exists.
        store.deleteSegment(metadata);
        assertFalse(store.objectExists(metadata, ObjectType.SEGMENT).exist);
        assertTrue(store.listObject("round-trip/", false).isEmpty());
        String segmentKey = metadata.objectPath("round-trip/", ObjectType.SEGMENT);
        List<VersionInformation> versions = store.listObject(segmentKey, true).get(segmentKey);
        // The newest version is a delete-marker; together with the uploaded data, the key keeps 2
        // versions.
        assertEquals(List.of("delete-marker"), versions.stream().map(VersionInformation::getVersionId).limit(1).collect(Collectors.toList()));
        assertEquals(2, versions.size());

        // deleting the only version of an object leaves no version behind, so the key goes
        String epochKey = store.putBuffer(metadata, ByteBuffer.wrap("epoch".getBytes()), ObjectType.EPOCH_STATE);
        // Takes the id of the epoch state object's single version.
        String version = store.listObject(epochKey, true).get(epochKey).get(0).getVersionId();
        // Deletes that exact version, which leaves nothing listed under the prefix.
        store.deleteVersions(List.of(new TierObjectStore.KeyAndVersion(epochKey, version)));
        assertTrue(store.listObject("round-trip/", false).isEmpty());
        assertFalse(store.objectExists(metadata, ObjectType.EPOCH_STATE).exist);
    }

    @Test
    public void encryptedUploadNeedsItsKey() throws IOException {
        MockInMemoryTierObjectStore store = new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), "encrypted/"));
        // prepPutSegment returns key material in opaque data that differs from ZEROED; the
        // metadata built from it is used for both upload and read.
        TierObjectStore.ByokKeyHolder key = store.prepPutSegment(PARTITION);
        assertNotEquals(OpaqueData.ZEROED, key.opaqueData);
        ObjectMetadata metadata = metadata(key.opaqueData, false);
        // An empty transaction index buffer is enough for this test.
        store.putSegment(upload(dir, metadata, ByteBuffer.allocate(0)));

        // another store of the JVM learns the key from the object's own metadata
        MockInMemoryTierObjectStore other = new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), "encrypted/"));
        // The second store reads plaintext segment-bytes, given only the same metadata.
        assertArrayEquals("segment-bytes".getBytes(), read(other, metadata, FragmentType.SEGMENT));
        // getStored maps object paths to their stored bytes, and the segment is held under its
        // usual path.
        Map<String, byte[]> stored = store.getStored();
        assertTrue(stored.containsKey(metadata.objectPath("encrypted/", ObjectType.SEGMENT)));
    }
}
