/*
 * Writes a real KRaft snapshot with kafka-raft's snapshot writer into a temporary log directory,
 * runs KRaftSnapshotManager on an EventExecutor against an in-memory tier store, and observes the
 * outcome through its metrics and the stored keys. The work runs on the executor, so each test
 * polls with waitFor before closing it. One test uploads a snapshot, then starts a new manager
 * with zero retention and expects the object gone; the other truncates the snapshot and expects it
 * counted as corrupt and never uploaded.
 */
package kafka.tier.raft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.concurrent.EventExecutor;

import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import kafka.tier.store.MockInMemoryTierObjectStore;
import kafka.tier.store.MockInMemoryTierObjectStoreConfig;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.KRaftSnapshotMetadata;

import org.apache.kafka.common.TopicIdPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metadata.TopicRecord;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.MetadataRecordSerde;
import org.apache.kafka.raft.OffsetAndEpoch;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.snapshot.FileRawSnapshotWriter;
import org.apache.kafka.snapshot.RecordsSnapshotWriter;
import org.apache.kafka.snapshot.Snapshots;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class KRaftSnapshotManagerTest {
    /**
     * The cluster metadata partition, identified by Kafka's fixed metadata topic id.
     */
    private static final TopicIdPartition METADATA = new TopicIdPartition(Uuid.METADATA_TOPIC_ID, 0, "__cluster_metadata");
    /**
     * Offset 20, epoch 2; the snapshot file name and the object key are both derived from it.
     */
    private static final OffsetAndEpoch SNAPSHOT_ID = new OffsetAndEpoch(20, 2);
    /**
     * Used both as the snapshot's last contained log timestamp and in the expected object key, so
     * the two agree.
     */
    private static final long APPENDED_MS = System.currentTimeMillis();

    @TempDir
    Path logDir;

    @Test
    public void uploadsSnapshotAndDeletesItOncePastRetention() throws Exception {
        writeSnapshot();
        MockInMemoryTierObjectStore store = store("kraft-upload/");
        Metrics metrics = new Metrics();
        // Closing the executor at the end of the block happens only after waitFor has seen the
        // upload.
        try (EventExecutor executor = new EventExecutor("snapshot-manager-1")) {
            // The tracer may not know the node id; the object is still filed under this node.
            manager(executor, store, metrics, () -> 3_600_000L).snapshotGenerated(METADATA, 2, OptionalInt.empty(),
                OptionalLong.of(30), 0, 30, SNAPSHOT_ID, OptionalInt.of(1), Set.of(1));
            // The upload counter reaching 1 shows the asynchronous upload finished.
            waitFor(() -> count(metrics, "successful-upload-count") == 1);
        }
        // The expected key is built from the same cluster c1, node 1, timestamp and snapshot id
        // the manager was given, using the store's prefix.
        String key = new KRaftSnapshotMetadata(new KRaftSnapshotObject(Uuid.METADATA_TOPIC_ID, 0, "c1", 1, APPENDED_MS,
            SNAPSHOT_ID)).objectPath("kraft-upload/", ObjectType.KRAFT_SNAPSHOT);
        // Exactly one object was stored, under that key.
        assertEquals(List.of(key), store.getStoredKeys());

        // After a restart the node lists its objects and deletes the one past retention.
        try (EventExecutor executor = new EventExecutor("snapshot-manager-2")) {
            // Creating the manager is enough; no callback is made, and a retention of 0 ms puts
            // the uploaded object past retention.
            manager(executor, store, new Metrics(), () -> 0L);
            waitFor(() -> store.getStoredKeys().isEmpty());
        }
    }

    @Test
    public void truncatedSnapshotIsCountedCorruptAndNotUploaded() throws Exception {
        Path snapshot = writeSnapshot();
        try (RandomAccessFile file = new RandomAccessFile(snapshot.toFile(), "rw")) {
            // Cutting the last 10 bytes leaves the snapshot incomplete on disk.
            file.setLength(file.length() - 10);
        }
        MockInMemoryTierObjectStore store = store("kraft-corrupt/");
        Metrics metrics = new Metrics();
        try (EventExecutor executor = new EventExecutor("snapshot-manager-3")) {
            // Startup lists the snapshot id found on disk, which leads the manager to read the
            // truncated file.
            manager(executor, store, metrics, () -> 3_600_000L).nodeStartedUp(METADATA, 2, OptionalInt.of(1),
                OptionalLong.of(30), 0, 30, new TreeSet<>(Set.of(SNAPSHOT_ID)), OptionalInt.of(1), Set.of(1));
            waitFor(() -> count(metrics, "on-disk-corruption-count") == 1);
        }
        // The metric value is a double, hence 0.0 rather than 0.
        assertEquals(0.0, count(metrics, "successful-upload-count"));
        assertTrue(store.getStoredKeys().isEmpty());
    }

    /**
     * Every partition resolves to logDir; cluster c1 and node 1 match the store's config, and only
     * the retention supplier differs between tests.
     */
    private KRaftSnapshotManager manager(EventExecutor executor, MockInMemoryTierObjectStore store, Metrics metrics,
                                         Supplier<Long> retentionMs) {
        return KRaftSnapshotManager.create(executor, store, new KRaftSnapshotMetrics(metrics), new LogContext(),
            tp -> Optional.of(logDir), "c1", 1, () -> true, retentionMs, Time.SYSTEM);
    }

    /**
     * Each test passes its own prefix, and the expected key in the upload test is built with that
     * same prefix.
     */
    private static MockInMemoryTierObjectStore store(String prefix) {
        return new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.of("c1"), Optional.of(1), prefix));
    }

    // A snapshot of two records written by kafka-raft's snapshot writer, as the raft client does.
    private Path writeSnapshot() {
        // freeze moves the finished snapshot to its final path before close, so
        // Snapshots.snapshotPath names an existing file.
        try (RecordsSnapshotWriter<ApiMessageAndVersion> writer = new RecordsSnapshotWriter.Builder()
                .setTime(Time.SYSTEM)
                .setLastContainedLogTimestamp(APPENDED_MS)
                .setRawSnapshotWriter(FileRawSnapshotWriter.create(logDir, SNAPSHOT_ID))
                .build(MetadataRecordSerde.INSTANCE)) {
            for (String name : List.of("a", "b")) {
                // Each append writes one TopicRecord with a fresh topic id, giving two records in
                // all.
                writer.append(List.of(new ApiMessageAndVersion(new TopicRecord().setName(name).setTopicId(Uuid.randomUuid()), (short) 0)));
            }
            writer.freeze();
        }
        return Snapshots.snapshotPath(logDir, SNAPSHOT_ID);
    }

    private static double count(Metrics metrics, String name) {
        // Metrics are looked up by name in KRaftSnapshotMetrics.GROUP, and the value is cast to
        // double.
        return (double) metrics.metric(metrics.metricName(name, KRaftSnapshotMetrics.GROUP)).metricValue();
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then asserts once more, so a timeout fails the test
     * instead of passing quietly.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.get() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(condition.get());
    }
}
