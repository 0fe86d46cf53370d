package org.apache.kafka.metadata.util;

import java.util.OptionalLong;

import org.apache.kafka.raft.RaftClient;
import org.apache.kafka.server.common.ApiMessageAndVersion;

/**
 * A source of cluster metadata that hands its snapshot and committed batches to a raft listener,
 * as a raft client would.
 */
public interface ClusterMetadataSource extends AutoCloseable {
    /**
     * Delivers the metadata to the listener: a snapshot through handleLoadSnapshot, then batches
     * through handleCommit.
     */
    void start(RaftClient.Listener<ApiMessageAndVersion> listener) throws Exception;

    /**
     * The offset up to which metadata has been delivered, empty until then.
     */
    OptionalLong highWaterMark();
}
