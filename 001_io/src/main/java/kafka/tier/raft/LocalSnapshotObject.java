package kafka.tier.raft;

import org.apache.kafka.common.TopicIdPartition;

/**
 * A snapshot on local disk waiting for upload, with the partition whose log directory holds it.
 * Ordered as its snapshot object, from the least to the most recent.
 */
public record LocalSnapshotObject(KRaftSnapshotObject snapshotObject, TopicIdPartition topicIdPartition)
        implements Comparable<LocalSnapshotObject> {

    @Override
    public int compareTo(LocalSnapshotObject other) {
        return snapshotObject.compareTo(other.snapshotObject);
    }
}
