/*
 * Builds a segment upload that always carries a throttler, so the combined object stream reads its
 * file parts through a ThrottledFileInputStream; buffer parts are not throttled.
 */
package kafka.tier.store.objects;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Optional;

import kafka.tier.store.objects.metadata.ObjectMetadata;

import org.apache.kafka.storage.internals.utils.Throttler;

/**
 * A segment uploaded by the tier archiver, read at the rate its throttler allows.
 */
public class ThrottledSegmentUpload<T> extends TierSegmentUpload<T> {
    public ThrottledSegmentUpload(PutMode putMode, ObjectMetadata objectMetadata, File segment, File offsetIdx,
                                  File timestampIdx, Optional<T> producerStateSnapshotOpt, Optional<ByteBuffer> txnIdxOpt,
                                  Optional<ByteBuffer> epochStateOpt, Throttler throttler) {
        // Optional.of throws NullPointerException on a null throttler.
        super(putMode, objectMetadata, segment, offsetIdx, timestampIdx, producerStateSnapshotOpt, txnIdxOpt,
            epochStateOpt, Optional.of(throttler));
    }
}
