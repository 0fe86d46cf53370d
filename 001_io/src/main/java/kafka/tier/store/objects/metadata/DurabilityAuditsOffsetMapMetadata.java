/*
 * Names a durability audit's offset map object by topic id, partition and its own object id, and
 * adds the topic name to the shared object metadata. Its key carries neither the segment's base
 * offset nor its tier epoch.
 */
package kafka.tier.store.objects.metadata;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.utils.CoreUtils;

/**
 * The offset map a durability audit keeps for a tiered segment, stored beside the segment's
 * objects under its own prefix.
 */
public class DurabilityAuditsOffsetMapMetadata implements ObjectStoreMetadata {
    private final TopicIdPartition topicIdPartition;
    private final UUID objectId;

    public DurabilityAuditsOffsetMapMetadata(TopicIdPartition topicIdPartition, UUID objectId) {
        this.topicIdPartition = topicIdPartition;
        this.objectId = objectId;
    }

    @Override
    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    public String objectIdAsBase64() {
        return CoreUtils.uuidToBase64(objectId);
    }

    @Override
    public String objectPath(String keyPrefix, ObjectType objectType) {
        // The key prefix is joined to the data type prefix with no separator, so any slash it
        // needs must be its own. Both ids are Base64 forms of their UUIDs; partition 3, for
        // example, gives <prefix><type>/<topic id>/3/<object id>.<suffix>.
        return String.format("%s%s/%s/%d/%s.%s", keyPrefix, TierObjectStore.DataTypePathPrefix.DURABILITY_AUDITS.prefix(),
            CoreUtils.uuidToBase64(topicIdPartition.topicId()), topicIdPartition.partition(), objectIdAsBase64(), objectType.suffix());
    }

    @Override
    public Map<String, String> objectMetadata(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        Map<String, String> metadata = ObjectStoreMetadata.super.objectMetadata(clusterIdOpt, brokerIdOpt);
        metadata.put("topic", topicIdPartition.topic());
        return metadata;
    }

    @Override
    public String toString() {
        return "DurabilityAuditsOffsetMapMetadata(" + topicIdPartition + ", objectId=" + objectIdAsBase64() + ")";
    }
}
