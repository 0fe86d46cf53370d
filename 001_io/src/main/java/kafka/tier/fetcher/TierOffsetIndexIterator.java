package kafka.tier.fetcher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.kafka.storage.internals.log.OffsetPosition;

/**
 * Reads the entries of a tiered offset index: 8 bytes each, a 4-byte offset relative to the base
 * offset and a 4-byte position, as the broker's OffsetIndex writes them. The index file is
 * preallocated, so an entry of zeros after the first marks its end.
 */
public class TierOffsetIndexIterator implements Iterator<OffsetPosition> {
    private final DataInputStream in;
    private final long baseOffset;
    private OffsetPosition next;
    private boolean first = true;
    private boolean done;

    public TierOffsetIndexIterator(InputStream in, long baseOffset) {
        this.in = new DataInputStream(in);
        this.baseOffset = baseOffset;
    }

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            try {
                int relativeOffset = in.readInt();
                int position = in.readInt();
                if (!first && relativeOffset == 0 && position == 0) {
                    done = true;
                } else {
                    next = new OffsetPosition(baseOffset + relativeOffset, position);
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
    public OffsetPosition next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        OffsetPosition result = next;
        next = null;
        return result;
    }
}
