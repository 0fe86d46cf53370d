/*
 * Replays the local metadata log into a raft listener in one load. start first hands the listener
 * the newest snapshot at or below the stop offset, then commits the log batches after it until the
 * stop offset or the log end. The offset reached is published as both the loaded end offset and
 * the high-water mark, which stay unset until start returns. BoundedBatchReader copies each read's
 * batches into a list, keeping those that start before the stop offset, and throws
 * MisalignedStopOffsetException when the stop offset falls inside a batch instead of at its start.
 */
package org.apache.kafka.metadata.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.apache.kafka.common.record.Records;
import org.apache.kafka.common.utils.BufferSupplier;
import org.apache.kafka.metadata.MetadataRecordSerde;
import org.apache.kafka.raft.Batch;
import org.apache.kafka.raft.BatchReader;
import org.apache.kafka.raft.Isolation;
import org.apache.kafka.raft.OffsetAndEpoch;
import org.apache.kafka.raft.RaftClient;
import org.apache.kafka.raft.ReplicatedLog;
import org.apache.kafka.raft.internals.RecordsIterator;
import org.apache.kafka.server.common.ApiMessageAndVersion;
import org.apache.kafka.snapshot.RawSnapshotReader;
import org.apache.kafka.snapshot.RecordsSnapshotReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClusterMetadataSource that reads directly from the local metadata log, optionally up to a stop offset.
 */
public class LocalMetadataLogReader implements ClusterMetadataSource {
    private static final Logger log = LoggerFactory.getLogger(LocalMetadataLogReader.class);

    private final ReplicatedLog metadataLog;
    /**
     * When empty, start uses Long.MAX_VALUE, so no batch can reach it and loading runs to the end
     * of the log.
     */
    private final OptionalLong stopOffset;
    /**
     * Holds -1 until start completes; loadedEndOffset() turns that into an empty result.
     */
    private final AtomicLong loadedEndOffset;
    /**
     * Empty until start completes, then set to the same exclusive end offset as loadedEndOffset.
     */
    private final AtomicReference<OptionalLong> highWaterMark;

    public LocalMetadataLogReader(ReplicatedLog metadataLog, OptionalLong stopOffset) {
        this.metadataLog = metadataLog;
        this.stopOffset = stopOffset;
        this.loadedEndOffset = new AtomicLong(-1);
        this.highWaterMark = new AtomicReference<>(OptionalLong.empty());
    }

    @Override
    public void start(RaftClient.Listener<ApiMessageAndVersion> listener) throws Exception {
        log.info("Loading metadata up to stop offset {}", stopOffset);
        // The local shadows the field, so the methods below receive a plain bound.
        long stopOffset = this.stopOffset.orElse(Long.MAX_VALUE);
        Optional<OffsetAndEpoch> loadedSnapshotId = maybeLoadFromSnapshot(listener, stopOffset);
        // The snapshot must be handed over first, because the log replay resumes from the
        // snapshot's offset.
        long loadedEndOffset = maybeLoadFromLogSegments(listener, loadedSnapshotId, stopOffset);
        log.info("Completed load of metadata at end offset {}", loadedEndOffset);
        this.loadedEndOffset.set(loadedEndOffset);
        this.highWaterMark.set(OptionalLong.of(loadedEndOffset));
    }

    private Optional<OffsetAndEpoch> maybeLoadFromSnapshot(RaftClient.Listener<ApiMessageAndVersion> listener,
                                                           long stopOffset) {
        // A snapshot past the stop offset would contain state beyond it, so only one at or below
        // it is used.
        // ReplicatedLog names only its latest and earliest snapshot; the first of them at or below
        // the stop offset is used.
        Optional<RawSnapshotReader> snapshotOptional = Stream.of(metadataLog.latestSnapshotId(), metadataLog.earliestSnapshotId())
            .flatMap(Optional::stream).filter(id -> id.offset() <= stopOffset).findFirst().flatMap(metadataLog::readSnapshot);
        if (snapshotOptional.isPresent()) {
            RawSnapshotReader rawSnapshotReader = snapshotOptional.get();
            // The snapshot id is read from the raw reader after the listener is called, so the
            // returned offset matches what was loaded.
            listener.handleLoadSnapshot(RecordsSnapshotReader.of(rawSnapshotReader,
                MetadataRecordSerde.INSTANCE,
                BufferSupplier.create(),
                8388608,
                true));
            return Optional.of(rawSnapshotReader.snapshotId());
        } else {
            return Optional.empty();
        }
    }

    private long maybeLoadFromLogSegments(RaftClient.Listener<ApiMessageAndVersion> listener,
                                          Optional<OffsetAndEpoch> loadedSnapshotId,
                                          long stopOffset) {
        // Without a snapshot, replay starts at offset 0. That works only if the log still begins
        // at 0; otherwise the check below returns at once.
        long loadedSnapshotOffset = loadedSnapshotId.map(OffsetAndEpoch::offset).orElse(0L);
        if (loadedSnapshotOffset < metadataLog.startOffset()) {
            // If the log starts after the loaded snapshot offset, then we cannot catch up.
            return loadedSnapshotOffset;
        }
        long nextOffset = Math.max(loadedSnapshotOffset, metadataLog.startOffset());
        // Example: snapshot at 100, log start 50, log end 300, stop offset 200. Replay runs from
        // 100 and must not pass 200.
        long endOffset = Math.min(stopOffset, metadataLog.endOffset().offset());
        while (nextOffset < endOffset) {
            // Each pass reads everything from nextOffset onward. Continuing the example, batches
            // at 100 and 150 are kept and the batch at 200 ends the read.
            BatchReader<ApiMessageAndVersion> reader = readFromLog(nextOffset, stopOffset);
            // hasNext is false only when the reader kept no batches, so this check must come
            // before baseOffset, which throws on an empty reader.
            if (!reader.hasNext()) {
                break;
            }
            if (reader.baseOffset() != nextOffset) {
                // This is possible if we reach the end of the log.
                break;
            }
            listener.handleCommit(reader);
            OptionalLong lastOffsetOpt = reader.lastOffset();
            if (lastOffsetOpt.isPresent()) {
                // Continuing the example, the last batch ends at 199, so nextOffset becomes 200
                // and the loop stops at endOffset.
                nextOffset = lastOffsetOpt.getAsLong() + 1;
            } else {
                throw new RuntimeException("Failed to read batches at offset " + nextOffset +
                    " from reader " + reader);
            }
        }
        // This is an exclusive end offset; with no log batches applied it equals the snapshot
        // offset.
        return nextOffset;
    }

    private BatchReader<ApiMessageAndVersion> readFromLog(long readOffset,
                                                          long stopOffset) {
        // Reads at UNCOMMITTED isolation, so batches past the log's committed point are also
        // replayed.
        Records records = metadataLog.read(readOffset,
            Isolation.UNCOMMITTED).records;
        // The iterator can be closed on return because BoundedBatchReader drains it in its
        // constructor.
        try (RecordsIterator<ApiMessageAndVersion> recordsIterator = new RecordsIterator<>(records,
            MetadataRecordSerde.INSTANCE,
            BufferSupplier.NO_CACHING,
            8388608,
            true)) {
            return new BoundedBatchReader(recordsIterator, stopOffset);
        }
    }

    @Override
    public OptionalLong highWaterMark() {
        return highWaterMark.get();
    }

    @Override
    public void close() throws Exception {
        // The reader owns the log it was given, and closing the reader closes the log.
        metadataLog.close();
    }

    public OptionalLong loadedEndOffset() {
        long endOffset = loadedEndOffset.get();
        // A negative value means start has not finished.
        if (endOffset < 0)
            return OptionalLong.empty();
        return OptionalLong.of(endOffset);
    }

    @Override
    public String toString() {
        return "LocalMetadataLogReader(metadataLog=" + metadataLog +
            ", stopOffset=" + stopOffset +
            ")";
    }

    /**
     * Holds every batch of one read that starts before the stop offset. It iterates over that
     * list, so baseOffset and lastOffset always describe the whole read, whatever has already been
     * consumed.
     */
    private static class BoundedBatchReader implements BatchReader<ApiMessageAndVersion> {
        final private List<Batch<ApiMessageAndVersion>> batches = new ArrayList<>();
        final private Iterator<Batch<ApiMessageAndVersion>> iterator;
        final private long stopOffset;
        private Batch<ApiMessageAndVersion> next;

        private BoundedBatchReader(RecordsIterator<ApiMessageAndVersion> iterator,
                                   long stopOffset) {
            while (iterator.hasNext()) {
                Batch<ApiMessageAndVersion> batch = iterator.next();
                // A batch starting exactly at the stop offset marks a clean boundary, and later
                // batches are not examined.
                if (batch.baseOffset() == stopOffset) {
                    // We are done.
                    break;
                } else if (batch.baseOffset() > stopOffset) {
                    // We skipped past the stop offset without ever seeing it; the stop
                    // offset does not correspond to a batch boundary.
                    throw new MisalignedStopOffsetException("Stop offset " + stopOffset +
                        " must be aligned with the start of a batch, but the next batch begins at " +
                        "offset " + batch.baseOffset());
                } else {
                    // We are before the stop offset. Include this batch in the batch list.
                    batches.add(batch);
                }
            }
            this.iterator = batches.iterator();
            this.stopOffset = stopOffset;
            maybeComputeNext();
        }

        @Override
        public long baseOffset() {
            if (batches.isEmpty()) {
                throw new RuntimeException("Batch reader contains no batches.");
            }
            return batches.get(0).baseOffset();
        }

        @Override
        public OptionalLong lastOffset() {
            if (batches.isEmpty()) {
                throw new RuntimeException("Batch reader contains no batches.");
            }
            long lastOffset = batches.get(batches.size() - 1).lastOffset();
            // A negative last offset is reported as empty, and the caller treats that as a failed
            // read.
            if (lastOffset < 0) {
                return OptionalLong.empty();
            }
            return OptionalLong.of(lastOffset);
        }

        @Override
        public void close() {
            // Nothing to do here.
        }

        @Override
        public boolean hasNext() {
            // next is filled ahead of time by maybeComputeNext, so this never touches the
            // iterator.
            return next != null;
        }

        private void maybeComputeNext() {
            // This runs once in the constructor and once after each next(). A misaligned stop
            // offset therefore surfaces either while the reader is built or when the preceding
            // batch is returned.
            if (iterator.hasNext()) {
                next = iterator.next();
                // The first branch is unreachable for a batch the constructor accepted, since it
                // keeps only batches starting before stopOffset. The second catches a kept batch
                // that reaches the (exclusive) stop offset, such as the log's last batch.
                if (next.baseOffset() == stopOffset) {
                    next = null;
                } else if (next.lastOffset() >= stopOffset) {
                    throw new MisalignedStopOffsetException("Invalid stop offset " +
                        stopOffset + ", which falls in the middle of batch " + next +
                        " (it must be aligned with the start of a batch)");
                }
            } else {
                next = null;
            }
        }

        @Override
        public Batch<ApiMessageAndVersion> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // The current batch is saved before advancing, because maybeComputeNext overwrites
            // next.
            Batch<ApiMessageAndVersion> res = next;
            maybeComputeNext();
            return res;
        }
    }

    public static class MisalignedStopOffsetException extends RuntimeException {
        public MisalignedStopOffsetException(String message) {
            super(message);
        }
    }
}
