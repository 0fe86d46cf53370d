/*
 * Names a partition's tier state snapshot in the object store. pathPrefix builds the per-partition
 * directory from the key prefix, the snapshot data-type prefix, the base64 topic id and the
 * partition number. objectPath appends the zero-padded last offset, the tier epoch and the object
 * type's suffix, and the stored user metadata adds the topic name to the interface's defaults.
 */
package kafka.tier.store.objects.metadata;

import java.util.Map;
import java.util.Optional;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.utils.CoreUtils;

/**
 * A snapshot of a partition's tier state (FTPS) up to an offset, stored under the partition's
 * snapshot prefix.
 */
public class TierPartitionStateSnapshotMetadata implements ObjectStoreMetadata {
    private final TopicIdPartition topicIdPartition;
    private final int tierEpoch;
    private final long lastOffset;

    public TierPartitionStateSnapshotMetadata(TopicIdPartition topicIdPartition, int tierEpoch, long lastOffset) {
        this.topicIdPartition = topicIdPartition;
        this.tierEpoch = tierEpoch;
        this.lastOffset = lastOffset;
    }

    /** The prefix all snapshots of the partition are stored under. */
    public static String pathPrefix(String keyPrefix, TopicIdPartition topicIdPartition) {
        return String.format("%s%s/%s/%d/", keyPrefix, TierObjectStore.DataTypePathPrefix.TIER_STATE_SNAPSHOT.prefix(),
            CoreUtils.uuidToBase64(topicIdPartition.topicId()), topicIdPartition.partition());
    }

    @Override
    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    @Override
    public String objectPath(String keyPrefix, ObjectType objectType) {
        // The offset is padded to 20 digits, so for non-negative offsets a partition's keys sort
        // as strings in offset order; e.g. offset 1234 at epoch 3 gives the prefix followed by
        // "00000000000000001234_3." and the suffix.
        return String.format("%s%020d_%d.%s", pathPrefix(keyPrefix, topicIdPartition), lastOffset, tierEpoch, objectType.suffix());
    }

    @Override
    public Map<String, String> objectMetadata(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        // The default builds a new map, so adding the topic here changes no shared state.
        Map<String, String> metadata = ObjectStoreMetadata.super.objectMetadata(clusterIdOpt, brokerIdOpt);
        metadata.put("topic", topicIdPartition.topic());
        return metadata;
    }
}
