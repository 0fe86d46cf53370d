/*
 * Checks that LocalMetadataLogReader replays a metadata log on disk to a RaftClient listener, in
 * order, and stops at a stop offset that falls between batches. Each test builds its own log with
 * three batches, runs the reader to completion and then compares the listener's event strings with
 * the expected order. One scheduler thread is shared by every log the tests create. It is started
 * once when the class loads and shut down after all tests.
 */
package org.apache.kafka.metadata.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;
import java.util.stream.Collectors;

import kafka.raft.KafkaMetadataLog;
import kafka.raft.MetadataLogConfig;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.compress.Compression;
import org.apache.kafka.common.metadata.TopicRecord;
import org.apache.kafka.common.protocol.ObjectSerializationCache;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.MetadataRecordSerde;
import org.apache.kafka.metadata.util.LocalMetadataLogReader.MisalignedStopOffsetException;
import org.apache.kafka.raft.Batch;
import org.apache.kafka.raft.BatchReader;
import org.apache.kafka.raft.OffsetAndEpoch;
import org.apache.kafka.raft.RaftClient;
import org.apache.kafka.raft.internals.BatchBuilder;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.server.util.KafkaScheduler;
import org.apache.kafka.snapshot.RecordsSnapshotWriter;
import org.apache.kafka.snapshot.SnapshotReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LocalMetadataLogReaderTest {
    /**
     * One thread, shared by every KafkaMetadataLog built here; logs are never closed per test, so
     * it lives until stopScheduler.
     */
    private static final KafkaScheduler SCHEDULER = new KafkaScheduler(1);

    static {
        SCHEDULER.startup();
    }

    /**
     * logWithThreeBatches puts each log in a new random subdirectory of this, so several logs in
     * one test never share files.
     */
    @TempDir
    File dir;

    @AfterAll
    public static void stopScheduler() throws Exception {
        SCHEDULER.shutdown();
    }

    @Test
    public void deliversWholeBatchesBeforeTheStopOffset() throws Exception {
        List<String> events = new ArrayList<>();
        LocalMetadataLogReader reader = new LocalMetadataLogReader(logWithThreeBatches(), OptionalLong.of(4));
        // Events are read only after close returns, so by then every batch the reader delivers has
        // reached the listener.
        reader.start(listener(events));
        reader.close();

        assertEquals(List.of("commit [a, b]", "commit [c, d]"), events);
        // Offset 4 is where the third batch (4-5) starts, so the end reached equals the stop
        // offset.
        assertEquals(OptionalLong.of(4), reader.loadedEndOffset());
        assertEquals(OptionalLong.of(4), reader.highWaterMark());

        // Offsets 3 and 5 are the last of a batch, 5 of the log's last one.
        for (long stopOffset : new long[] {3, 5}) {
            LocalMetadataLogReader misaligned = new LocalMetadataLogReader(logWithThreeBatches(), OptionalLong.of(stopOffset));
            // The exception comes from start; close is still called afterwards for the failed
            // reader.
            assertThrows(MisalignedStopOffsetException.class, () -> misaligned.start(listener(new ArrayList<>())));
            misaligned.close();
        }
    }

    @Test
    public void loadsTheSnapshotFirstThenTheLogAfterIt() throws Exception {
        KafkaMetadataLog log = logWithThreeBatches();
        try (RecordsSnapshotWriter<ApiMessageAndVersion> writer = new RecordsSnapshotWriter.Builder()
                .setTime(Time.SYSTEM)
                .setRawSnapshotWriter(log.createNewSnapshotUnchecked(new OffsetAndEpoch(2, 1)).get())
                .build(MetadataRecordSerde.INSTANCE)) {
            writer.append(List.of(topic("a"), topic("b")));
            // Freezing completes the snapshot before the writer closes.
            writer.freeze();
        }
        List<String> events = new ArrayList<>();
        LocalMetadataLogReader reader = new LocalMetadataLogReader(log, OptionalLong.empty());
        reader.start(listener(events));
        reader.close();

        assertEquals(List.of("snapshot [a, b]", "commit [c, d]", "commit [e, f]"), events);
        // 6 is the log's end offset: the snapshot covers up to 2, then two batches of two records
        // each.
        assertEquals(OptionalLong.of(6), reader.loadedEndOffset());
    }

    // Batches at offsets 0-1, 2-3 and 4-5, written by kafka-raft's batch builder in epoch 1.
    private KafkaMetadataLog logWithThreeBatches() {
        KafkaMetadataLog log = KafkaMetadataLog.apply(new TopicPartition("__cluster_metadata", 0), Uuid.ONE_UUID,
            new File(new File(dir, Uuid.randomUuid().toString()), "__cluster_metadata-0"), Time.SYSTEM, SCHEDULER,
            new MetadataLogConfig(1 << 20, 1 << 20, 3_600_000L, -1L, -1L, 1 << 20, 1 << 20, 60_000L, 1));
        for (String[] names : new String[][] {{"a", "b"}, {"c", "d"}, {"e", "f"}}) {
            // The base offset is the log's current end offset, so the three batches start at 0, 2
            // and 4.
            BatchBuilder<ApiMessageAndVersion> builder = new BatchBuilder<>(ByteBuffer.allocate(1024),
                MetadataRecordSerde.INSTANCE, Compression.NONE, log.endOffset().offset(), 0L, 1, 1024);
            for (String name : names) {
                builder.appendRecord(topic(name), new ObjectSerializationCache());
            }
            log.appendAsLeader(builder.build(), 1);
        }
        return log;
    }

    private static ApiMessageAndVersion topic(String name) {
        // Topic ids are random on each call; the tests compare only names.
        return new ApiMessageAndVersion(new TopicRecord().setName(name).setTopicId(Uuid.randomUuid()), (short) 0);
    }

    /**
     * Each committed batch becomes its own "commit [...]" event. A snapshot becomes one event
     * whatever its number of batches, so expected lists show batch boundaries only for the log.
     */
    private static RaftClient.Listener<ApiMessageAndVersion> listener(List<String> events) {
        return new RaftClient.Listener<>() {
            @Override
            public void handleCommit(BatchReader<ApiMessageAndVersion> reader) {
                reader.forEachRemaining(batch -> events.add("commit " + names(batch)));
            }

            @Override
            public void handleLoadSnapshot(SnapshotReader<ApiMessageAndVersion> reader) {
                List<String> names = new ArrayList<>();
                reader.forEachRemaining(batch -> names.addAll(names(batch)));
                events.add("snapshot " + names);
            }
        };
    }

    private static List<String> names(Batch<ApiMessageAndVersion> batch) {
        // Every record in these logs comes from topic(), so the cast to TopicRecord holds.
        return batch.records().stream().map(r -> ((TopicRecord) r.message()).name()).collect(Collectors.toList());
    }
}
