// Stands in for the broker fork's ReplicaStatus: one replica of a partition as the extended admin client reports it,
// with, for a mirror partition, how far the source partition had got at the last fetch.
package org.apache.kafka.common.replica;

import java.util.Optional;

public class ReplicaStatus {
    private final int brokerId;
    private final boolean isLeader;
    private final long logEndOffset;
    private final Optional<MirrorInfo> mirrorInfo;

    public ReplicaStatus(int brokerId, boolean isLeader, long logEndOffset, Optional<MirrorInfo> mirrorInfo) {
        this.brokerId = brokerId;
        this.isLeader = isLeader;
        this.logEndOffset = logEndOffset;
        this.mirrorInfo = mirrorInfo;
    }

    public int brokerId() {
        return brokerId;
    }

    public boolean isLeader() {
        return isLeader;
    }

    public long logEndOffset() {
        return logEndOffset;
    }

    public Optional<MirrorInfo> mirrorInfo() {
        return mirrorInfo;
    }

    public static class MirrorInfo {
        private final long lastFetchSourceHighWatermark;

        public MirrorInfo(long lastFetchSourceHighWatermark) {
            this.lastFetchSourceHighWatermark = lastFetchSourceHighWatermark;
        }

        public long lastFetchSourceHighWatermark() {
            return lastFetchSourceHighWatermark;
        }
    }
}
