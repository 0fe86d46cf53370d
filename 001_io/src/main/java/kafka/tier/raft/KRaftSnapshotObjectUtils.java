/*
 * Maps KRaft snapshot objects to and from their object store keys. Listing walks one node's key
 * prefix and rebuilds each snapshot's id and append time from the part of the key after that
 * prefix. Deletion looks up every stored version of one snapshot's key and removes them all in a
 * single batch call.
 */
package kafka.tier.raft;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kafka.tier.store.TierObjectStore;
import kafka.tier.store.VersionInformation;
import kafka.tier.store.objects.ObjectType;
import kafka.tier.store.objects.metadata.KRaftSnapshotMetadata;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.raft.OffsetAndEpoch;

/**
 * Lists, uploads and deletes KRaft snapshot objects in the object store.
 */
public final class KRaftSnapshotObjectUtils {
    private KRaftSnapshotObjectUtils() {
    }

    /**
     * The snapshots one node has stored for a partition, read back from their keys, with their
     * versions when asked for.
     */
    public static Map<KRaftSnapshotObject, List<VersionInformation>> listObjectsByNode(TierObjectStore objectStore,
                                                                                       boolean getVersionInfo,
                                                                                       String keyPrefix,
                                                                                       Uuid topicId,
                                                                                       int partition,
                                                                                       String clusterId,
                                                                                       int nodeId) {
        String nodePrefix = KRaftSnapshotMetadata.nodePrefix(keyPrefix, clusterId, nodeId, topicId, partition);
        Map<KRaftSnapshotObject, List<VersionInformation>> objects = new HashMap<>();
        // The part of each key between the node prefix and its last dot is split on underscores.
        // With a remainder of 120_3_5000, the snapshot has offset 120, epoch 3 and append time
        // 5000. A key with no dot in that part, or with a field that is not a number, throws and
        // ends the whole listing.
        objectStore.listObject(nodePrefix, getVersionInfo).forEach((key, versions) -> {
            // <offset>_<epoch>_<append timestamp>.<suffix>
            String[] fields = key.substring(nodePrefix.length(), key.lastIndexOf('.')).split("_");
            // Keys that parse to the same snapshot collapse into one entry, and the one listed
            // later replaces the earlier one. The HashMap holds no order; KRaftSnapshotObject's
            // natural order ranks snapshots by recency.
            objects.put(new KRaftSnapshotObject(topicId, partition, clusterId, nodeId, Long.parseLong(fields[2]),
                new OffsetAndEpoch(Long.parseLong(fields[0]), Integer.parseInt(fields[1]))), versions);
        });
        return objects;
    }

    public static void putObject(TierObjectStore objectStore, KRaftSnapshotMetadata metadata, File file) throws IOException {
        // The key string that the store's putObject returns is dropped.
        objectStore.putObject(metadata, file, ObjectType.KRAFT_SNAPSHOT);
    }

    /** Deletes every version of the snapshot's object. */
    public static void deleteObject(TierObjectStore objectStore, KRaftSnapshotMetadata metadata, String keyPrefix) {
        String key = metadata.objectPath(keyPrefix, ObjectType.KRAFT_SNAPSHOT);
        // Listing by the key as a prefix can also return longer keys that start with it, so only
        // the versions of the exact key are taken. When the key has no versions, an empty list is
        // still passed to deleteVersions.
        List<VersionInformation> versions = objectStore.listObject(key, true).getOrDefault(key, List.of());
        objectStore.deleteVersions(versions.stream()
            .map(version -> new TierObjectStore.KeyAndVersion(key, version.getVersionId()))
            .collect(Collectors.toList()));
    }
}
