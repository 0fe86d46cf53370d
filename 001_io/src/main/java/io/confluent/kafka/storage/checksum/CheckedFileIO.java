package io.confluent.kafka.storage.checksum;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.OpenOption;
import java.nio.file.Path;

/**
 * File access for the broker's own files whose reads must come back whole: a short read is an
 * error, not a partial result.
 */
public class CheckedFileIO implements Closeable {
    private final FileChannel channel;

    private CheckedFileIO(FileChannel channel) {
        this.channel = channel;
    }

    public static CheckedFileIO open(Path path, OpenOption... options) throws IOException {
        return new CheckedFileIO(FileChannel.open(path, options));
    }

    public long size() throws IOException {
        return channel.size();
    }

    /** Exactly length bytes from position, ready to read. */
    public ByteBuffer readFully(long position, int length) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(length);
        while (buf.hasRemaining()) {
            if (channel.read(buf, position + buf.position()) < 0) {
                throw new EOFException("Expected " + length + " bytes at " + position + ", the file ends after " + buf.position());
            }
        }
        return buf.flip();
    }

    public void write(ByteBuffer buf) throws IOException {
        while (buf.hasRemaining()) {
            channel.write(buf);
        }
    }

    @Override
    public void close() throws IOException {
        channel.close();
    }
}
