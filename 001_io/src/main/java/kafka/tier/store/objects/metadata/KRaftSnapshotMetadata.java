package kafka.tier.store.objects.metadata;

import java.util.Optional;

import kafka.tier.raft.KRaftSnapshotObject;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.ObjectType;

import org.apache.kafka.common.Uuid;

/**
 * Names a KRaft snapshot in the object store. Its key, under the node's prefix, holds everything
 * the snapshot object has, so a listing gives the objects back.
 */
public class KRaftSnapshotMetadata implements ObjectStoreMetadata {
    private final KRaftSnapshotObject snapshotObject;

    public KRaftSnapshotMetadata(KRaftSnapshotObject snapshotObject) {
        this.snapshotObject = snapshotObject;
    }

    public KRaftSnapshotObject snapshotObject() {
        return snapshotObject;
    }

    /** The prefix of every snapshot key of one node's partition. */
    public static String nodePrefix(String keyPrefix, String clusterId, int nodeId, Uuid topicId, int partition) {
        return String.format("%s%s/%s/%d/%s/%d/", keyPrefix, TierObjectStore.DataTypePathPrefix.KRAFT_SNAPSHOT.prefix(),
            clusterId, nodeId, topicId, partition);
    }

    @Override
    public String objectPath(String keyPrefix, ObjectType objectType) {
        KRaftSnapshotObject o = snapshotObject;
        return String.format("%s%020d_%d_%d.%s", nodePrefix(keyPrefix, o.clusterId(), o.nodeId(), o.topicId(), o.partition()),
            o.snapshotId().offset(), o.snapshotId().epoch(), o.appendTimeStampMs(), objectType.suffix());
    }

    @Override
    public String toString() {
        return "KRaftSnapshotMetadata(" + snapshotObject + ")";
    }
}
