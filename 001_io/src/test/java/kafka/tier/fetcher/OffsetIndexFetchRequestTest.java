/*
 * Writes a local offset index and time index for a segment, uploads both to an in-memory tier
 * store, and checks the positions that the fetch requests look up around a target offset or
 * timestamp. Sync and async fetches share one CancellationContext; after it is cancelled both
 * fail, the async one through its future.
 */
package kafka.tier.fetcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.MockInMemoryTierObjectStore;
import kafka.tier.store.MockInMemoryTierObjectStoreConfig;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.common.utils.Time;
import org.apache.kafka.storage.internals.log.OffsetIndex;
import org.apache.kafka.storage.internals.log.OffsetPosition;
import org.apache.kafka.storage.internals.log.TimeIndex;
import org.apache.kafka.storage.internals.log.TimestampOffset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OffsetIndexFetchRequestTest {
    @TempDir
    Path dir;

    @Test
    public void findsPositionsAroundTheTargetOffset() throws Exception {
        // In-memory store with the fetch/ prefix; each index is uploaded under the same metadata.
        TierObjectStore store = new MockInMemoryTierObjectStore(Time.SYSTEM,
            new MockInMemoryTierObjectStoreConfig(Optional.empty(), Optional.empty(), "fetch/"));
        ObjectMetadata metadata = new ObjectMetadata(new TopicIdPartition("orders", UUID.randomUUID(), 0),
            UUID.randomUUID(), 0, 100L, false, false, false, OpaqueData.ZEROED, Optional.empty());
        File indexFile = dir.resolve("100.index").toFile();
        // Base offset 100 and a 1024-byte size limit, room enough for the three entries appended
        // below.
        OffsetIndex index = new OffsetIndex(indexFile, 100L, 1024);
        // Entries map offsets 110, 120 and 130 to byte positions 1000, 2000 and 3000.
        index.append(110, 1000);
        index.append(120, 2000);
        index.append(130, 3000);
        // Closed before upload so the file on disk is complete.
        index.close();
        // putObject stores the index file under the metadata with the OFFSET_INDEX type, where the
        // fetch reads it back.
        store.putObject(metadata, indexFile, ObjectType.OFFSET_INDEX);
        File timeIndexFile = dir.resolve("100.timeindex").toFile();
        // The time index maps timestamps 10 and 20 to offsets 110 and 120.
        TimeIndex timeIndex = new TimeIndex(timeIndexFile, 100L, 1200);
        timeIndex.maybeAppend(10, 110);
        timeIndex.maybeAppend(20, 120);
        timeIndex.close();
        store.putObject(metadata, timeIndexFile, ObjectType.TIMESTAMP_INDEX);
        CancellationContext context = CancellationContext.newContext();

        // 105 lies below the first entry, so the start falls back to base offset 100 at position
        // 0, and the expected end is the entry at 120.
        assertResult(100, 0, 120L, fetch(context, store, metadata, 105));
        // A target equal to an entry starts at that entry, 120 at 2000, and ends at 130.
        assertResult(120, 2000, 130L, fetch(context, store, metadata, 120));
        // 125 starts at the floor entry 120 and expects no end position.
        assertResult(120, 2000, null, fetch(context, store, metadata, 125));
        // 200 lies past the last entry, so the start is the last entry, 130 at 3000.
        assertResult(130, 3000, null, fetch(context, store, metadata, 200));
        // no end offset asked for: no end position
        assertResult(110, 1000, null, OffsetIndexFetchRequest.fetchOffsetPositionForStartingOffsetAsync(context, store, metadata, 115, -1).get());

        // 15 lies between timestamps 10 and 20, so the bracketing entries are returned as start
        // and end.
        TimestampIndexFetchRequest.TierFetchTimestampIndexResult byTime =
            TimestampIndexFetchRequest.fetchOffsetForTimestamp(context, store, metadata, 15);
        assertEquals(new TimestampOffset(10, 110), byTime.startTimestampOffset);
        assertEquals(new TimestampOffset(20, 120), byTime.endTimestampOffset);

        // Cancels the context shared by every fetch that follows.
        context.cancel();
        // The sync fetch throws CancellationException itself.
        assertThrows(CancellationException.class, () -> fetch(context, store, metadata, 125));
        // The async fetch fails its future, so get wraps the CancellationException in an
        // ExecutionException.
        ExecutionException e = assertThrows(ExecutionException.class, () ->
            OffsetIndexFetchRequest.fetchOffsetPositionForStartingOffsetAsync(context, store, metadata, 125, 125).get());
        assertEquals(CancellationException.class, e.getCause().getClass());
    }

    /**
     * Synchronous lookup with only a target offset; no end offset is passed.
     */
    private static OffsetIndexFetchRequest.TierFetchOffsetIndexResult fetch(CancellationContext context, TierObjectStore store,
                                                                            ObjectMetadata metadata, long target) throws Exception {
        return OffsetIndexFetchRequest.fetchOffsetPositionForStartingOffset(context, store, metadata, target);
    }

    /**
     * Checks the start offset and position exactly, but for the end only its offset, or that it is
     * null.
     */
    private static void assertResult(long startOffset, int startPosition, Long endOffset,
                                     OffsetIndexFetchRequest.TierFetchOffsetIndexResult result) {
        assertEquals(new OffsetPosition(startOffset, startPosition), result.startOffsetPosition);
        if (endOffset == null) {
            assertNull(result.endOffsetPosition);
        } else {
            assertEquals(endOffset.longValue(), result.endOffsetPosition.offset);
        }
    }
}
