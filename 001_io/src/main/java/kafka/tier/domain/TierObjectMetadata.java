/*
 * Immutable record of one tiered segment and its fixed binary form. serialize writes the fields in
 * the order the class comment gives and deserialize reads them back in that same order, so the two
 * must change together. The partition is not part of the bytes and has to be passed back in on
 * deserialize. An absent layout is written as count -1 and read back as an empty Optional, which
 * keeps it distinct from a present but empty layout with count 0.
 */
package kafka.tier.domain;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.SegmentAndMetadataLayout;

/**
 * A tiered segment as its partition's tier state records it. Serialized as [object id: 2 longs]
 * [int tier epoch][long base offset][long end offset][byte flags: 1 aborted txns, 2 producer
 * state, 4 epoch state][32 bytes opaque data][int layout entries, then per entry: byte fragment
 * type, long size].
 */
public class TierObjectMetadata {
    private final TopicIdPartition topicIdPartition;
    private final int tierEpoch;
    private final UUID objectId;
    private final long baseOffset;
    private final long endOffset;
    private final boolean hasAbortedTxns;
    private final boolean hasProducerState;
    private final boolean hasEpochState;
    private final OpaqueData opaqueData;
    private final Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout;

    public TierObjectMetadata(TopicIdPartition topicIdPartition, int tierEpoch, UUID objectId, long baseOffset, long endOffset,
                              boolean hasAbortedTxns, boolean hasProducerState, boolean hasEpochState, OpaqueData opaqueData,
                              Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout) {
        this.topicIdPartition = topicIdPartition;
        this.tierEpoch = tierEpoch;
        this.objectId = objectId;
        this.baseOffset = baseOffset;
        this.endOffset = endOffset;
        this.hasAbortedTxns = hasAbortedTxns;
        this.hasProducerState = hasProducerState;
        this.hasEpochState = hasEpochState;
        this.opaqueData = opaqueData;
        this.segmentAndMetadataLayout = segmentAndMetadataLayout;
    }

    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    public int tierEpoch() {
        return tierEpoch;
    }

    public UUID objectId() {
        return objectId;
    }

    public long baseOffset() {
        return baseOffset;
    }

    public long endOffset() {
        return endOffset;
    }

    public boolean hasAbortedTxns() {
        return hasAbortedTxns;
    }

    public boolean hasProducerState() {
        return hasProducerState;
    }

    public boolean hasEpochState() {
        return hasEpochState;
    }

    public OpaqueData opaqueData() {
        return opaqueData;
    }

    public Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout() {
        return segmentAndMetadataLayout;
    }

    public ByteBuffer serialize() {
        // An absent layout serializes as no entries, so its per-entry term adds nothing to the
        // buffer size.
        Map<FragmentType, Long> layout = segmentAndMetadataLayout.map(SegmentAndMetadataLayout::fragmentSizes).orElse(Map.of());
        // Capacity is 16 for the id, 4 for the epoch, 8+8 for the offsets, 1 flag byte, the opaque
        // data, 4 for the count and 9 per entry (1 type byte plus an 8-byte size); with
        // OpaqueData.SIZE of 32 and two entries that is 16+4+16+1+32+4+18 = 91 bytes.
        ByteBuffer buf = ByteBuffer.allocate(16 + 4 + 8 + 8 + 1 + OpaqueData.SIZE + 4 + 9 * layout.size());
        // The count is -1 when no layout exists, so the reader can tell absent from empty.
        buf.putLong(objectId.getMostSignificantBits()).putLong(objectId.getLeastSignificantBits()).putInt(tierEpoch)
            .putLong(baseOffset).putLong(endOffset)
            .put((byte) ((hasAbortedTxns ? 1 : 0) | (hasProducerState ? 2 : 0) | (hasEpochState ? 4 : 0)))
            .put(opaqueData.intoByteArray()).putInt(segmentAndMetadataLayout.isPresent() ? layout.size() : -1);
        // Each entry stores the FragmentType ordinal in one byte, so reordering or inserting
        // constants changes how stored bytes decode; entries follow the map's iteration order.
        layout.forEach((type, size) -> buf.put((byte) type.ordinal()).putLong(size));
        // Flip sets the limit to the bytes written and the position to zero, so the caller reads
        // from the start.
        return buf.flip();
    }

    /**
     * Reads from the buffer's current position and advances it; the bytes must follow exactly the
     * layout serialize writes.
     */
    public static TierObjectMetadata deserialize(TopicIdPartition topicIdPartition, ByteBuffer buf) {
        UUID objectId = new UUID(buf.getLong(), buf.getLong());
        int tierEpoch = buf.getInt();
        long baseOffset = buf.getLong();
        long endOffset = buf.getLong();
        byte flags = buf.get();
        byte[] opaque = new byte[OpaqueData.SIZE];
        buf.get(opaque);
        // A count of -1 skips the loop and yields an empty Optional, while 0 yields a present but
        // empty layout.
        int layoutEntries = buf.getInt();
        Map<FragmentType, Long> layout = new LinkedHashMap<>();
        for (int i = 0; i < layoutEntries; i++) {
            // The type byte indexes FragmentType.values(), and the LinkedHashMap keeps entries in
            // stored order.
            layout.put(FragmentType.values()[buf.get()], buf.getLong());
        }
        // Each flag bit decodes on its own; for example a flag byte of 5 sets aborted transactions
        // and epoch state but not producer state.
        return new TierObjectMetadata(topicIdPartition, tierEpoch, objectId, baseOffset, endOffset, (flags & 1) != 0,
            (flags & 2) != 0, (flags & 4) != 0, OpaqueData.fromByteArray(opaque),
            layoutEntries < 0 ? Optional.empty() : Optional.of(new SegmentAndMetadataLayout(layout)));
    }

    @Override
    public String toString() {
        // Leaves out the flags, opaque data and layout.
        return "TierObjectMetadata(" + topicIdPartition + ", objectId=" + objectId + ", tierEpoch=" + tierEpoch
            + ", baseOffset=" + baseOffset + ", endOffset=" + endOffset + ")";
    }
}
