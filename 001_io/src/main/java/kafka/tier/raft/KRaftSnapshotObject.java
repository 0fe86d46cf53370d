package kafka.tier.raft;

import java.util.Comparator;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.raft.OffsetAndEpoch;

/**
 * A KRaft snapshot as stored in the object store: which partition and node it belongs to, when its
 * last record was appended, and its id. Ordered from the least to the most recent snapshot.
 */
public record KRaftSnapshotObject(Uuid topicId, int partition, String clusterId, int nodeId,
                                  long appendTimeStampMs, OffsetAndEpoch snapshotId)
        implements Comparable<KRaftSnapshotObject> {

    private static final Comparator<KRaftSnapshotObject> ORDER = Comparator
        .comparingLong((KRaftSnapshotObject o) -> o.snapshotId.offset())
        .thenComparingInt(o -> o.snapshotId.epoch())
        .thenComparingLong(KRaftSnapshotObject::appendTimeStampMs)
        .thenComparing(KRaftSnapshotObject::topicId)
        .thenComparingInt(KRaftSnapshotObject::partition)
        .thenComparing(KRaftSnapshotObject::clusterId)
        .thenComparingInt(KRaftSnapshotObject::nodeId);

    @Override
    public int compareTo(KRaftSnapshotObject other) {
        return ORDER.compare(this, other);
    }
}
