package kafka.tier.fetcher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.kafka.storage.internals.log.TimestampOffset;

/**
 * Reads the entries of a tiered time index: 12 bytes each, an 8-byte timestamp and a 4-byte
 * offset relative to the base offset, as the broker's TimeIndex writes them. The index file is
 * preallocated, so an entry of zeros after the first marks its end.
 */
public class TierTimestampIndexIterator implements Iterator<TimestampOffset> {
    private final DataInputStream in;
    private final long baseOffset;
    private TimestampOffset next;
    private boolean first = true;
    private boolean done;

    public TierTimestampIndexIterator(InputStream in, long baseOffset) {
        this.in = new DataInputStream(in);
        this.baseOffset = baseOffset;
    }

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            try {
                long timestamp = in.readLong();
                int relativeOffset = in.readInt();
                if (!first && timestamp == 0 && relativeOffset == 0) {
                    done = true;
                } else {
                    next = new TimestampOffset(timestamp, baseOffset + relativeOffset);
                }
                first = false;
            } catch (EOFException e) {
                done = true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return next != null;
    }

    @Override
    public TimestampOffset next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        TimestampOffset result = next;
        next = null;
        return result;
    }
}
