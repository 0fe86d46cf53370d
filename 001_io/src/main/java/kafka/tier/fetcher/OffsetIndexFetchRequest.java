/*
 * Looks up, in a tiered segment's offset index fragment fetched from the object store, the index
 * entry at or just below a target offset, giving a lower bound for a seek into the segment data.
 * The blocking and the future-based entry points both fetch the OFFSET_INDEX fragment, hand its
 * stream to searchByTargetOffset, and close the response afterwards. The search reads index
 * entries in order from one TierOffsetIndexIterator across all its passes, so each pass continues
 * where the previous one stopped. It checks the cancellation context before every entry and aborts
 * with a CancellationException.
 */
package kafka.tier.fetcher;

import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreResponse;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.storage.internals.log.OffsetPosition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OffsetIndexFetchRequest {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(OffsetIndexFetchRequest.class);

    /**
     * Holds the two bounds of a seek; endOffsetPosition may be null when no later index entry was
     * read.
     */
    public static class TierFetchOffsetIndexResult {
        public final OffsetPosition startOffsetPosition;
        public final OffsetPosition endOffsetPosition;

        public TierFetchOffsetIndexResult(OffsetPosition startOffsetPosition,
                OffsetPosition endOffsetPosition) {
            this.startOffsetPosition = startOffsetPosition;
            this.endOffsetPosition = endOffsetPosition;
        }

        public String toString() {
            return String.format("TierFetchOffsetIndexResult(startOffsetPosition = %s, "
                    + "endOffsetPosition = %s)", startOffsetPosition, endOffsetPosition);
        }
    }

    /**
     * Returns a TierFetchOffsetIndexResult which contains a startPosition that should be used as the
     * lower limit of the seek and an optional endPosition which can be used as an upper limit
     * of the seek.
     */
    public static TierFetchOffsetIndexResult fetchOffsetPositionForStartingOffset(
            CancellationContext cancellationContext, TierObjectStore tierObjectStore,
            ObjectMetadata tierObjectMetadata, long targetOffset) throws Exception {
        try (TierObjectStoreResponse response =
                     tierObjectStore.getObjectStoreFragment(tierObjectMetadata,
                             FragmentType.OFFSET_INDEX)) {
            // targetOffset is also passed as endOffset, so the search treats the target itself as
            // the upper limit.
            return searchByTargetOffset(cancellationContext, response,
                    tierObjectMetadata.baseOffset(), targetOffset, targetOffset);
        }
    }

    public static CompletableFuture<TierFetchOffsetIndexResult>
    fetchOffsetPositionForStartingOffsetAsync(CancellationContext cancellationContext,
                                              TierObjectStore tierObjectStore,
                                              ObjectMetadata tierObjectMetadata,
                                              long targetOffset, long endOffset) {
        // The search runs inside thenApply, so a CancellationException or read failure completes
        // the returned future exceptionally.
        return tierObjectStore.getObjectStoreFragmentAsync(tierObjectMetadata,
                FragmentType.OFFSET_INDEX)
                .thenApply(res -> {
                    try {
                        return searchByTargetOffset(cancellationContext, res,
                                tierObjectMetadata.baseOffset(), targetOffset,
                                endOffset);
                    } finally {
                        // A failure to close is only logged, so a search result already computed
                        // is still returned.
                        try {
                            res.close();
                        } catch (Exception e) {
                            LOGGER.warn("failed to close TierObjectStoreResponse of OFFSET_INDEX",
                                    e);
                        }
                    }
                });
    }

    /**
     * Searches an offset index that starts at baseOffset for an offset position that
     * corresponds to targetOffset and endOffset.
     */
    private static TierFetchOffsetIndexResult searchByTargetOffset(
            CancellationContext cancellationContext, TierObjectStoreResponse response,
            long baseOffset, long targetOffset, long endOffset) {
        // Default when the index is empty or its first entry is past the target: seek from the
        // segment's base offset at byte position 0.
        OffsetPosition startOffsetPosition = new OffsetPosition(baseOffset, 0);
        OffsetPosition endOffsetPosition = null;
        InputStream responseInputStream = response.getInputStream();
        TierOffsetIndexIterator tierOffsetIndexIterator =
                new TierOffsetIndexIterator(responseInputStream, baseOffset);
        while (tierOffsetIndexIterator.hasNext()) {
            // Checked before each entry is read, so a cancelled request stops reading the stream
            // within one entry.
            if (cancellationContext.isCancelled())
                throw new CancellationException("Tiered offset index fetch request cancelled");
            OffsetPosition op = tierOffsetIndexIterator.next();
            // An exact hit is the tightest lower bound, so the scan stops here.
            if (targetOffset == op.offset) {
                startOffsetPosition = op;
                if (targetOffset == endOffset)
                    endOffsetPosition = op;
                break;
            } else if (targetOffset > op.offset) {
                startOffsetPosition = op;
            } else if (targetOffset < op.offset) {
                if (endOffset >= 0 && op.offset >= endOffset)
                    endOffsetPosition = op;
                break;
            }
        }

        // Find the endOffset value with a second pass if needed
        if (endOffset >= 0 && endOffsetPosition == null) {
            // Continues from the entry after the one that ended the first pass, looking for the
            // first entry at or beyond endOffset.
            while (tierOffsetIndexIterator.hasNext()) {
                if (cancellationContext.isCancelled())
                    throw new CancellationException("Tiered offset index fetch request "
                            + "cancelled");
                OffsetPosition op = tierOffsetIndexIterator.next();
                if (op.offset >= endOffset) {
                    endOffsetPosition = op;
                    break;
                }
            }
        }

        OffsetPosition nextOffsetPosition = null;

        // A negative endOffset skips every end search, so the result's end stays null.
        if (endOffset >= 0 && tierOffsetIndexIterator.hasNext()) {
            nextOffsetPosition = tierOffsetIndexIterator.next();
        }

        return new TierFetchOffsetIndexResult(startOffsetPosition, nextOffsetPosition);
    }
}
