/*
 * Reads and writes whole tier state files. A reader first checks that the file holds a complete
 * header. It then iterates the entries starting right after the header, using the topic id the
 * header holds. write replaces any existing file with a header followed by 4-byte length-prefixed
 * entries, which is the layout FileTierPartitionIterator reads.
 */
package kafka.tier.state;

import io.confluent.kafka.storage.checksum.CheckedFileIO;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Optional;

import kafka.log.MergedLog;
import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;

import org.apache.kafka.common.TopicPartition;

/**
 * A partition's tier state file: its {@link Header}, then one entry per tiered segment.
 */
public final class FileTierPartitionState {
    /** The state file's name in a partition's log directory. */
    public static final String FILE_NAME = "00000000000000000000" + MergedLog.TIER_STATE_FILE_SUFFIX;

    private FileTierPartitionState() {
    }

    public static Optional<Header> readHeader(CheckedFileIO file) throws IOException {
        // A file shorter than a header, including an empty file, reads as having no state rather
        // than failing.
        if (file.size() < Header.SIZE) {
            return Optional.empty();
        }
        return Optional.of(Header.deserialize(file.readFully(0, Header.SIZE)));
    }

    /**
     * The position must point at an entry's length prefix, such as the header size; any other
     * position makes the entries read wrongly.
     */
    public static FileTierPartitionIterator iterator(TopicIdPartition topicIdPartition, CheckedFileIO file, int position) {
        return new FileTierPartitionIterator(topicIdPartition, file, position);
    }

    public static Optional<FileTierPartitionIterator> iterator(TopicPartition topicPartition, CheckedFileIO file) throws IOException {
        Optional<Header> header = readHeader(file);
        // The returned iterator starts at the header's size, which is 29 bytes.
        return header.map(h -> iterator(new TopicIdPartition(topicPartition.topic(), h.topicId(), topicPartition.partition()),
            file, h.size()));
    }

    /** Writes a whole state file: the header, then the entries in order. */
    public static void write(Path path, Header header, List<TierObjectMetadata> entries) throws IOException {
        try (CheckedFileIO file = CheckedFileIO.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING)) {
            file.write(header.serialize());
            for (TierObjectMetadata entry : entries) {
                ByteBuffer serialized = entry.serialize();
                // The length prefix is the serialized entry's remaining byte count, taken before
                // the entry itself is written.
                file.write(ByteBuffer.allocate(4).putInt(serialized.remaining()).flip());
                file.write(serialized);
            }
        }
    }
}
