/*
 * Checks that MirrorTopic state transitions survive the round trip the controller relies on. Each
 * transition is turned into a change record, serialized in binary and as JSON, read back, and
 * applied to the previous state, and the result must equal the transition's own result. It also
 * round-trips the initial and snapshot MirrorTopicRecords and checks that invalid transitions
 * throw InvalidRequestException.
 */
package org.apache.kafka.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Optional;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecordJsonConverter;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.common.protocol.ApiMessage;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.protocol.ObjectSerializationCache;
import org.apache.kafka.server.common.MetadataVersion;
import org.junit.jupiter.api.Test;

public class MirrorTopicTest {

    /**
     * size and write share one cache, so the buffer is sized exactly. flip resets the position to
     * zero, so the returned accessor reads from the start.
     */
    private static ByteBufferAccessor serialize(ApiMessage message, short version) {
        ObjectSerializationCache cache = new ObjectSerializationCache();
        ByteBuffer buffer = ByteBuffer.allocate(message.size(cache, version));
        message.write(new ByteBufferAccessor(buffer), cache, version);
        buffer.flip();
        return new ByteBufferAccessor(buffer);
    }

    /** Applies a transition as the controller does: change record, written, read back, applied to the old state. */
    private static MirrorTopic apply(MirrorTopic current, Optional<MirrorTopic> next) {
        // next.get() throws if the transition returned empty, which fails the test at that step.
        MirrorTopicChangeRecord record = MirrorTopic.toChangeRecord(next.get(), MetadataVersion.LATEST_PRODUCTION);
        MirrorTopicChangeRecord readBack = new MirrorTopicChangeRecord(serialize(record, (short) 2), (short) 2);
        // Both the binary and JSON forms must read back equal to the record.
        assertEquals(record, readBack);
        assertEquals(record, MirrorTopicChangeRecordJsonConverter.read(MirrorTopicChangeRecordJsonConverter.write(record, (short) 2), (short) 2));
        MirrorTopic applied = MirrorTopic.fromChangeRecord(current, readBack);
        assertEquals(next.get(), applied);
        return applied;
    }

    @Test
    public void testControllerTransitionsRoundTripThroughRecords() {
        MirrorTopicRecord record = new MirrorTopicRecord().setTopicId(Uuid.randomUuid()).setTopicName("t")
            .setClusterLinkId(Uuid.randomUuid()).setClusterLinkName("l1").setSourceTopicName("t")
            .setSourceTopicId(Uuid.randomUuid()).setMirrorTopicState("Mirror").setTimeMs(1L).setMirrorStartOffsets(List.of(5L, 7L));
        // A record read at version 1 in state "Mirror" yields an ActiveMirrorTopic.
        MirrorTopic topic = MirrorTopic.fromRecord(new MirrorTopicRecord(serialize(record, (short) 1), (short) 1));
        assertInstanceOf(MirrorTopic.ActiveMirrorTopic.class, topic);

        topic = apply(topic, topic.toPaused(false, 2L));
        topic = apply(topic, topic.toPaused(true, 3L));
        assertEquals(List.of(5L, 7L), topic.mirrorStartOffsets());
        // toUnpaused(false) leaves the topic PAUSED, because the earlier toPaused(true) still
        // holds. Only toUnpaused(true) returns it to MIRROR.
        topic = apply(topic, topic.toUnpaused(false, 4L));
        assertEquals(MirrorTopic.State.PAUSED, topic.mirrorState());
        topic = apply(topic, topic.toUnpaused(true, 5L));
        assertEquals(MirrorTopic.State.MIRROR, topic.mirrorState());
        assertEquals(List.of(5L, 7L), topic.mirrorStartOffsets());
        topic = apply(topic, topic.toPendingStopped(false, 6L));
        // The stopped offsets given here are kept, separately from the start offsets.
        topic = apply(topic, topic.toStopped(List.of(10L, 20L), List.of(1, 1), 7L, 3L));
        assertEquals(List.of(10L, 20L), topic.mirrorStoppedOffsets());

        // The snapshot record must rebuild the same stopped topic after a version 1 round trip.
        MirrorTopicRecord snapshot = MirrorTopic.toSnapshotRecord(topic, "t");
        assertEquals(topic, MirrorTopic.fromRecord(new MirrorTopicRecord(serialize(snapshot, (short) 1), (short) 1)));

        MirrorTopic stopped = topic;
        // A stopped topic cannot be paused or pending-stopped again.
        assertThrows(InvalidRequestException.class, () -> stopped.toPaused(false, 8L));
        assertThrows(InvalidRequestException.class, () -> stopped.toPendingStopped(false, 8L));
        // The original record, which was never serialized, is reused to get a fresh active topic.
        // Stopping that topic directly is rejected.
        MirrorTopic active = MirrorTopic.fromRecord(record);
        assertThrows(InvalidRequestException.class, () -> active.toStopped(List.of(), List.of(), 8L, 1L));
    }
}
