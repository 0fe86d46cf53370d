package io.confluent.kafka.raft;

import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;
import java.util.SortedSet;

import org.apache.kafka.common.TopicIdPartition;
import org.apache.kafka.raft.OffsetAndEpoch;

/**
 * Hooks a KRaft replica calls with the state of its log: once when it starts up, with the
 * snapshots it has on disk, and each time it has generated a new snapshot.
 */
public interface SimpleRaftTracer {
    void nodeStartedUp(TopicIdPartition tpId,
                       int epoch,
                       OptionalInt nodeId,
                       OptionalLong hwm,
                       long logStartOffset,
                       long logEndOffset,
                       SortedSet<OffsetAndEpoch> snapshotIds,
                       OptionalInt leaderId,
                       Set<Integer> currentVoters);

    void snapshotGenerated(TopicIdPartition tpId,
                           int epoch,
                           OptionalInt nodeId,
                           OptionalLong hwm,
                           long logStartOffset,
                           long logEndOffset,
                           OffsetAndEpoch newSnapshotId,
                           OptionalInt leaderId,
                           Set<Integer> currentVoters);
}
