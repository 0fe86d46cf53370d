// Stands in for the broker fork's MirrorTopicDescription: what the admin client reports about one mirror topic.
package org.apache.kafka.clients.admin;

import java.util.Arrays;
import java.util.List;

import org.apache.kafka.common.MirrorTopicError;
import org.apache.kafka.common.Uuid;

public class MirrorTopicDescription {

    public enum State {
        ACTIVE, PAUSED, LINK_PAUSED, SOURCE_UNAVAILABLE, FAILED, PENDING_STOPPED, STOPPED, PENDING_MIRROR,
        PENDING_SYNCHRONIZE, PENDING_SETUP_FOR_RESTORE, PENDING_RESTORE, UNKNOWN
    }

    private final String linkName;
    private final Uuid linkId;
    private final String mirrorTopic;
    private final int numPartitions;
    private final State state;
    private final long stateTimeMs;
    private final List<Long> stoppedLogEndOffsets;
    private final List<Integer> stoppedEpochs;
    private final Uuid sourceTopicId;
    private final MirrorTopicError mirrorTopicError;
    private final List<ClusterLinkTaskError> mirrorStateTransitionErrors;
    private final long stoppedSequenceNumber;
    private final Uuid localTopicId;

    public MirrorTopicDescription(String linkName, Uuid linkId, String mirrorTopic, int numPartitions, State state,
                                  long stateTimeMs, List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs,
                                  Uuid sourceTopicId, MirrorTopicError mirrorTopicError,
                                  List<ClusterLinkTaskError> mirrorStateTransitionErrors, long stoppedSequenceNumber,
                                  Uuid localTopicId) {
        this.linkName = linkName;
        this.linkId = linkId;
        this.mirrorTopic = mirrorTopic;
        this.numPartitions = numPartitions;
        this.state = state;
        this.stateTimeMs = stateTimeMs;
        this.stoppedLogEndOffsets = stoppedLogEndOffsets;
        this.stoppedEpochs = stoppedEpochs;
        this.sourceTopicId = sourceTopicId;
        this.mirrorTopicError = mirrorTopicError;
        this.mirrorStateTransitionErrors = mirrorStateTransitionErrors;
        this.stoppedSequenceNumber = stoppedSequenceNumber;
        this.localTopicId = localTopicId;
    }

    public String linkName() {
        return linkName;
    }

    public String mirrorTopic() {
        return mirrorTopic;
    }

    public int numPartitions() {
        return numPartitions;
    }

    public State state() {
        return state;
    }

    public long stateTimeMs() {
        return stateTimeMs;
    }

    public List<Long> stoppedLogEndOffsets() {
        return stoppedLogEndOffsets;
    }

    public MirrorTopicError mirrorTopicError() {
        return mirrorTopicError;
    }

    public List<ClusterLinkTaskError> mirrorStateTransitionErrors() {
        return mirrorStateTransitionErrors;
    }

    private List<Object> fields() {
        return Arrays.asList(linkName, linkId, mirrorTopic, numPartitions, state, stateTimeMs, stoppedLogEndOffsets,
            stoppedEpochs, sourceTopicId, mirrorTopicError, mirrorStateTransitionErrors, stoppedSequenceNumber, localTopicId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MirrorTopicDescription && fields().equals(((MirrorTopicDescription) o).fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    @Override
    public String toString() {
        return "MirrorTopicDescription" + fields();
    }
}
