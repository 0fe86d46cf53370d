package kafka.tier.fetcher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the fixed-size entries of a tiered index. The index file is preallocated, so an entry of
 * zeros after the first marks its end.
 */
abstract class TierIndexIterator<T> implements Iterator<T> {
    private final DataInputStream in;
    protected final long baseOffset;
    private T next;
    private boolean first = true;
    private boolean done;

    TierIndexIterator(InputStream in, long baseOffset) {
        this.in = new DataInputStream(in);
        this.baseOffset = baseOffset;
    }

    /** The next entry, or null if it is all zeros and not the first. */
    protected abstract T readEntry(DataInputStream in, boolean first) throws IOException;

    @Override
    public boolean hasNext() {
        if (next == null && !done) {
            try {
                next = readEntry(in, first);
                done = next == null;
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
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T result = next;
        next = null;
        return result;
    }
}
