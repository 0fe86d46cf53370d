/*
 * Walks the length-prefixed entries of a tier state file, starting at a given byte position. Each
 * entry is read on demand through CheckedFileIO and turned into TierObjectMetadata for the
 * partition the iterator was built with.
 */
package kafka.tier.state;

import io.confluent.kafka.storage.checksum.CheckedFileIO;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kafka.tier.TopicIdPartition;
import kafka.tier.domain.TierObjectMetadata;

/**
 * Reads a tier state file's entries in file order: each is [int length][serialized
 * TierObjectMetadata].
 */
public class FileTierPartitionIterator implements Iterator<TierObjectMetadata> {
    private final TopicIdPartition topicIdPartition;
    private final CheckedFileIO file;
    private long position;

    public FileTierPartitionIterator(TopicIdPartition topicIdPartition, CheckedFileIO file, long position) {
        this.topicIdPartition = topicIdPartition;
        this.file = file;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        try {
            // True when a 4-byte length still fits in the file; for example, position 29 needs a
            // file of 33 or more bytes. The size of the entry body is not checked here.
            return position + 4 <= file.size();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public TierObjectMetadata next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            ByteBuffer length = file.readFully(position, 4);
            ByteBuffer entry = file.readFully(position + 4, length.getInt());
            // Moves past both the prefix and the body: an entry of 100 bytes read at position 29
            // moves position to 133.
            position += 4 + entry.remaining();
            return TierObjectMetadata.deserialize(topicIdPartition, entry);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
