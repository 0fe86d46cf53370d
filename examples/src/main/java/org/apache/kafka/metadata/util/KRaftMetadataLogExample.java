/*
 * Starts a combined one-node test cluster and creates topics in two batches, one before and one
 * after a snapshot. It copies the live __cluster_metadata-0 directory into a temp directory and
 * then works only on the copy. replay opens the copy as a KafkaMetadataLog and prints each
 * snapshot and committed batch that LocalMetadataLogReader passes to its listener. tier builds a
 * KRaftSnapshotManager over an in-memory object store and waits first for every snapshot to
 * upload, then for the store to empty. The cluster is closed before either runs, so both see a
 * fixed copy.
 */
package org.apache.kafka.metadata.util;

import io.confluent.kafka.concurrent.EventExecutor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kafka.raft.KafkaMetadataLog;
import kafka.raft.MetadataLogConfig;
import kafka.tier.raft.KRaftSnapshotManager;
import kafka.tier.raft.KRaftSnapshotMetrics;
import kafka.tier.store.MockInMemoryTierObjectStore;
import kafka.tier.store.MockInMemoryTierObjectStoreConfig;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.TopicIdPartition;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.raft.Batch;
import org.apache.kafka.raft.BatchReader;
import org.apache.kafka.raft.OffsetAndEpoch;
import org.apache.kafka.raft.RaftClient;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.util.KafkaScheduler;
import org.apache.kafka.snapshot.SnapshotReader;
import org.apache.kafka.snapshot.Snapshots;

/**
 * Does a KRaft node's part for two jobs on its metadata log. It runs a one-node KRaft cluster that
 * snapshots its __cluster_metadata log every second, creates the first topic given, waits for a
 * snapshot, creates the other topics and copies the log.
 * As a tool would, it replays the copy with LocalMetadataLogReader up to the stop offset ("-" for
 * none). As the raft client's tracer hook does at start-up, it hands the snapshots on disk to
 * KRaftSnapshotManager, which uploads them to an in-memory tier object store and deletes them once
 * past the retention. Usage: KRaftMetadataLogExample stopOffset|- retentionMs topic...
 */
public class KRaftMetadataLogExample {

    public static void main(String[] args) throws Exception {
        // Only the parent temp directory is created here; copy creates the partition directory.
        Path logDir = Files.createTempDirectory("kraft-example").resolve("__cluster_metadata-0");
        try (KafkaClusterTestKit cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
                .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build())
            .setConfigProp("metadata.log.max.snapshot.interval.ms", "1000")
            .build()) {
            cluster.format();
            cluster.startup();
            cluster.waitForReadyBrokers();
            // The combined node has one controller, whose metadata directory holds the live log.
            Path live = Path.of(cluster.nodes().controllerNodes().values().iterator().next().metadataDirectory(), "__cluster_metadata-0");
            try (Admin admin = Admin.create(cluster.clientProperties())) {
                // The first topic goes into a snapshot, the others only into the log after it.
                admin.createTopics(List.of(new NewTopic(args[2], 2, (short) 1))).all().get();
                // Waits up to 60 s for a complete snapshot past offset 0, ignoring partial and
                // deleted files, before the remaining topics are created.
                waitFor(() -> snapshotIds(live).stream().anyMatch(id -> id.offset() > 0));
                // Topics from args[3] on; with none, an empty creation request is sent.
                admin.createTopics(Stream.of(args).skip(3).map(t -> new NewTopic(t, 2, (short) 1))
                    .collect(Collectors.toList())).all().get();
            }
            // The copy is taken after every topic creation has completed and before the cluster
            // shuts down.
            copy(live, logDir);
        }

        // "-" means no stop offset; any other value must parse as a long.
        replay(logDir, args[0].equals("-") ? OptionalLong.empty() : OptionalLong.of(Long.parseLong(args[0])));
        tier(logDir, Long.parseLong(args[1]));
    }

    private static void replay(Path logDir, OptionalLong stopOffset) throws Exception {
        // KafkaMetadataLog needs a running scheduler; the finally block shuts it down on every
        // path.
        KafkaScheduler scheduler = new KafkaScheduler(1);
        scheduler.startup();
        KafkaMetadataLog log = KafkaMetadataLog.apply(new TopicPartition("__cluster_metadata", 0), Uuid.METADATA_TOPIC_ID,
            logDir.toFile(), Time.SYSTEM, scheduler,
            new MetadataLogConfig(1 << 30, 8 << 20, Long.MAX_VALUE, -1L, -1L, 8 << 20, 8 << 20, 60_000L, 1));
        System.out.println("log " + logDir + ": end offset " + log.endOffset().offset() + ", snapshots "
            + log.earliestSnapshotId() + " to " + log.latestSnapshotId());
        try (LocalMetadataLogReader reader = new LocalMetadataLogReader(log, stopOffset)) {
            // Snapshot contents arrive through handleLoadSnapshot and log batches through
            // handleCommit; the loaded offset is read right after start, and the reader is closed
            // at the end of the try.
            reader.start(new RaftClient.Listener<>() {
                @Override
                public void handleCommit(BatchReader<ApiMessageAndVersion> batches) {
                    batches.forEachRemaining(batch -> print("batch", batch));
                }

                @Override
                public void handleLoadSnapshot(SnapshotReader<ApiMessageAndVersion> snapshot) {
                    System.out.println("snapshot " + snapshot.snapshotId());
                    snapshot.forEachRemaining(batch -> print("  snapshot batch", batch));
                }
            });
            System.out.println("loaded up to offset " + reader.loadedEndOffset() + ", high water mark " + reader.highWaterMark());
        } catch (LocalMetadataLogReader.MisalignedStopOffsetException e) {
            System.out.println("refused: " + e.getMessage());
        } finally {
            scheduler.shutdown();
        }
    }

    private static void tier(Path logDir, long retentionMs) throws Exception {
        MockInMemoryTierObjectStore store = new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.of("example"), Optional.of(1), "kraft-example/"));
        Metrics metrics = new Metrics();
        // Snapshot ids are read from the copy before the manager starts; their count is what the
        // upload wait compares against.
        TreeSet<OffsetAndEpoch> snapshots = snapshotIds(logDir);
        try (EventExecutor executor = new EventExecutor("kraft-snapshot-manager")) {
            // The log directory lookup returns the copy for any partition, and retentionMs is
            // supplied through a lambda.
            KRaftSnapshotManager manager = KRaftSnapshotManager.create(executor, store, new KRaftSnapshotMetrics(metrics),
                new LogContext(), tp -> Optional.of(logDir), "example", 1, () -> true, () -> retentionMs, Time.SYSTEM);
            manager.nodeStartedUp(new TopicIdPartition(Uuid.METADATA_TOPIC_ID, 0, "__cluster_metadata"), 1, OptionalInt.of(1),
                OptionalLong.empty(), 0, 0, snapshots, OptionalInt.of(1), Set.of(1));
            // The upload count is a double metric; the wait ends when it equals the number of
            // snapshots and throws after 60 s if it never does.
            waitFor(() -> uploads(metrics) == snapshots.size());
            System.out.println("uploaded " + (long) uploads(metrics) + " snapshots of " + snapshots + "; stored now:");
            store.getStoredKeys().forEach(key -> System.out.println("  " + key));
            // This wait also gives up after 60 s, so a retentionMs well above a minute ends in
            // "timed out" while keys are still stored.
            waitFor(() -> store.getStoredKeys().isEmpty());
            System.out.println("deleted after retention " + retentionMs + " ms; stored now: " + store.getStoredKeys());
        }
    }

    /**
     * metricValue returns Object, so it is cast to double; the metric is found by name in the
     * kraft-snapshot-metrics group.
     */
    private static double uploads(Metrics metrics) {
        return (double) metrics.metric(metrics.metricName("successful-upload-count", "kraft-snapshot-metrics")).metricValue();
    }

    /**
     * Prints the offset range and the message class name of each record, e.g. "batch 0-2:
     * [TopicRecord, PartitionRecord, PartitionRecord]".
     */
    private static void print(String what, Batch<ApiMessageAndVersion> batch) {
        System.out.println(what + " " + batch.baseOffset() + "-" + batch.lastOffset() + ": " + batch.records().stream()
            .map(r -> r.message().getClass().getSimpleName()).collect(Collectors.toList()));
    }

    /**
     * Files that do not parse as snapshots drop out; the TreeSet sorts the ids and removes
     * duplicates.
     */
    private static TreeSet<OffsetAndEpoch> snapshotIds(Path logDir) {
        try (Stream<Path> files = Files.list(logDir)) {
            return files.map(Snapshots::parse).flatMap(Optional::stream).filter(p -> !p.partial && !p.deleted)
                .map(p -> p.snapshotId).collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called inside BooleanSupplier lambdas.
            throw new UncheckedIOException(e);
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        // Creates the target and any missing parents; Files.copy then writes each source file
        // under its own name.
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.copy(file, to.resolve(file.getFileName()));
            }
        }
    }

    /**
     * Polls every 100 ms; the 60 s deadline is only checked after a false result, so a condition
     * met just before the deadline still succeeds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("timed out");
            }
            Thread.sleep(100);
        }
    }
}
