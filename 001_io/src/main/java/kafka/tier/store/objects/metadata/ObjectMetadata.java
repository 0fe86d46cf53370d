/*
 * Describes one tiered segment and derives from it every object key, the object type of each
 * fragment and the byte range to read. When a SegmentAndMetadataLayout is present, all fragments
 * resolve to ranges of the SEGMENT_WITH_METADATA object; otherwise each fragment uses its own
 * object through the interface's default. objectMetadata adds the topic name to the shared
 * metadata.
 */
package kafka.tier.store.objects.metadata;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.FragmentLocation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.SegmentAndMetadataLayout;
import kafka.tier.utils.CoreUtils;

/**
 * A tiered segment's objects. Their keys are
 * {@code <prefix>0/<object id>/<topic id>/<partition>/<base offset, 20 digits>_<tier epoch>.<suffix>};
 * a segment with a layout is stored as one combined object.
 */
public class ObjectMetadata implements ObjectStoreMetadata {
    private final TopicIdPartition topicIdPartition;
    private final UUID objectId;
    private final int tierEpoch;
    private final long baseOffset;
    /**
     * These flags say which optional parts the segment has; this class only stores and compares
     * them.
     */
    private final boolean hasAbortedTxns;
    private final boolean hasProducerState;
    private final boolean hasEpochState;
    private final OpaqueData opaqueData;
    /**
     * Empty for segments stored as separate objects.
     */
    private final Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout;

    public ObjectMetadata(TopicIdPartition topicIdPartition, UUID objectId, int tierEpoch, long baseOffset,
                          boolean hasAbortedTxns, boolean hasProducerState, boolean hasEpochState,
                          OpaqueData opaqueData, Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout) {
        this.topicIdPartition = topicIdPartition;
        this.objectId = objectId;
        this.tierEpoch = tierEpoch;
        this.baseOffset = baseOffset;
        this.hasAbortedTxns = hasAbortedTxns;
        this.hasProducerState = hasProducerState;
        this.hasEpochState = hasEpochState;
        this.opaqueData = opaqueData;
        this.segmentAndMetadataLayout = segmentAndMetadataLayout;
    }

    /**
     * Copies every field, including the layout, from the tier state's record of the segment.
     */
    public ObjectMetadata(TierObjectMetadata metadata) {
        this(metadata.topicIdPartition(), metadata.objectId(), metadata.tierEpoch(), metadata.baseOffset(),
            metadata.hasAbortedTxns(), metadata.hasProducerState(), metadata.hasEpochState(), metadata.opaqueData(),
            metadata.segmentAndMetadataLayout());
    }

    @Override
    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    public UUID objectId() {
        return objectId;
    }

    public String objectIdAsBase64() {
        return CoreUtils.uuidToBase64(objectId);
    }

    public int tierEpoch() {
        return tierEpoch;
    }

    public long baseOffset() {
        return baseOffset;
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

    @Override
    public OpaqueData opaqueData() {
        return opaqueData;
    }

    public Optional<SegmentAndMetadataLayout> segmentAndMetadataLayout() {
        return segmentAndMetadataLayout;
    }

    /**
     * Whether the segment is one combined object. Every store lays segments out the same way, so
     * the key prefix does not change the answer.
     */
    public boolean isCombinedObject(String keyPrefix) {
        return segmentAndMetadataLayout.isPresent();
    }

    /** The object a fragment of this segment is read from. */
    public Optional<ObjectType> objectTypeForFragment(FragmentType fragmentType) {
        if (segmentAndMetadataLayout.isPresent()) {
            // With a layout, a fragment the layout lacks gives empty even if it has an object type
            // of its own; for example, a combined object without a transaction index returns empty
            // for TRANSACTION_INDEX.
            return segmentAndMetadataLayout.get().byteRange(fragmentType).map(range -> ObjectType.SEGMENT_WITH_METADATA);
        }
        // Without a layout, the fragment maps to the ObjectType of the same name.
        return ObjectType.getDefaultObjectTypeForFragmentType(fragmentType);
    }

    @Override
    public Optional<FragmentLocation> toFragmentLocation(String keyPrefix, FragmentType fragmentType) {
        if (segmentAndMetadataLayout.isPresent()) {
            // Example: a layout of SEGMENT 1000 and OFFSET_INDEX 80 gives OFFSET_INDEX the range
            // [1000, 1080) of the combined object. The end is always set here, unlike a location
            // that runs to the object's end.
            return segmentAndMetadataLayout.get().byteRange(fragmentType).map(range -> new FragmentLocation(
                objectPath(keyPrefix, ObjectType.SEGMENT_WITH_METADATA), ObjectType.SEGMENT_WITH_METADATA, range[0], range[1]));
        }
        return ObjectStoreMetadata.super.toFragmentLocation(keyPrefix, fragmentType);
    }

    @Override
    public String objectPath(String keyPrefix, ObjectType objectType) {
        // The base offset is zero-padded to 20 digits, so for non-negative offsets a partition's
        // keys sort by offset. Example: base offset 42 with tier epoch 3 ends in
        // 00000000000000000042_3.segment.
        return String.format("%s%s/%s/%s/%d/%020d_%d.%s", keyPrefix, TierObjectStore.DataTypePathPrefix.TIER_DATA.prefix(),
            objectIdAsBase64(), CoreUtils.uuidToBase64(topicIdPartition.topicId()), topicIdPartition.partition(),
            baseOffset, tierEpoch, objectType.suffix());
    }

    @Override
    public Map<String, String> objectMetadata(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        Map<String, String> metadata = ObjectStoreMetadata.super.objectMetadata(clusterIdOpt, brokerIdOpt);
        // Adds the topic name, which the key does not hold because it uses the topic id.
        metadata.put("topic", topicIdPartition.topic());
        return metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ObjectMetadata)) {
            return false;
        }
        ObjectMetadata that = (ObjectMetadata) o;
        // Equality compares every field except the layout.
        return tierEpoch == that.tierEpoch && baseOffset == that.baseOffset && hasAbortedTxns == that.hasAbortedTxns
            && hasProducerState == that.hasProducerState && hasEpochState == that.hasEpochState
            && topicIdPartition.equals(that.topicIdPartition) && objectId.equals(that.objectId)
            && opaqueData.equals(that.opaqueData);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal objects always hash alike.
        return Objects.hash(topicIdPartition, objectId, tierEpoch, baseOffset);
    }

    @Override
    public String toString() {
        // Shows only whether a layout is present, not its sizes.
        return "ObjectMetadata(" + topicIdPartition + ", objectId=" + objectIdAsBase64() + ", tierEpoch=" + tierEpoch
            + ", baseOffset=" + baseOffset + ", combined=" + segmentAndMetadataLayout.isPresent() + ")";
    }
}
