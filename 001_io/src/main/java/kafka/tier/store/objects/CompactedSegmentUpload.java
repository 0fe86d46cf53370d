/*
 * Builds a segment upload with no throttler, so its files are read by plain FileInputStream at
 * full speed when the combined object stream is made; every other argument passes through to
 * TierSegmentUpload unchanged.
 */
package kafka.tier.store.objects;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Optional;

import kafka.tier.store.objects.metadata.ObjectMetadata;

/**
 * A segment rewritten by compaction of tiered data, uploaded without throttling.
 */
public class CompactedSegmentUpload<T> extends TierSegmentUpload<T> {
    public CompactedSegmentUpload(PutMode putMode, ObjectMetadata objectMetadata, File segment, File offsetIdx,
                                  File timestampIdx, Optional<T> producerStateSnapshotOpt, Optional<ByteBuffer> txnIdxOpt,
                                  Optional<ByteBuffer> epochStateOpt) {
        super(putMode, objectMetadata, segment, offsetIdx, timestampIdx, producerStateSnapshotOpt, txnIdxOpt,
            epochStateOpt, Optional.empty());
    }
}
