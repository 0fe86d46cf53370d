/*
 * Finds where a target timestamp falls in a tiered segment's timestamp index. A blocking entry
 * point and an async entry point both fetch the TIMESTAMP_INDEX fragment for the segment, hand the
 * response to one shared linear scan, and close the response afterwards. The scan checks the
 * cancellation context before reading each entry. It returns a pair: the last entry not past the
 * target, and the entry after it.
 */
package kafka.tier.fetcher;

import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreResponse;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.storage.internals.log.TimestampOffset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TimestampIndexFetchRequest {
    private static final Logger LOGGER = LoggerFactory.getLogger(TimestampIndexFetchRequest.class);

    static TierFetchTimestampIndexResult fetchOffsetForTimestamp(CancellationContext cancellationContext,
                                                                 TierObjectStore tierObjectStore,
                                                                 ObjectMetadata tierObjectMetadata,
                                                                 long targetTimestamp) throws Exception {
        // Try-with-resources closes the response even when the scan throws, including on
        // cancellation.
        try (TierObjectStoreResponse timestampResponse =
                     tierObjectStore.getObjectStoreFragment(tierObjectMetadata, FragmentType.TIMESTAMP_INDEX)) {
            return searchByTargetTimestamp(cancellationContext, tierObjectMetadata, targetTimestamp, timestampResponse);
        }
    }

    static CompletableFuture<TierFetchTimestampIndexResult> fetchOffsetForTimestampAsync(CancellationContext cancellationContext,
                                                                                         TierObjectStore tierObjectStore,
                                                                                         ObjectMetadata tierObjectMetadata,
                                                                                         long targetTimestamp) {

        return tierObjectStore.getObjectStoreFragmentAsync(tierObjectMetadata, FragmentType.TIMESTAMP_INDEX)
                .thenApply(res -> {
                    try {
                        return searchByTargetTimestamp(cancellationContext, tierObjectMetadata, targetTimestamp, res);
                    } finally {
                        try {
                            res.close();
                        } catch (Exception e) {
                            LOGGER.warn("failed to close TierObjectStoreResponse of TIMESTAMP_INDEX", e);
                        }
                    }
                });
    }

    private static TierFetchTimestampIndexResult searchByTargetTimestamp(CancellationContext cancellationContext,
                                                                         ObjectMetadata tierObjectMetadata,
                                                                         long targetTimestamp,
                                                                         TierObjectStoreResponse timestampResponse) {
        final long startOffset = tierObjectMetadata.baseOffset();
        // If the index is empty, or its first entry is already past the target, found keeps this
        // default: the target timestamp paired with the segment's base offset.
        TimestampOffset found = new TimestampOffset(targetTimestamp, tierObjectMetadata.baseOffset());
        // Next stays UNKNOWN when the scan reaches the end of the index without passing the
        // target.
        TimestampOffset next = TimestampOffset.UNKNOWN;

        InputStream timestampStream = timestampResponse.getInputStream();

        TierTimestampIndexIterator tierTimestampIterator = new TierTimestampIndexIterator(timestampStream, startOffset);
        while(tierTimestampIterator.hasNext()) {
            if (cancellationContext.isCancelled())
                throw new CancellationException("Tiered timestamp index fetch request cancelled");

            TimestampOffset timestampOffset = tierTimestampIterator.next();
            // With entries (10,100), (20,105) and (30,110), target 20 gives found (20,105) and
            // next (30,110). Target 25 keeps (20,105) as found, then stops at (30,110) as next.
            // Target 5 stops at the first entry, so found keeps its default and next is (10,100).
            if (timestampOffset.timestamp == targetTimestamp) {
                // we found an exact match, so let's also store the next offset

                found = timestampOffset;
                // An exact match on the final entry leaves next as UNKNOWN.
                if (tierTimestampIterator.hasNext())
                    next = tierTimestampIterator.next();

                break;
            } else if (timestampOffset.timestamp >= targetTimestamp) {
                // we've iterated past the target timestamp, time to break
                next = timestampOffset;
                break;
            } else {
                // continue searching
                found = timestampOffset;
            }
        }

        return new TierFetchTimestampIndexResult(found, next);
    }

    /**
     * Pairs the two bracketing index entries returned by the scan; endTimestampOffset may be
     * TimestampOffset.UNKNOWN.
     */
    public static class TierFetchTimestampIndexResult {
        final public TimestampOffset startTimestampOffset;
        final public TimestampOffset endTimestampOffset;

        public TierFetchTimestampIndexResult(TimestampOffset startTimestampOffset,
                                             TimestampOffset endTimestampOffset) {
            this.startTimestampOffset = startTimestampOffset;
            this.endTimestampOffset = endTimestampOffset;
        }

        @Override
        public String toString() {
            return String.format("TierFetchTimestampIndexResult(" +
                            "startTimestampOffset = %s, " +
                            "endTimestampOffset = %s)",
                    startTimestampOffset, endTimestampOffset);
        }
    }
}
