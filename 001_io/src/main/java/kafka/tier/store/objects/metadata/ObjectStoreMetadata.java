package kafka.tier.store.objects.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kafka.tier.TopicIdPartition;
import kafka.tier.store.OpaqueData;
import kafka.tier.store.objects.FragmentLocation;
import kafka.tier.store.objects.FragmentType;
import kafka.tier.store.objects.ObjectType;

/**
 * What names an object, or a group of objects, in the object store.
 */
public interface ObjectStoreMetadata {
    /** The key of the object of this type under the store's key prefix. */
    String objectPath(String keyPrefix, ObjectType objectType);

    /**
     * The user metadata stored with the object; a new map the caller may change. By default the
     * metadata version and the cluster and broker ids given.
     */
    default Map<String, String> objectMetadata(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("metadata_version", "0");
        clusterIdOpt.ifPresent(id -> metadata.put("cluster_id", id));
        brokerIdOpt.ifPresent(id -> metadata.put("broker_id", id.toString()));
        return metadata;
    }

    /** Where a fragment lies; by default each fragment is its own whole object. */
    default Optional<FragmentLocation> toFragmentLocation(String keyPrefix, FragmentType fragmentType) {
        return ObjectType.getDefaultObjectTypeForFragmentType(fragmentType)
            .map(type -> new FragmentLocation(objectPath(keyPrefix, type), type, 0, null));
    }

    /** The sha of the data key the object is encrypted with, zeroed when it is not. */
    default OpaqueData opaqueData() {
        return OpaqueData.ZEROED;
    }

    /** The partition the object belongs to, or null. */
    default TopicIdPartition topicIdPartition() {
        return null;
    }
}
