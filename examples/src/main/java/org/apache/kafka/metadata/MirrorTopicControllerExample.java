/*
 * Walks one mirror topic through a fixed list of seven transitions, starting from a MIRROR-state
 * record built from the topic name and start offsets. Each transition that succeeds is turned into
 * a change record at version 2, written into an exactly sized buffer, read back, and then applied.
 * The printed topic therefore always comes from the read-back record. A refused transition prints
 * its message and leaves the topic as it was for the next step.
 */
package org.apache.kafka.metadata;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecord;
import org.apache.kafka.common.metadata.MirrorTopicChangeRecordJsonConverter;
import org.apache.kafka.common.metadata.MirrorTopicRecord;
import org.apache.kafka.common.protocol.ByteBufferAccessor;
import org.apache.kafka.common.protocol.ObjectSerializationCache;
import org.apache.kafka.server.common.MetadataVersion;

/**
 * Does the controller's part for MirrorTopic: creates a mirror topic from a MirrorTopicRecord, then pauses,
 * resumes, fails it over and stops it, writing each step as a change record to bytes, reading it back and
 * applying it. Usage: MirrorTopicControllerExample topic startOffsets stoppedLogEndOffsets (comma lists).
 */
public class MirrorTopicControllerExample {

    /**
     * Parses a comma list into longs: "0,100" gives [0, 100].
     */
    private static List<Long> offsets(String list) {
        return Arrays.stream(list.split(",")).map(Long::parseLong).collect(Collectors.toList());
    }

    public static void main(String[] args) {
        List<Long> stopped = offsets(args[2]);
        // Source and destination share the topic name; all three ids are random on each run.
        MirrorTopicRecord record = new MirrorTopicRecord().setTopicId(Uuid.randomUuid()).setTopicName(args[0])
            .setClusterLinkId(Uuid.randomUuid()).setClusterLinkName("link").setSourceTopicName(args[0])
            .setSourceTopicId(Uuid.randomUuid()).setMirrorTopicState(MirrorTopic.State.MIRROR.stateName())
            .setTimeMs(System.currentTimeMillis()).setMirrorStartOffsets(offsets(args[1]));
        MirrorTopic topic = MirrorTopic.fromRecord(record);
        System.out.println("created: " + topic);
        // The stop step pairs each stopped offset with a zero: stopped 10,20 gives [0, 0] next to
        // [10, 20]. The final pause is attempted on the stopped topic.
        List<Function<MirrorTopic, Optional<MirrorTopic>>> steps = List.of(
            t -> t.toPaused(false, System.currentTimeMillis()),
            t -> t.toPaused(true, System.currentTimeMillis()),
            t -> t.toUnpaused(true, System.currentTimeMillis()),
            t -> t.toUnpaused(false, System.currentTimeMillis()),
            t -> t.toPendingStopped(false, System.currentTimeMillis()),
            t -> t.toStopped(stopped, stopped.stream().map(o -> 0).collect(Collectors.toList()), System.currentTimeMillis(), 1L),
            t -> t.toPaused(false, System.currentTimeMillis()));
        for (Function<MirrorTopic, Optional<MirrorTopic>> step : steps) {
            try {
                // An empty Optional from a step makes get() throw NoSuchElementException, which is
                // not caught and ends main.
                MirrorTopicChangeRecord change = MirrorTopic.toChangeRecord(step.apply(topic).get(), MetadataVersion.LATEST_PRODUCTION);
                ObjectSerializationCache cache = new ObjectSerializationCache();
                // size must run before write with the same cache and version, because write uses
                // the sizes cached during size; the buffer is then filled exactly.
                ByteBuffer buffer = ByteBuffer.allocate(change.size(cache, (short) 2));
                change.write(new ByteBufferAccessor(buffer), cache, (short) 2);
                // Sets the limit to the written bytes and the position back to 0 so the read
                // starts at the first byte.
                buffer.flip();
                MirrorTopicChangeRecord readBack = new MirrorTopicChangeRecord(new ByteBufferAccessor(buffer), (short) 2);
                System.out.println("change record: " + MirrorTopicChangeRecordJsonConverter.write(readBack, (short) 2));
                // The topic is replaced only after the change applies, so a step refused earlier
                // keeps the previous topic.
                topic = MirrorTopic.fromChangeRecord(topic, readBack);
                System.out.println("applied: " + topic);
            } catch (InvalidRequestException e) {
                System.out.println("refused: " + e.getMessage());
            }
        }
    }
}
