// Stands in for the broker fork's DescribeMirrorsResponseData: a top-level error and one entry per mirror topic,
// each with its own error code. See StandInMessageData.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.Uuid;

/**
 * Fields are package-private and set through fluent setters, as in generated Kafka messages. This
 * stub, however, has no equals, hashCode or toString, so two responses with the same content still
 * compare unequal.
 */
public class DescribeMirrorsResponseData extends StandInMessageData {
    short errorCode;
    List<TopicData> topics = new ArrayList<>(0);

    public short errorCode() {
        return errorCode;
    }

    public DescribeMirrorsResponseData setErrorCode(short errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public List<TopicData> topics() {
        return topics;
    }

    public DescribeMirrorsResponseData setTopics(List<TopicData> topics) {
        this.topics = topics;
        return this;
    }

    /**
     * stateTimeMs, stoppedEpochs, sourceTopicId, stoppedSequenceNumber and localTopicId have no
     * setters in this stub. Unless code in this package assigns them, they keep their defaults of
     * 0, an empty list, the zero Uuid, 0 and the zero Uuid, whereas generated Kafka messages have
     * a setter for every field.
     */
    public static class TopicData {
        String topic = "";
        short errorCode;
        String linkName = "";
        String linkId = "";
        String mirrorTopic = "";
        int numPartitions;
        String state = "";
        long stateTimeMs;
        List<Long> stoppedLogEndOffsets = new ArrayList<>(0);
        List<Integer> stoppedEpochs = new ArrayList<>(0);
        Uuid sourceTopicId = Uuid.ZERO_UUID;
        short mirrorTopicError;
        List<MirrorStateTransitionErrorData> mirrorStateTransitionErrors = new ArrayList<>(0);
        long stoppedSequenceNumber;
        Uuid localTopicId = Uuid.ZERO_UUID;

        public String topic() {
            return topic;
        }

        public TopicData setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        public short errorCode() {
            return errorCode;
        }

        public TopicData setErrorCode(short errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public String linkName() {
            return linkName;
        }

        public TopicData setLinkName(String linkName) {
            this.linkName = linkName;
            return this;
        }

        /** The link id in java.util.UUID text form. */
        public String linkId() {
            return linkId;
        }

        public TopicData setLinkId(String linkId) {
            this.linkId = linkId;
            return this;
        }

        public String mirrorTopic() {
            return mirrorTopic;
        }

        public TopicData setMirrorTopic(String mirrorTopic) {
            this.mirrorTopic = mirrorTopic;
            return this;
        }

        public int numPartitions() {
            return numPartitions;
        }

        public TopicData setNumPartitions(int numPartitions) {
            this.numPartitions = numPartitions;
            return this;
        }

        /** The name of a MirrorTopicDescription.State. */
        public String state() {
            return state;
        }

        public TopicData setState(String state) {
            this.state = state;
            return this;
        }

        public long stateTimeMs() {
            return stateTimeMs;
        }

        public List<Long> stoppedLogEndOffsets() {
            return stoppedLogEndOffsets;
        }

        public TopicData setStoppedLogEndOffsets(List<Long> stoppedLogEndOffsets) {
            this.stoppedLogEndOffsets = stoppedLogEndOffsets;
            return this;
        }

        public List<Integer> stoppedEpochs() {
            return stoppedEpochs;
        }

        public Uuid sourceTopicId() {
            return sourceTopicId;
        }

        public short mirrorTopicError() {
            return mirrorTopicError;
        }

        public TopicData setMirrorTopicError(short mirrorTopicError) {
            this.mirrorTopicError = mirrorTopicError;
            return this;
        }

        public List<MirrorStateTransitionErrorData> mirrorStateTransitionErrors() {
            return mirrorStateTransitionErrors;
        }

        public TopicData setMirrorStateTransitionErrors(List<MirrorStateTransitionErrorData> errors) {
            this.mirrorStateTransitionErrors = errors;
            return this;
        }

        public long stoppedSequenceNumber() {
            return stoppedSequenceNumber;
        }

        public Uuid localTopicId() {
            return localTopicId;
        }
    }

    public static class MirrorStateTransitionErrorData {
        short mirrorStateTransitionErrorCode;
        String mirrorStateTransitionErrorMessage;

        public short mirrorStateTransitionErrorCode() {
            return mirrorStateTransitionErrorCode;
        }

        public MirrorStateTransitionErrorData setMirrorStateTransitionErrorCode(short code) {
            this.mirrorStateTransitionErrorCode = code;
            return this;
        }

        public String mirrorStateTransitionErrorMessage() {
            return mirrorStateTransitionErrorMessage;
        }

        public MirrorStateTransitionErrorData setMirrorStateTransitionErrorMessage(String message) {
            this.mirrorStateTransitionErrorMessage = message;
            return this;
        }
    }
}
