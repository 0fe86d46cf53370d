/*
 * Models a mirrored topic's lifecycle as a state machine of immutable values, with one final class
 * per State and BaseMirrorTopic holding the shared fields. A successful transition method returns
 * a new instance, built by the static factories (paused, mirror, failed and the rest), that copies
 * link, topic and source identity and switchover metadata from the current topic and stamps the
 * caller's timeMs. Optional.empty() means the request changes nothing; a transition not allowed
 * from the current state throws InvalidRequestException, or UnsupportedVersionException for some
 * stop requests. fromRecord rebuilds a topic from a snapshot MirrorTopicRecord, and
 * fromChangeRecord applies a MirrorTopicChangeRecord to an existing topic. toSnapshotRecord and
 * toChangeRecord write the fields back out, keyed by each State's stateName string.
 */
package org.apache.kafka.metadata;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.kafka.common.MirrorTopicError;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnsupportedVersionException;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.common.protocol.Errors;
import org.apache.kafka.server.common.MetadataVersion;

/**
 * Read-only view of a mirror topic together with its transition methods, with the implementations
 * nested inside. No transition mutates the receiver, so a caller must keep the value inside the
 * returned Optional to see the new state; an empty Optional means the current topic stays as it
 * is.
 */
public interface MirrorTopic {
    /**
     * States of a MirrorTopic
     */
    enum State {
        /**
         * The string given to each constant is what records store in mirrorTopicState,
         * previousToPausedState and nextState, and fromStateName matches it exactly. Renaming a
         * constant leaves stored records readable, but changing its string does not.
         */
        MIRROR("Mirror"),
        PAUSED("PausedMirror"),
        FAILED("FailedMirror"),
        PENDING_STOPPED("PendingStoppedMirror"),
        STOPPED("StoppedMirror"),
        PENDING_MIRROR("PendingMirror"),
        PENDING_SYNCHRONIZE("PendingSynchronizeMirror"),
        PENDING_REPAIR("PendingRepair"),
        PENDING_SETUP_FOR_RESTORE("PendingSetupForRestoreMirror"),
        PENDING_RESTORE("PendingRestoreMirror");

        private final String stateName;

        State(String stateName) {
            this.stateName = stateName;
        }

        public String stateName() {
            return stateName;
        }

        /**
         * Scans all values with a case-sensitive equals: "PausedMirror" yields PAUSED, while
         * "Paused" or "MIRROR" throw IllegalArgumentException. A null name throws
         * NullPointerException from stateName.equals, which is why the paused and pending-mirror
         * change-record paths test nextState for null before calling this.
         */
        public static State fromStateName(String stateName) {
            for (State state : State.values()) {
                if (stateName.equals(state.stateName())) {
                    return state;
                }
            }
            throw new IllegalArgumentException("Unknown mirror topic state '" + stateName + "'.");
        }
    }

    /**
     * Holds the fields every state shares and supplies defaults: no start offsets, NO_ERROR, a
     * clearMirrorStartOffsets that does nothing, and InvalidRequestException for toPendingMirror,
     * toMirror, toPendingRepair, toFailedMirror, toPendingSynchronize, toPendingSetupForRestore
     * and toPendingRestore. A subclass allows one of these transitions only by overriding it.
     * toStopped, toPaused, toUnpaused, toPendingStopped and mirrorIsEstablished have no default,
     * so each subclass decides them.
     */
    abstract class BaseMirrorTopic implements MirrorTopic {
        private final Uuid linkId;
        private final String linkName;
        private final Uuid topicId;
        private final String topicName;
        private final Uuid sourceTopicId;
        private final String sourceTopicName;
        /**
         * Each subclass constructor passes its own constant, so the class and this value always
         * agree; the record writers depend on that when they cast by state.
         */
        private final State mirrorState;
        /**
         * Carried unchanged through most transitions; only the stopped, pendingMirror and
         * pendingSetupForRestoreMirror factories take a new value from their caller, and
         * fromChangeRecord reads it from the record for exactly those three states.
         */
        private final long stoppedSequenceNumber;
        /**
         * equals calls switchoverMetadata.equals directly, so this must not be null; the record
         * readers substitute empty() or the existing value when a record has none, and every
         * factory copies it from the source topic.
         */
        private final MirrorTopicSwitchoverMetadata switchoverMetadata;
        /**
         * Time of the last state change. Each transition replaces it with the caller's timeMs, and
         * it takes part in equals, so two otherwise identical topics built at different times are
         * unequal.
         */
        private final long timeMs;

        public BaseMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                State mirrorState,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs
        ) {
            this.linkId = linkId;
            this.linkName = linkName;
            this.topicId = topicId;
            this.topicName = topicName;
            this.sourceTopicId = sourceTopicId;
            this.sourceTopicName = sourceTopicName;
            this.mirrorState = mirrorState;
            this.stoppedSequenceNumber = stoppedSequenceNumber;
            this.switchoverMetadata = switchoverMetadata;
            this.timeMs = timeMs;
        }

        @Override
        public Uuid linkId() {
            return linkId;
        }

        @Override
        public String linkName() {
            return linkName;
        }

        @Override
        public Uuid topicId() {
            return topicId;
        }

        @Override
        public String topicName() {
            return topicName;
        }

        @Override
        public Uuid sourceTopicId() {
            return sourceTopicId;
        }

        @Override
        public long stoppedSequenceNumber() {
            return stoppedSequenceNumber;
        }

        @Override
        public MirrorTopicSwitchoverMetadata switchoverMetadata() {
            return switchoverMetadata;
        }

        /**
         * States without start offsets report an empty list rather than null. Factories that copy
         * mirrorStartOffsets() from such a state therefore start with no offsets; for example,
         * toMirror from PendingStopped yields an Active topic with an empty list.
         */
        @Override
        public List<Long> mirrorStartOffsets() {
            return Collections.emptyList();
        }

        /**
         * There is nothing to clear in a state without offsets, so empty tells the caller to keep
         * the current topic. Only Active and Paused override this, so a PendingRestore topic keeps
         * its offsets through this call.
         */
        @Override
        public Optional<MirrorTopic> clearMirrorStartOffsets(long timeMs) {
            return Optional.empty();
        }

        /**
         * Default rejections name the current state through its stateName; for example, an active
         * topic gets "... since it is in Mirror state".
         */
        @Override
        public Optional<MirrorTopic> toPendingMirror(Uuid sourceTopicId, Uuid linkId, long timeMs, State nextState, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot convert the topic to PendingMirror since it is in " + mirrorState().stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            throw new InvalidRequestException("Cannot convert the topic state to a Mirror state since it is in " + mirrorState.stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toPendingRepair(long timeMs) {
            throw new InvalidRequestException("Cannot repair mirror topic since it is in " + mirrorState.stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
            throw new InvalidRequestException("Cannot fail a mirror in " + mirrorState.stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toPendingSynchronize(State remoteMirrorNextState, long timeMs) {
            throw new InvalidRequestException("Cannot convert the topic to PendingSynchronize since it is in " + mirrorState.stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toPendingSetupForRestore(Uuid linkId, Uuid sourceTopicId, List<Integer> truncationEpochs, List<Long> truncationOffsets, long stoppedSequenceNumber, long timeMs) {
            throw new InvalidRequestException("Cannot convert the topic to PendingSetupForRestoreMirror since it is in " + mirrorState.stateName + " state");
        }

        @Override
        public Optional<MirrorTopic> toPendingRestore(List<Long> mirrorStartOffsets, long timeMs) {
            throw new InvalidRequestException("Cannot convert the topic to PendingRestoreMirror since it is in " + mirrorState.stateName + " state");
        }

        @Override
        public String sourceTopicName() {
            return sourceTopicName;
        }

        @Override
        public State mirrorState() {
            return mirrorState;
        }

        /**
         * States that track no error report NO_ERROR; Failed, PendingRepair and Paused override
         * this.
         */
        @Override
        public MirrorTopicError mirrorTopicError() {
            return MirrorTopicError.NO_ERROR;
        }

        @Override
        public long timeMs() {
            return timeMs;
        }

        /**
         * Requires the exact same class, so an Active and a Paused topic with identical shared
         * fields are unequal. It compares time, link id, topic id, source id and name, sequence
         * number, switchover metadata and state, and each subclass calls this before comparing its
         * own fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BaseMirrorTopic that = (BaseMirrorTopic) o;
            return timeMs == that.timeMs && Objects.equals(linkId, that.linkId)
                    && Objects.equals(topicId, that.topicId)
                    && Objects.equals(sourceTopicId, that.sourceTopicId)
                    && Objects.equals(sourceTopicName, that.sourceTopicName)
                    && stoppedSequenceNumber == that.stoppedSequenceNumber
                    && switchoverMetadata.equals(that.switchoverMetadata)
                    && mirrorState == that.mirrorState;
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, so equal objects get equal hashes.
            return Objects.hash(linkId, topicId, sourceTopicId, sourceTopicName, mirrorState, stoppedSequenceNumber, switchoverMetadata, timeMs);
        }
    }

    /**
     * The established Mirror state. From here a topic can be paused, moved to PendingStopped
     * (promoted when synchronize is true) or to PendingSynchronize, or can drop its start offsets.
     * It cannot be stopped directly, and an unpause request is a no-op.
     */
    final class ActiveMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        /**
         * Wrapped read-only, and null input becomes an empty list, so mirrorStartOffsets() never
         * returns null for this class.
         */
        private final List<Long> mirrorStartOffsets;

        public ActiveMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                List<Long> mirrorStartOffsets,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.MIRROR, stoppedSequenceNumber, switchoverMetadata, timeMs);
            this.mirrorStartOffsets = mirrorStartOffsets != null ? Collections.unmodifiableList(mirrorStartOffsets) : Collections.emptyList();
        }

        /**
         * Guards against a record of another state. The generic MirrorTopic.fromRecord already
         * dispatches by state, so this check fails only on a direct call with a mismatched record.
         * A missing nested switchover block becomes MirrorTopicSwitchoverMetadata.empty().
         */
        public static ActiveMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.MIRROR)) {
                throw new IllegalStateException("ActiveMirrorTopic can be created only with state MIRROR");
            }

            return new ActiveMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.mirrorStartOffsets(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs()
            );
        }

        @Override
        public Optional<MirrorTopic> clearMirrorStartOffsets(long timeMs) {
            // Builds a fresh Active topic with an empty list and the new time only when there is
            // something to clear. With offsets [5, 9] the result has [] and the given timeMs; with
            // [] the method returns empty and the caller keeps the current topic.
            if (!mirrorStartOffsets.isEmpty()) {
                return Optional.of(MirrorTopic.mirror(this, timeMs, Collections.emptyList()));
            }
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot stop active mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // A first pause sets exactly one flag: linkLevel true gives topicLevel=false and
            // linkLevel=true, and false gives the reverse. MIRROR and the start offsets are saved
            // so toUnpaused can rebuild this topic. Errors.NONE.code() is passed because an active
            // topic carries no error, and no pending-synchronize next state is kept.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, this.mirrorState(), mirrorStartOffsets, Errors.NONE.code(), null));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            // An active topic is not paused, so unpausing at either level changes nothing.
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // synchronize becomes the promoted flag of the PendingStopped topic. Start offsets are
            // not carried over.
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, synchronize));
        }

        @Override
        public Optional<MirrorTopic> toPendingSynchronize(State remoteMirrorNextState, long timeMs) {
            // remoteMirrorNextState must be non-null; otherwise the PendingSynchronize constructor
            // throws InvalidRequestException.
            return Optional.of(MirrorTopic.pendingSynchronize(this, timeMs, remoteMirrorNextState));
        }

        @Override
        public List<Long> mirrorStartOffsets() {
            return mirrorStartOffsets;
        }

        /**
         * Every class except StoppedMirrorTopic answers true here.
         */
        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        /**
         * Adds the start offsets to the shared comparison. Lists compare element by element, so
         * [1, 2] and [2, 1] differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            ActiveMirrorTopic that = (ActiveMirrorTopic) o;
            return Objects.equals(mirrorStartOffsets, that.mirrorStartOffsets);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), mirrorStartOffsets);
        }

        @Override
        public String toString() {
            return "ActiveMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", mirrorStartOffsets=" + mirrorStartOffsets +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    '}';
        }
    }

    /**
     * The FailedMirror state, which carries the failure's error. It can be paused, keeping the
     * error so that unpausing returns here, or repaired into PendingRepair with the same error. It
     * can also be moved to a non-promoted PendingStopped. Promotion (synchronize true) and a
     * direct stop are rejected.
     */
    final class FailedMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final MirrorTopicError error;

        public FailedMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                MirrorTopicError error) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.FAILED, stoppedSequenceNumber, switchoverMetadata, timeMs);
            this.error = error;
        }

        /**
         * The error code is decoded with true as forCode's second argument, the same call that
         * every failed-state factory here makes.
         */
        public static FailedMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.FAILED)) {
                throw new IllegalStateException("FailedMirrorTopic can be created only with state FAILED");
            }

            return new FailedMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    MirrorTopicError.forCode(record.mirrorTopicError(), true)
            );
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot stop failed mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Saves FAILED as the previous state along with this error's code. Because
            // wasFailed(FAILED) is true, the Paused topic keeps the error, and toUnpaused can
            // return to FailedMirror with it.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, mirrorState(), mirrorStartOffsets(), error.code(), null));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingRepair(long timeMs) {
            // The error code moves unchanged into PendingRepair, whose mirrorTopicError() then
            // reports it.
            return Optional.of(MirrorTopic.pendingRepairMirror(this, timeMs, error.code()));
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // A failed mirror can only be stopped without promotion, so the result always has
            // promoted=false.
            if (synchronize) {
                throw new InvalidRequestException("Cannot promote mirror topic " + topicName() + " as it is in a failed state.");
            }
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
        }

        @Override
        public MirrorTopicError mirrorTopicError() {
            return error;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            FailedMirrorTopic that = (FailedMirrorTopic) o;
            return error == that.error;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), error);
        }

        @Override
        public String toString() {
            return "FailedMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", error=" + error +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    '}';
        }
    }

    /**
     * The PausedMirror state, which remembers where it came from. Two independent flags record
     * whether the pause came from the topic, the whole link, or both, and the topic stays paused
     * until both are cleared. The previous state, start offsets, error and an optional
     * pending-synchronize next state are kept so toUnpaused can rebuild the earlier state.
     */
    final class PausedMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final boolean topicLevel;
        private final boolean linkLevel;
        /**
         * Decides what toUnpaused returns. FAILED, PENDING_REPAIR, PENDING_SYNCHRONIZE and
         * PENDING_RESTORE map back to their own classes; anything else, including MIRROR, yields
         * an Active topic.
         */
        private final State prevToPausedState;
        private final List<Long> mirrorStartOffsets;
        private final MirrorTopicError mirrorTopicError;
        /**
         * Set when pausing from PendingSynchronize and carried through later changes to the pause
         * flags; the other pause paths pass null.
         */
        private final State pendingSynchronizeNextState;

        public PausedMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                List<Long> mirrorStartOffsets,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                boolean topicLevel,
                boolean linkLevel,
                State prevToPausedState,
                MirrorTopicError error,
                State pendingSynchronizeNextState
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PAUSED, stoppedSequenceNumber, switchoverMetadata, timeMs);
            this.topicLevel = topicLevel;
            this.linkLevel = linkLevel;
            this.prevToPausedState = prevToPausedState;
            this.mirrorStartOffsets = mirrorStartOffsets != null ? Collections.unmodifiableList(mirrorStartOffsets) : Collections.emptyList();
            // The error is kept only when the previous state is FAILED or PENDING_REPAIR. For any
            // other previous state the stored value is NO_ERROR, whatever was passed, so a topic
            // paused from Mirror never reports an error.
            this.mirrorTopicError = wasFailed(prevToPausedState) ? error : MirrorTopicError.NO_ERROR;
            this.pendingSynchronizeNextState = pendingSynchronizeNextState;
        }

        /**
         * previousToPausedState must hold a valid state name, since fromStateName fails on an
         * unknown or null name. nextState is optional and stays null when the record has none.
         */
        public static PausedMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PAUSED)) {
                throw new IllegalStateException();
            }

            State prevState = State.fromStateName(record.previousToPausedState());
            MirrorTopicError error = MirrorTopicError.forCode(record.mirrorTopicError(), wasFailed(prevState));
            State pendingSynchronize = record.nextState() == null ? null : State.fromStateName(record.nextState());
            return new PausedMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.mirrorStartOffsets(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    record.topicLevelPause(),
                    record.linkLevelPause(),
                    prevState,
                    error,
                    pendingSynchronize
            );
        }

        public boolean topicLevel() {
            return topicLevel;
        }

        public boolean linkLevel() {
            return linkLevel;
        }

        public State prevToPausedState() {
            return prevToPausedState;
        }

        public State pendingSynchronizeNextState() {
            return pendingSynchronizeNextState;
        }

        @Override
        public List<Long> mirrorStartOffsets() {
            return mirrorStartOffsets;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        /**
         * Same rule as the active state: returns a new Paused topic with the same flags, previous
         * state, error and next state but no start offsets, or empty when there were none.
         * toUnpaused copies these offsets into the restored state, so after clearing them the
         * unpaused topic starts with none.
         */
        @Override
        public Optional<MirrorTopic> clearMirrorStartOffsets(long timeMs) {
            if (mirrorStartOffsets.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(MirrorTopic.paused(this, timeMs, topicLevel, linkLevel, prevToPausedState, Collections.emptyList(), mirrorTopicError.code(), pendingSynchronizeNextState));
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot stop paused mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean isLinkLevel, long timeMs) {
            // Adding a second pause level keeps the topic Paused and sets the new flag and
            // keeps the mirror start offsets. Repeating a pause at
            // a level already set changes nothing and returns Optional.empty().
            if (isLinkLevel && !linkLevel) {
                // Example: topicLevel=true, linkLevel=false plus a link-level request gives
                // topicLevel=true, linkLevel=true with the new timeMs. The previous state, error
                // and next state stay as they were.
                return Optional.of(MirrorTopic.paused(this, timeMs, topicLevel, true, prevToPausedState, mirrorStartOffsets, mirrorTopicError.code(), pendingSynchronizeNextState));
            }
            if (!isLinkLevel && !topicLevel) {
                return Optional.of(MirrorTopic.paused(this, timeMs, true, linkLevel, prevToPausedState, mirrorStartOffsets, mirrorTopicError.code(), pendingSynchronizeNextState));
            }
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean isLinkLevel, long timeMs) {
            // When both levels are set, lifting one leaves the other and the topic stays Paused. A
            // link-level unpause yields topicLevel=true, linkLevel=false; a topic-level one yields
            // topicLevel=false, linkLevel=true.
            if (linkLevel && topicLevel) {
                return Optional.of(MirrorTopic.paused(this, timeMs, isLinkLevel, !isLinkLevel, prevToPausedState, mirrorStartOffsets, mirrorTopicError.code(), pendingSynchronizeNextState));
            }
            // Exactly one level is set, and it is the one being lifted: isLinkLevel must equal
            // linkLevel and differ from topicLevel. Example: linkLevel=true, topicLevel=false with
            // isLinkLevel=true passes. A topic-level unpause of that same topic fails the test and
            // falls through to empty. Lifting the last level leaves Paused.
            if (isLinkLevel == linkLevel && isLinkLevel != topicLevel) {
                // Failed and PendingRepair get the saved error code back; the saved start offsets
                // are not passed to them.
                if (prevToPausedState == State.FAILED) {
                    return Optional.of(MirrorTopic.failed(this, timeMs, mirrorTopicError.code()));
                }
                if (prevToPausedState == State.PENDING_REPAIR) {
                    return Optional.of(MirrorTopic.pendingRepairMirror(this, timeMs, mirrorTopicError.code()));
                }
                // Needs pendingSynchronizeNextState to be non-null; otherwise the
                // PendingSynchronize constructor throws InvalidRequestException.
                if (prevToPausedState == State.PENDING_SYNCHRONIZE) {
                    return Optional.of(MirrorTopic.pendingSynchronize(this, timeMs, pendingSynchronizeNextState));
                }
                if (prevToPausedState == State.PENDING_RESTORE) {
                    return Optional.of(MirrorTopic.pendingRestoreMirror(this, timeMs, mirrorStartOffsets));
                }
                // Any other previous state resumes as an active mirror with the saved start
                // offsets. A topic paused from PendingMirror lands here, because that state saves
                // MIRROR as its previous state.
                return Optional.of(MirrorTopic.mirror(this, timeMs, mirrorStartOffsets));
            }
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // A paused topic can go straight to PendingStopped, promoted or not. The pause flags,
            // previous state, offsets and error are dropped.
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, synchronize));
        }

        @Override
        public MirrorTopicError mirrorTopicError() {
            return mirrorTopicError;
        }

        /**
         * Compares both flags, the previous state, the offsets and the error on top of the shared
         * fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PausedMirrorTopic that = (PausedMirrorTopic) o;
            return topicLevel == that.topicLevel
                    && linkLevel == that.linkLevel
                    && prevToPausedState == that.prevToPausedState
                    && Objects.equals(mirrorStartOffsets, that.mirrorStartOffsets)
                    && Objects.equals(mirrorTopicError, that.mirrorTopicError);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), topicLevel, linkLevel, prevToPausedState, mirrorStartOffsets, mirrorTopicError);
        }

        @Override
        public String toString() {
            return "PausedMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    ", topicLevel=" + topicLevel +
                    ", linkLevel=" + linkLevel +
                    ", prevToPausedState=" + prevToPausedState +
                    ", failureReason=" + mirrorTopicError +
                    '}';
        }
    }

    /**
     * The PendingStoppedMirror state, reached from every state except Stopped; promoted records
     * whether the stop was requested with synchronize. toStopped completes the stop with the final
     * log end offsets. toMirror returns to an active mirror with no start offsets. Pause and
     * unpause are rejected.
     */
    final class PendingStoppedMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final boolean promoted;

        public PendingStoppedMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                boolean promoted
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_STOPPED, stoppedSequenceNumber, switchoverMetadata, timeMs);
            this.promoted = promoted;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        public static PendingStoppedMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_STOPPED)) {
                throw new IllegalStateException();
            }
            return new PendingStoppedMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    record.promoted()
            );
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            // At least one log end offset is required; null or empty is rejected before any state
            // is built. stoppedEpochs is not checked and may be null, which the Stopped
            // constructor turns into an empty list.
            if (stoppedLogEndOffsets == null || stoppedLogEndOffsets.isEmpty()) {
                throw new InvalidRequestException("Invalid stopped long end offsets provided to stop the pending-stopped mirror topic");
            }
            // The new Stopped topic takes the caller's stoppedSequenceNumber, not the current one.
            return Optional.of(MirrorTopic.stopped(this, timeMs, stoppedLogEndOffsets, stoppedEpochs, stoppedSequenceNumber));
        }

        /**
         * Pause and unpause both throw for a topic that is being stopped.
         */
        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // The only repeat allowed: a promoted pending stop may be turned into a non-promoted
            // one (synchronize false). Every other request is rejected as already stopped,
            // including repeating the promotion or any request on an unpromoted topic.
            if (promoted && !synchronize) {
                return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
            }

            throw new InvalidRequestException("Topic " + topicName() + " in link " + linkName() + " is already stopped.");
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            // This state carries no start offsets, so the base empty list is passed and the
            // resumed Active topic has none.
            return Optional.of(MirrorTopic.mirror(this, timeMs, this.mirrorStartOffsets()));
        }

        public boolean promoted() {
            return promoted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingStoppedMirrorTopic that = (PendingStoppedMirrorTopic) o;
            return promoted == that.promoted;
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), promoted);
        }

        @Override
        public String toString() {
            return "PendingStoppedMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    ", promoted=" + promoted +
                    '}';
        }
    }

    /**
     * The StoppedMirror state, and the only one whose mirrorIsEstablished() is false. It records
     * the log end offsets and epochs at stop time, exposed through mirrorStoppedOffsets and
     * mirrorStoppedEpochs. Pause, unpause and toPendingStopped throw, and toStopped is a no-op. It
     * leaves only through toPendingMirror or toPendingSetupForRestore, and both demand the stored
     * link id and source topic id.
     */
    final class StoppedMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final List<Long> offsets;
        private final List<Integer> stoppedEpochs;

        public StoppedMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                List<Long> offsets,
                List<Integer> stoppedEpochs
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.STOPPED, stoppedSequenceNumber, switchoverMetadata, timeMs);
            // Null offsets or epochs become empty lists, so the snapshot and change-record writers
            // always get a non-null list from mirrorStoppedOffsets and mirrorStoppedEpochs.
            if (offsets == null) {
                this.offsets = Collections.emptyList();
            } else {
                this.offsets = Collections.unmodifiableList(offsets);
            }
            this.stoppedEpochs = stoppedEpochs == null ? Collections.emptyList() : Collections.unmodifiableList(stoppedEpochs);
        }

        @Override
        public boolean mirrorIsEstablished() {
            return false;
        }

        public static StoppedMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.STOPPED)) {
                throw new IllegalStateException();
            }
            return new StoppedMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    record.stoppedLogEndOffsets(),
                    record.stoppedEpochs()
            );
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            // Already stopped: a second stop changes nothing and keeps the first offsets, epochs
            // and sequence number.
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // A new stop request through toPendingStopped is refused here, while toStopped on this
            // state returns empty.
            throw new InvalidRequestException("Topic " + topicName() + " in link " + linkName() + " is already stopped.");
        }

        @Override
        public Optional<MirrorTopic> toPendingMirror(Uuid sourceTopicId, Uuid linkId, long timeMs, State nextState, long stoppedSequenceNumber) {
            // The requested link and source topic must match the stored ones, so restarting cannot
            // point the topic at a different source. The link id is tested first, and a mismatch
            // throws before any state is built.
            if (!linkId.equals(linkId())) {
                throw new InvalidRequestException("Invalid link id" + linkId + " found while converting the mirror topic state to PendingMirror");
            }
            if (!sourceTopicId.equals(sourceTopicId())) {
                throw new InvalidRequestException("Invalid source topic id" + sourceTopicId + " found while converting the mirror topic state to PendingMirror");
            }
            // The new PendingMirror topic takes the caller's nextState, which must not be null,
            // and the caller's stoppedSequenceNumber.
            return Optional.of(MirrorTopic.pendingMirror(this, timeMs, nextState, stoppedSequenceNumber));
        }

        @Override
        public Optional<MirrorTopic> toPendingSetupForRestore(Uuid linkId, Uuid sourceTopicId, List<Integer> truncationEpochs, List<Long> truncationOffsets, long stoppedSequenceNumber, long timeMs) {
            // Makes the same identity checks as toPendingMirror. This method takes truncation
            // epochs before offsets, while the pendingSetupForRestoreMirror factory takes offsets
            // before epochs; the call below swaps them to match.
            if (!linkId.equals(linkId())) {
                throw new InvalidRequestException("Invalid link id" + linkId + " found while converting the mirror topic state to PendingSetupForRestoreMirror");

            }

            if (!sourceTopicId.equals(sourceTopicId())) {
                throw new InvalidRequestException("Invalid source topic id" + sourceTopicId + " found while converting the mirror topic state to PendingSetupForRestoreMirror");
            }

            return Optional.of(MirrorTopic.pendingSetupForRestoreMirror(this, timeMs, truncationOffsets, truncationEpochs, stoppedSequenceNumber));
        }

        @Override
        public List<Long> mirrorStoppedOffsets() {
            return offsets;
        }

        @Override
        public List<Integer> mirrorStoppedEpochs() {
            return stoppedEpochs;
        }

        /**
         * Compares the stopped offsets on top of the shared fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            StoppedMirrorTopic that = (StoppedMirrorTopic) o;
            return Objects.equals(offsets, that.offsets);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), offsets);
        }

        @Override
        public String toString() {
            return "StoppedMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    ", mirrorStoppedOffsets=" + mirrorStoppedOffsets() +
                    '}';
        }
    }

    /**
     * The PendingMirror state, entered from Stopped when mirroring restarts, and storing a
     * non-null nextState for the records. From here the topic can become active, fail, be paused
     * or be stopped without promotion. A pause records MIRROR, not PENDING_MIRROR, as the previous
     * state.
     */
    final class PendingMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final State nextState;

        public PendingMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                State nextState
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_MIRROR, stoppedSequenceNumber, switchoverMetadata, timeMs);
            // Null is rejected at construction, so nextState() always returns a value.
            // fromChangeRecord passes null here when the change record lacks nextState, and that
            // then throws InvalidRequestException.
            if (nextState == null) {
                throw new InvalidRequestException("Cannot have null NextState for PendingMirrorTopic");
            }
            this.nextState = nextState;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        public static PendingMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_MIRROR)) {
                throw new IllegalStateException("PendingMirrorTopic can be created only with state PENDING_MIRROR");
            }

            // fromStateName is called without a null check, so a PendingMirror snapshot record
            // must carry nextState.
            State state = State.fromStateName(record.nextState());
            return new PendingMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    state
            );
        }

        public State nextState() {
            return nextState;
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot stop pending mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Saves MIRROR rather than this state as the previous state, so unpausing yields an
            // active mirror, not PendingMirror, and nextState is not kept.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, State.MIRROR, mirrorStartOffsets(), Errors.NONE.code(), null));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // Promotion is refused; a plain stop gives promoted=false.
            if (synchronize) {
                throw new InvalidRequestException("Cannot promote a PendingMirror");
            }
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            return Optional.of(MirrorTopic.mirror(this, timeMs, this.mirrorStartOffsets()));
        }

        @Override
        public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
            // failed() decodes the raw short with forCode(code, true), replacing NO_ERROR with the
            // given error.
            return Optional.of(MirrorTopic.failed(this, timeMs, mirrorTopicError));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingMirrorTopic that = (PendingMirrorTopic) o;
            return Objects.equals(nextState, that.nextState);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), nextState);
        }

        @Override
        public String toString() {
            return "PendingMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    ", nextState=" + nextState() +
                    '}';
        }
    }

    /**
     * The PendingSynchronizeMirror state, reached from Active or by unpausing. Its required
     * remoteMirrorNextState is preserved through a pause. The topic may become active, fail,
     * pause, or go to PendingStopped with or without promotion.
     */
    final class PendingSynchronizeMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final State remoteMirrorNextState;

        public PendingSynchronizeMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                State remoteMirrorNextState
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_SYNCHRONIZE, stoppedSequenceNumber, switchoverMetadata, timeMs);
            if (remoteMirrorNextState == null) {
                throw new InvalidRequestException("Cannot have null NextState for PendingSynchronizeMirrorTopic");
            }
            this.remoteMirrorNextState = remoteMirrorNextState;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        public static PendingSynchronizeMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_SYNCHRONIZE)) {
                throw new IllegalStateException("PendingSynchronizeMirrorTopic can be created only with state PENDING_SYNCHRONIZE");
            }

            // nextState is required here: fromStateName fails on a missing one, and the
            // constructor would reject null anyway.
            State remoteMirrorNextState = State.fromStateName(record.nextState());
            return new PendingSynchronizeMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    remoteMirrorNextState
            );
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            // Refuses with UnsupportedVersionException, as PendingSetupForRestore and
            // PendingRestore do; the other refusing states use InvalidRequestException.
            throw new UnsupportedVersionException("Cannot stop a pending synchronize mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Saves PENDING_SYNCHRONIZE as the previous state and remoteMirrorNextState as the
            // pending-synchronize next state, so toUnpaused rebuilds this state with the same next
            // state.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, this.mirrorState(), mirrorStartOffsets(), Errors.NONE.code(), remoteMirrorNextState()));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            // Allows both promoted and plain stops, as Active and Paused do.
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, synchronize));
        }

        @Override
        public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
            return Optional.of(MirrorTopic.failed(this, timeMs, mirrorTopicError));
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            // Start offsets come from the base empty list, so the active topic starts with none.
            return Optional.of(MirrorTopic.mirror(this, timeMs, this.mirrorStartOffsets()));
        }

        public State remoteMirrorNextState() {
            return remoteMirrorNextState;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingSynchronizeMirrorTopic that = (PendingSynchronizeMirrorTopic) o;
            // Dereferences the field directly; the constructor guarantees it is non-null.
            return remoteMirrorNextState.equals(that.remoteMirrorNextState);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), remoteMirrorNextState);
        }

        @Override
        public String toString() {
            return "PendingSynchronizeMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    ", remoteMirrorNextState=" + remoteMirrorNextState +
                    '}';
        }
    }

    /**
     * The PendingSetupForRestoreMirror state, entered from Stopped with truncation offsets and
     * epochs. It cannot be paused, unpaused, promoted or stopped directly. It may fail, go to a
     * non-promoted PendingStopped, or continue to PendingRestore with start offsets supplied by
     * the caller.
     */
    final class PendingSetupForRestoreMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final List<Long> truncationOffsets;
        private final List<Integer> truncationEpochs;

        public PendingSetupForRestoreMirrorTopic(Uuid linkId,
                                                 String linkName,
                                                 Uuid topicId,
                                                 String topicName,
                                                 Uuid sourceTopicId,
                                                 String sourceTopicName,
                                                 List<Long> truncationOffsets,
                                                 List<Integer> truncationEpochs,
                                                 long stoppedSequenceNumber,
                                                 MirrorTopicSwitchoverMetadata switchoverMetadata,
                                                 long timeMs) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_SETUP_FOR_RESTORE, stoppedSequenceNumber, switchoverMetadata, timeMs);
            // The truncation lists are stored as given, without the null-to-empty handling other
            // states apply, so truncationOffsets() and truncationEpochs() return null when their
            // source was null.
            this.truncationOffsets = truncationOffsets;
            this.truncationEpochs = truncationEpochs;
        }

        public static PendingSetupForRestoreMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_SETUP_FOR_RESTORE)) {
                throw new IllegalStateException("PendingRestoreMirrorTopic can be created only with state PENDING_SETUP_FOR_RESTORE");
            }

            return new PendingSetupForRestoreMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.truncationOffsets(),
                    record.truncationEpochs(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs()
            );
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new UnsupportedVersionException("Cannot stop a pending setup for restore mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Pause and unpause both throw, as in PendingStopped and Stopped.
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            throw new InvalidRequestException("Topic is not mirrored");
        }

        @Override
        public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
            // Can fail with the given error code.
            return Optional.of(MirrorTopic.failed(this, timeMs, mirrorTopicError));
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            if (synchronize) {
                // Promotion is refused; a plain stop gives promoted=false.
                throw new InvalidRequestException("Cannot promote a PendingSetupForRestoreMirrorTopic");
            }

            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
        }

        @Override
        public Optional<MirrorTopic> toPendingRestore(List<Long> mirrorStartOffsets, long timeMs) {
            // The truncation lists are dropped; only the new start offsets move into
            // PendingRestore.
            return Optional.of(MirrorTopic.pendingRestoreMirror(this, timeMs, mirrorStartOffsets));
        }

        public List<Long> truncationOffsets() {
            return truncationOffsets;
        }

        public List<Integer> truncationEpochs() {
            return truncationEpochs;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingSetupForRestoreMirrorTopic that = (PendingSetupForRestoreMirrorTopic) o;
            return Objects.equals(truncationOffsets, that.truncationOffsets)
                    && Objects.equals(truncationEpochs, that.truncationEpochs);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), truncationOffsets, truncationEpochs);
        }

        @Override
        public String toString() {
            return "PendingSetupForRestoreMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", truncationOffsets=" + truncationOffsets +
                    ", truncationEpochs=" + truncationEpochs +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    '}';
        }
    }

    /**
     * The PendingRestoreMirror state, which holds the start offsets for the restored mirror, and
     * toMirror hands them to the active topic. It may pause, saving PENDING_RESTORE and the
     * offsets so unpausing returns here, or go to a non-promoted PendingStopped. toFailedMirror
     * keeps the base rejection.
     */
    final class PendingRestoreMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final List<Long> mirrorStartOffsets;

        public PendingRestoreMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                List<Long> mirrorStartOffsets,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_RESTORE, stoppedSequenceNumber, switchoverMetadata, timeMs);
            // Null offsets become an empty list, so mirrorStartOffsets() never returns null here.
            this.mirrorStartOffsets = mirrorStartOffsets != null ? Collections.unmodifiableList(mirrorStartOffsets) : Collections.emptyList();
        }

        public static PendingRestoreMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_RESTORE)) {
                throw new IllegalStateException("PendingRestoreMirrorTopic can be created only with state PENDING_RESTORE");
            }

            return new PendingRestoreMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.mirrorStartOffsets(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs()
            );
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            return Optional.of(MirrorTopic.mirror(this, timeMs, this.mirrorStartOffsets()));
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new UnsupportedVersionException("Cannot stop a pending restore mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Saves PENDING_RESTORE, the offsets and NO_ERROR's code, so toUnpaused rebuilds
            // PendingRestore with the same offsets.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, this.mirrorState(), mirrorStartOffsets, Errors.NONE.code(), null));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            if (synchronize) {
                // Promotion is refused; a plain stop gives promoted=false.
                throw new InvalidRequestException("Cannot promote a PendingRestoreMirror");
            }

            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
        }

        @Override
        public List<Long> mirrorStartOffsets() {
            return mirrorStartOffsets;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingRestoreMirrorTopic that = (PendingRestoreMirrorTopic) o;
            return Objects.equals(mirrorStartOffsets, that.mirrorStartOffsets);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), mirrorStartOffsets);
        }

        @Override
        public String toString() {
            return "PendingRestoreMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", mirrorStartOffsets=" + mirrorStartOffsets +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    '}';
        }
    }

    /**
     * The PendingRepair state, reached from Failed or by unpausing, and keeping the failure's
     * error. It may become active with no start offsets, fail again with a new error, pause while
     * keeping the error, or go to a non-promoted PendingStopped.
     */
    final class PendingRepairMirrorTopic extends BaseMirrorTopic implements MirrorTopic {
        private final MirrorTopicError error;

        public PendingRepairMirrorTopic(
                Uuid linkId,
                String linkName,
                Uuid topicId,
                String topicName,
                Uuid sourceTopicId,
                String sourceTopicName,
                long stoppedSequenceNumber,
                MirrorTopicSwitchoverMetadata switchoverMetadata,
                long timeMs,
                MirrorTopicError error
        ) {
            super(linkId, linkName, topicId, topicName, sourceTopicId, sourceTopicName, State.PENDING_REPAIR, stoppedSequenceNumber, switchoverMetadata, timeMs);
            this.error = error;
        }

        public static PendingRepairMirrorTopic fromRecord(MirrorTopicRecord record) {
            if (!State.fromStateName(record.mirrorTopicState()).equals(State.PENDING_REPAIR)) {
                throw new IllegalStateException("PendingRepairMirrorTopic can be created only with state PENDING_REPAIR");
            }

            return new PendingRepairMirrorTopic(
                    record.clusterLinkId(),
                    record.clusterLinkName(),
                    record.topicId(),
                    record.topicName(),
                    record.sourceTopicId(),
                    record.sourceTopicName(),
                    record.stoppedSequenceNumber(),
                    switchoverMetadataFromRecord(record.lastSwitchoverMetadata()),
                    record.timeMs(),
                    MirrorTopicError.forCode(record.mirrorTopicError(), true)
            );
        }

        @Override
        public MirrorTopicError mirrorTopicError() {
            return error;
        }

        @Override
        public boolean mirrorIsEstablished() {
            return true;
        }

        @Override
        public Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber) {
            throw new InvalidRequestException("Cannot stop pending repair mirror topic");
        }

        @Override
        public Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs) {
            // Saves PENDING_REPAIR and the error code. wasFailed(PENDING_REPAIR) is true, so the
            // paused topic keeps the error and unpausing returns to PendingRepair with it.
            return Optional.of(MirrorTopic.paused(this, timeMs, !linkLevel, linkLevel, this.mirrorState(), mirrorStartOffsets(), error.code(), null));
        }

        @Override
        public Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs) {
            return Optional.empty();
        }

        @Override
        public Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs) {
            if (synchronize) {
                // Promotion is refused; a plain stop gives promoted=false.
                throw new InvalidRequestException("Cannot promote mirror topic " + topicName() + " as it is pending repair after a failure.");
            }
            return Optional.of(MirrorTopic.pendingStopped(this, timeMs, false));
        }

        @Override
        public Optional<MirrorTopic> toMirror(long timeMs) {
            // The error is not carried over, since an Active topic reports NO_ERROR, and the start
            // offsets are the base empty list.
            return Optional.of(MirrorTopic.mirror(this, timeMs, this.mirrorStartOffsets()));
        }

        @Override
        public Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs) {
            // Replaces the kept error with the new code.
            return Optional.of(MirrorTopic.failed(this, timeMs, mirrorTopicError));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;
            PendingRepairMirrorTopic that = (PendingRepairMirrorTopic) o;
            return Objects.equals(error, that.error);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), error);
        }

        @Override
        public String toString() {
            return "PendingRepairMirrorTopic{" +
                    "linkId=" + linkId() +
                    ", linkName=" + linkName() +
                    ", topicId=" + topicId() +
                    ", topicName=" + topicName() +
                    ", sourceTopicId=" + sourceTopicId() +
                    ", sourceTopicName=" + sourceTopicName() +
                    ", mirrorState=" + mirrorState() +
                    ", error=" + mirrorTopicError() +
                    ", stoppedSequenceNumber=" + stoppedSequenceNumber() +
                    ", switchoverMetadata=" + switchoverMetadata() +
                    ", timeMs=" + timeMs() +
                    '}';
        }
    }

    /**
     * The topic id for the mirrored topic
     */
    Uuid topicId();

    /**
     * The topic name for the mirrored topic
     */
    String topicName();

    /**
     * The source topic id for the mirrored topic
     */
    Uuid sourceTopicId();

    /**
     * The source topic name for the mirrored topic
     */
    String sourceTopicName();

    /**
     * The cluster link id associated with this mirror.
     */
    Uuid linkId();

    /**
     * The cluster link name associated with this mirror.
     */
    String linkName();

    /**
     * The state of the mirror topic.
     */
    State mirrorState();

    /**
     * The mirror topic error associated with this mirror. The error is provided for the Failed and PendingRepair
     * states and for a Paused topic that came from one of them; it is NO_ERROR otherwise.
     */
    MirrorTopicError mirrorTopicError();

    /**
     * Offsets when mirroring started for partitions.
     */
    List<Long> mirrorStartOffsets();

    /**
     * Only StoppedMirrorTopic overrides these two; every other state reports empty lists.
     */
    default List<Long> mirrorStoppedOffsets() {
        return Collections.emptyList();
    }

    default List<Integer> mirrorStoppedEpochs() {
        return Collections.emptyList();
    }

    /**
     * Whether this mirror topic is established - i.e. has realized any "connection" with the source topic.
     */
    boolean mirrorIsEstablished();

    /**
     * The stopped sequence number of the mirror topic.
     */
    long stoppedSequenceNumber();

    /**
     * Switchover metadata for the mirror topic.
     */
    MirrorTopicSwitchoverMetadata switchoverMetadata();

    /**
     * Time of the last state change.
     */
    long timeMs();

    /**
     * Clears mirror start offsets from prior mirror operation.
     */
    Optional<MirrorTopic> clearMirrorStartOffsets(long timeMs);

    /**
     * Stops the mirror and records stopped offsets and epochs.
     */
    Optional<MirrorTopic> toStopped(List<Long> stoppedLogEndOffsets, List<Integer> stoppedEpochs, long timeMs, long stoppedSequenceNumber);

    /**
     * Pauses a mirror topic or link. Previous state is kept and the mirror becomes Paused.
     */
    Optional<MirrorTopic> toPaused(boolean linkLevel, long timeMs);

    /**
     * Unpauses a mirror topic or link, restoring the mirror to its previous state.
     */
    Optional<MirrorTopic> toUnpaused(boolean linkLevel, long timeMs);

    /**
     * Prepares the mirror topic for stopping.
     */
    Optional<MirrorTopic> toPendingStopped(boolean synchronize, long timeMs);

    /**
     * Prepares a stopped mirror topic to be mirrored again.
     */
    Optional<MirrorTopic> toPendingMirror(Uuid sourceTopicId, Uuid linkId, long timeMs, State nextState, long stoppedSequenceNumber);

    /**
     * Mark the mirror as established.
     */
    Optional<MirrorTopic> toMirror(long timeMs);

    /**
     * Prepares a failed mirror topic for repair.
     */
    Optional<MirrorTopic> toPendingRepair(long timeMs);

    /**
     * Transitions the topic to FailedMirror state.
     */
    Optional<MirrorTopic> toFailedMirror(short mirrorTopicError, long timeMs);

    /**
     * Moves a mirror topic to PendingSynchronize, keeping the state to move to afterwards.
     */
    Optional<MirrorTopic> toPendingSynchronize(State remoteMirrorNextState, long timeMs);

    /**
     * Prepares a stopped mirror topic for restore, recording truncation offsets and epochs.
     */
    Optional<MirrorTopic> toPendingSetupForRestore(Uuid linkId, Uuid sourceTopicId, List<Integer> truncationEpochs, List<Long> truncationOffsets, long stoppedSequenceNumber, long timeMs);

    /**
     * Moves a PendingSetupForRestore topic to PendingRestore with the given start offsets; every
     * other state keeps the base rejection.
     */
    Optional<MirrorTopic> toPendingRestore(List<Long> mirrorStartOffsets, long timeMs);

    /**
     * True for FAILED and PENDING_REPAIR. A PausedMirrorTopic keeps its error only when this holds
     * for its previous state, and the paused paths pass this result as forCode's second argument.
     */
    static boolean wasFailed(State mirrorState) {
        return mirrorState == State.FAILED || mirrorState == State.PENDING_REPAIR;
    }

    /**
     * Creates a paused copy of the given mirror topic.
     */
    static MirrorTopic paused(
            MirrorTopic mirrorTopic,
            long timeMs,
            boolean topicLevel,
            boolean linkLevel,
            State prevState,
            List<Long> mirrorStartOffsets,
            short mirrorTopicError,
            State pendingSynchronizeNextState
    ) {
        // Decodes the raw short error with wasFailed(prevState) as forCode's second argument.
        // Identity, switchover metadata and stoppedSequenceNumber come from the source topic. The
        // offsets are the caller's and may differ from the source's own; clearMirrorStartOffsets
        // passes an empty list.
        MirrorTopicError error = MirrorTopicError.forCode(mirrorTopicError, wasFailed(prevState));
        return new PausedMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorStartOffsets,
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs,
                topicLevel,
                linkLevel,
                prevState,
                error,
                pendingSynchronizeNextState
        );
    }

    /**
     * Transitions the topic to the PendingStopped mirror state.
     */
    static MirrorTopic pendingStopped(MirrorTopic mirrorTopic, long timeMs, boolean promoted) {
        // Only identity, sequence number and switchover metadata are copied; the source's start
        // offsets and error are dropped.
        return new PendingStoppedMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs,
                promoted
        );
    }

    /**
     * Transitions the topic to the Mirror state.
     */
    static MirrorTopic mirror(MirrorTopic mirrorTopic, long timeMs, List<Long> startOffsets) {
        // The caller chooses the start offsets; the source's own offsets are not read here, and
        // any error it had is not carried over.
        return new ActiveMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                startOffsets,
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs
        );
    }

    /**
     * Transitions the topic to the FailedMirror state.
     */
    static MirrorTopic failed(MirrorTopic mirrorTopic, long timeMs, short mirrorTopicError) {
        // The error arrives as a raw short and is decoded with forCode(code, true), the same call
        // used for PendingRepair and when reading failed records.
        return new FailedMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs,
                MirrorTopicError.forCode(mirrorTopicError, true)
        );
    }

    /**
     * Unlike most factories, this takes the sequence number from its argument, not from the source
     * topic.
     */
    static MirrorTopic stopped(MirrorTopic mirrorTopic, long timeMs, List<Long> offsets, List<Integer> stoppedEpochs, long stoppedSequenceNumber) {
        return new StoppedMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                stoppedSequenceNumber,
                mirrorTopic.switchoverMetadata(),
                timeMs,
                offsets,
                stoppedEpochs
        );
    }

    /**
     * A null remoteMirrorNextState makes the constructor throw InvalidRequestException.
     */
    static MirrorTopic pendingSynchronize(MirrorTopic mirrorTopic, long timeMs, State remoteMirrorNextState) {
        return new PendingSynchronizeMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs,
                remoteMirrorNextState
        );
    }

    /**
     * Takes the new stoppedSequenceNumber from its argument; the PendingMirror constructor rejects
     * a null nextState.
     */
    static MirrorTopic pendingMirror(MirrorTopic mirrorTopic, long timeMs, State nextState, long stoppedSequenceNumber) {
        return new PendingMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                stoppedSequenceNumber,
                mirrorTopic.switchoverMetadata(),
                timeMs,
                nextState
        );
    }

    /**
     * Decodes the error with forCode(code, true), so the repair keeps the failure's error.
     */
    static MirrorTopic pendingRepairMirror(MirrorTopic mirrorTopic, long timeMs, short mirrorTopicError) {
        return new PendingRepairMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs,
                MirrorTopicError.forCode(mirrorTopicError, true)
        );
    }

    /**
     * Takes offsets before epochs, in the same order as the constructor, and takes the sequence
     * number from its argument.
     */
    static MirrorTopic pendingSetupForRestoreMirror(MirrorTopic mirrorTopic, long timeMs, List<Long> truncationOffsets, List<Integer> truncationEpochs, long stoppedSequenceNumber) {
        return new PendingSetupForRestoreMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                truncationOffsets,
                truncationEpochs,
                stoppedSequenceNumber,
                mirrorTopic.switchoverMetadata(),
                timeMs
        );
    }

    /**
     * Copies the source's sequence number and takes the caller's start offsets.
     */
    static MirrorTopic pendingRestoreMirror(MirrorTopic mirrorTopic, long timeMs, List<Long> mirrorStartOffsets) {
        return new PendingRestoreMirrorTopic(
                mirrorTopic.linkId(),
                mirrorTopic.linkName(),
                mirrorTopic.topicId(),
                mirrorTopic.topicName(),
                mirrorTopic.sourceTopicId(),
                mirrorTopic.sourceTopicName(),
                mirrorStartOffsets,
                mirrorTopic.stoppedSequenceNumber(),
                mirrorTopic.switchoverMetadata(),
                timeMs
        );
    }

    /**
     * Converts MirrorTopicRecord into MirrorTopic
     */
    static MirrorTopic fromRecord(MirrorTopicRecord record) {
        // The state name selects the class whose own fromRecord re-checks the state and reads that
        // state's fields. An unknown name throws IllegalArgumentException from fromStateName
        // before the switch runs.
        State state = State.fromStateName(record.mirrorTopicState());
        switch (state) {
            case MIRROR:
                return ActiveMirrorTopic.fromRecord(record);
            case PAUSED:
                return PausedMirrorTopic.fromRecord(record);
            case FAILED:
                return FailedMirrorTopic.fromRecord(record);
            case PENDING_STOPPED:
                return PendingStoppedMirrorTopic.fromRecord(record);
            case STOPPED:
                return StoppedMirrorTopic.fromRecord(record);
            case PENDING_MIRROR:
                return PendingMirrorTopic.fromRecord(record);
            case PENDING_SYNCHRONIZE:
                return PendingSynchronizeMirrorTopic.fromRecord(record);
            case PENDING_REPAIR:
                return PendingRepairMirrorTopic.fromRecord(record);
            case PENDING_SETUP_FOR_RESTORE:
                return PendingSetupForRestoreMirrorTopic.fromRecord(record);
            case PENDING_RESTORE:
                return PendingRestoreMirrorTopic.fromRecord(record);
            default:
                throw new IllegalStateException("Unknown mirror topic state " + record.mirrorTopicState());
        }
    }

    /**
     * Applies a change record to an existing topic and returns a new one. The target state is the
     * record's state, or the current one when the record omits it. Identity fields always come
     * from the existing topic, while timeMs and the state-specific fields come from the record.
     * stoppedSequenceNumber comes from the record only for Stopped, PendingMirror and
     * PendingSetupForRestore, matching the factories that take it as an argument.
     */
    static MirrorTopic fromChangeRecord(MirrorTopic mirrorTopic, MirrorTopicChangeRecord changeRecord) {
        final State state = changeRecordStateOrExistingState(changeRecord, mirrorTopic);
        // A change record without switchover metadata keeps the existing topic's value; fromRecord
        // falls back to empty() instead.
        final MirrorTopicSwitchoverMetadata switchoverMetadata = switchoverMetadataFromChangeRecord(changeRecord.lastSwitchoverMetadata(), mirrorTopic);
        switch (state) {
            case MIRROR:
                return new ActiveMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.mirrorStartOffsets(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs()
                );
            // previousToPausedState is required and is parsed twice, once for wasFailed and once
            // for the field; nextState is optional.
            case PAUSED:
                final State pendingSynchronizeNextState = changeRecord.nextState() == null
                        ? null : State.fromStateName(changeRecord.nextState());
                final MirrorTopicError error = MirrorTopicError.forCode(changeRecord.mirrorTopicError(), wasFailed(State.fromStateName(changeRecord.previousToPausedState())));
                return new PausedMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.mirrorStartOffsets(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        changeRecord.topicLevelPause(),
                        changeRecord.linkLevelPause(),
                        State.fromStateName(changeRecord.previousToPausedState()),
                        error,
                        pendingSynchronizeNextState
                );
            case FAILED:
                return new FailedMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        MirrorTopicError.forCode(changeRecord.mirrorTopicError(), true)
                );
            case PENDING_STOPPED:
                return new PendingStoppedMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        changeRecord.promoted()
                );
            case STOPPED:
                return new StoppedMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        changeRecord.stoppedLogEndOffsets(),
                        changeRecord.stoppedEpochs()
                );
            case PENDING_MIRROR:
                // A missing nextState is passed on as null, which the PendingMirror constructor
                // rejects with InvalidRequestException instead of fromStateName failing here.
                State nextState = changeRecord.nextState() == null
                        ? null
                        : State.fromStateName(changeRecord.nextState());
                return new PendingMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        nextState
                );
            // nextState is parsed without a null check, so a PendingSynchronize change record must
            // carry it.
            case PENDING_SYNCHRONIZE:
                return new PendingSynchronizeMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        State.fromStateName(changeRecord.nextState())
                );
            case PENDING_REPAIR:
                return new PendingRepairMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs(),
                        MirrorTopicError.forCode(changeRecord.mirrorTopicError(), true)
                );
            case PENDING_SETUP_FOR_RESTORE:
                return new PendingSetupForRestoreMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.truncationOffsets(),
                        changeRecord.truncationEpochs(),
                        changeRecord.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs()
                );
            case PENDING_RESTORE:
                return new PendingRestoreMirrorTopic(
                        mirrorTopic.linkId(),
                        mirrorTopic.linkName(),
                        mirrorTopic.topicId(),
                        mirrorTopic.topicName(),
                        mirrorTopic.sourceTopicId(),
                        mirrorTopic.sourceTopicName(),
                        changeRecord.mirrorStartOffsets(),
                        mirrorTopic.stoppedSequenceNumber(),
                        switchoverMetadata,
                        changeRecord.timeMs()
                );
            default:
                throw new IllegalStateException("Unknown mirror topic state " + changeRecord.mirrorTopicState());
        }
    }

    /**
     * Converts a MirrorTopic to a MirrorTopicRecord
     */
    static MirrorTopicRecord toSnapshotRecord(MirrorTopic mirrorTopic, String topicName) {
        // Writes the fields every state has, then adds each state's own fields in the switch,
        // matching what that class's fromRecord reads back. The topic name comes from the caller,
        // not from the topic object.
        MirrorTopicRecord record = new MirrorTopicRecord()
                .setTopicId(mirrorTopic.topicId())
                .setTopicName(topicName)
                .setSourceTopicName(mirrorTopic.sourceTopicName())
                .setSourceTopicId(mirrorTopic.sourceTopicId())
                .setClusterLinkId(mirrorTopic.linkId())
                .setClusterLinkName(mirrorTopic.linkName())
                .setMirrorTopicState(mirrorTopic.mirrorState().stateName())
                .setStoppedSequenceNumber(mirrorTopic.stoppedSequenceNumber())
                .setLastSwitchoverMetadata(switchoverMetadataToRecordMetadata(mirrorTopic.switchoverMetadata()))
                .setTimeMs(mirrorTopic.timeMs());

        switch (mirrorTopic.mirrorState()) {
            case PAUSED:
                // The casts hold because each class fixes its mirrorState, so PAUSED always means
                // a PausedMirrorTopic.
                record.setPreviousToPausedState(((PausedMirrorTopic) mirrorTopic).prevToPausedState().stateName());
                record.setLinkLevelPause(((PausedMirrorTopic) mirrorTopic).linkLevel);
                record.setTopicLevelPause(((PausedMirrorTopic) mirrorTopic).topicLevel);
                if (mirrorTopic.mirrorStartOffsets() != null) {
                    record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                }
                // nextState is written only when set, so fromRecord reads null back and the Paused
                // topic again has no pending-synchronize next state.
                if (((PausedMirrorTopic) mirrorTopic).pendingSynchronizeNextState() != null) {
                    record.setNextState(((PausedMirrorTopic) mirrorTopic).pendingSynchronizeNextState.stateName);
                }
                // The error code is written for every paused topic; for one not paused from FAILED
                // or PENDING_REPAIR it is NO_ERROR's code.
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case MIRROR:
                if (mirrorTopic.mirrorStartOffsets() != null) {
                    record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                }
                break;
            case FAILED:
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case PENDING_STOPPED:
                record.setPromoted(((PendingStoppedMirrorTopic) mirrorTopic).promoted());
                if (mirrorTopic.mirrorStartOffsets() != null) {
                    record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                }
                break;
            case STOPPED:
                // The Stopped class never returns null here, since its constructor turns null
                // lists into empty ones.
                record.setStoppedLogEndOffsets(mirrorTopic.mirrorStoppedOffsets());
                record.setStoppedEpochs(mirrorTopic.mirrorStoppedEpochs());
                break;
            case PENDING_MIRROR:
                record.setSourceTopicId(mirrorTopic.sourceTopicId());
                record.setSourceTopicName(mirrorTopic.sourceTopicName());
                // nextState is never null for this class, so stateName() is called directly;
                // PendingMirrorTopic.fromRecord requires it when reading back.
                record.setNextState(((PendingMirrorTopic) mirrorTopic).nextState().stateName());
                break;
            case PENDING_SYNCHRONIZE:
                record.setNextState(((PendingSynchronizeMirrorTopic) mirrorTopic).remoteMirrorNextState().stateName());
                break;
            case PENDING_REPAIR:
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case PENDING_SETUP_FOR_RESTORE:
                record.setTruncationEpochs(((PendingSetupForRestoreMirrorTopic) mirrorTopic).truncationEpochs());
                record.setTruncationOffsets(((PendingSetupForRestoreMirrorTopic) mirrorTopic).truncationOffsets());
                break;
            case PENDING_RESTORE:
                record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                break;
            default:
                throw new IllegalStateException("Unhandled mirror topic state " + mirrorTopic.mirrorState());
        }
        return record;
    }

    /**
     * Converts mirror topic into the MirrorTopicChangeRecord record.
     *
     * This method includes all information necessary to recreate
     * this mirror topic state via "fromChangeRecord".
     */
    static MirrorTopicChangeRecord toChangeRecord(MirrorTopic mirrorTopic, MetadataVersion metadataVersion) {
        // Builds the record that fromChangeRecord applies. It carries no source topic id or name,
        // because fromChangeRecord copies those from the existing topic. It always sets
        // mirrorTopicState, so the receiver never falls back to its current state.
        MirrorTopicChangeRecord record = new MirrorTopicChangeRecord()
                .setTopicName(mirrorTopic.topicName())
                .setTopicId(mirrorTopic.topicId())
                .setTimeMs(mirrorTopic.timeMs())
                .setClusterLinkId(mirrorTopic.linkId())
                .setClusterLinkName(mirrorTopic.linkName())
                .setStoppedSequenceNumber(mirrorTopic.stoppedSequenceNumber())
                .setLastSwitchoverMetadata(switchoverMetadataToChangeRecordMetadata(mirrorTopic.switchoverMetadata()))
                .setMirrorTopicState(mirrorTopic.mirrorState().stateName());

        switch (mirrorTopic.mirrorState()) {
            case PAUSED:
                record.setPreviousToPausedState(((PausedMirrorTopic) mirrorTopic).prevToPausedState().stateName());
                record.setLinkLevelPause(((PausedMirrorTopic) mirrorTopic).linkLevel);
                record.setTopicLevelPause(((PausedMirrorTopic) mirrorTopic).topicLevel);
                if (mirrorTopic.mirrorStartOffsets() != null) {
                    record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                }
                if (((PausedMirrorTopic) mirrorTopic).pendingSynchronizeNextState() != null) {
                    record.setNextState(((PausedMirrorTopic) mirrorTopic).pendingSynchronizeNextState.stateName);
                }
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case MIRROR:
                if (mirrorTopic.mirrorStartOffsets() != null) {
                    record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                }
                break;
            case FAILED:
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case PENDING_STOPPED:
                // Only promoted is written for this state, which is the only state-specific field
                // fromChangeRecord reads for PendingStopped.
                record.setPromoted(((PendingStoppedMirrorTopic) mirrorTopic).promoted());
                break;
            case STOPPED:
                record.setStoppedLogEndOffsets(mirrorTopic.mirrorStoppedOffsets());
                record.setStoppedEpochs(mirrorTopic.mirrorStoppedEpochs());
                // Stopped change records also set bumpPartitionLeaderEpochs when metadataVersion
                // is at least IBP_4_0_IV0; for older versions the field is left unset.
                if (metadataVersion.isAtLeast(MetadataVersion.IBP_4_0_IV0)) {
                    record.setBumpPartitionLeaderEpochs(true);
                }
                break;
            case PENDING_MIRROR:
                record.setNextState(((PendingMirrorTopic) mirrorTopic).nextState().stateName());
                break;
            case PENDING_SYNCHRONIZE:
                record.setNextState(((PendingSynchronizeMirrorTopic) mirrorTopic).remoteMirrorNextState().stateName());
                break;
            case PENDING_REPAIR:
                record.setMirrorTopicError(mirrorTopic.mirrorTopicError().code());
                break;
            case PENDING_SETUP_FOR_RESTORE:
                record.setTruncationEpochs(((PendingSetupForRestoreMirrorTopic) mirrorTopic).truncationEpochs());
                record.setTruncationOffsets(((PendingSetupForRestoreMirrorTopic) mirrorTopic).truncationOffsets());
                break;
            case PENDING_RESTORE:
                record.setMirrorStartOffsets(mirrorTopic.mirrorStartOffsets());
                break;
            default:
                throw new IllegalStateException("Unhandled mirror topic state " + mirrorTopic.mirrorState());
        }

        return record;
    }

    /**
     * A change record with no state keeps the topic's current state, and the same class is rebuilt
     * from the record's fields for that state.
     */
    private static State changeRecordStateOrExistingState(MirrorTopicChangeRecord changeRecord, MirrorTopic mirrorTopic) {
        if (changeRecord.mirrorTopicState() != null) {
            return State.fromStateName(changeRecord.mirrorTopicState());
        }
        return mirrorTopic.mirrorState();
    }

    /**
     * A snapshot record without switchover metadata yields MirrorTopicSwitchoverMetadata.empty(),
     * so a topic read from a snapshot never holds null metadata.
     */
    private static MirrorTopicSwitchoverMetadata switchoverMetadataFromRecord(MirrorTopicRecord.MirrorTopicSwitchoverMetadata metadata) {
        if (metadata == null) {
            return MirrorTopicSwitchoverMetadata.empty();
        }

        return new MirrorTopicSwitchoverMetadata(
                metadata.errorCode(),
                metadata.errorMessage(),
                metadata.messagesTruncated()
        );
    }

    /**
     * Copies the record's error code, message and truncation flag when present; otherwise returns
     * the existing topic's metadata object itself.
     */
    private static MirrorTopicSwitchoverMetadata switchoverMetadataFromChangeRecord(MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata metadata, MirrorTopic mirrorTopic) {
        if (metadata != null) {
            return new MirrorTopicSwitchoverMetadata(
                    metadata.errorCode(),
                    metadata.errorMessage(),
                    metadata.messagesTruncated()
            );
        }

        return mirrorTopic.switchoverMetadata();
    }

    /**
     * Always writes a metadata block, even for the empty value, so a snapshot round trip goes
     * through the non-null branch of switchoverMetadataFromRecord. The argument must be non-null,
     * since its getters are called directly.
     */
    private static MirrorTopicRecord.MirrorTopicSwitchoverMetadata switchoverMetadataToRecordMetadata(MirrorTopicSwitchoverMetadata metadata) {
        return new MirrorTopicRecord.MirrorTopicSwitchoverMetadata()
                .setErrorCode(metadata.errorCode())
                .setErrorMessage(metadata.errorMessage())
                .setMessagesTruncated(metadata.messagesTruncated());
    }

    /**
     * Same conversion for the change-record type: it always writes a block, so fromChangeRecord
     * takes the record's values rather than keeping the existing topic's.
     */
    private static MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata switchoverMetadataToChangeRecordMetadata(MirrorTopicSwitchoverMetadata metadata) {
        return new MirrorTopicChangeRecord.MirrorTopicSwitchoverMetadata()
                .setErrorCode(metadata.errorCode())
                .setErrorMessage(metadata.errorMessage())
                .setMessagesTruncated(metadata.messagesTruncated());
    }
}
