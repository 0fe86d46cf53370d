package kafka.tier.store;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream from the object store that, when closed with more than autoAbortSize bytes unread,
 * aborts its connection instead of reading the rest to reuse it. Closing never throws.
 */
public abstract class AutoAbortingGenericInputStream extends InputStream {
    private final InputStream in;
    private final long autoAbortSize;
    private final long streamSize;
    private long bytesRead;

    protected AutoAbortingGenericInputStream(InputStream in, long autoAbortSize, long streamSize) {
        this.in = in;
        this.autoAbortSize = autoAbortSize;
        this.streamSize = streamSize;
    }

    /** Drops the connection without reading the rest of the body. */
    protected abstract void abort(InputStream in);

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            bytesRead++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0) {
            bytesRead += n;
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() {
        try {
            if (streamSize - bytesRead > autoAbortSize) {
                abort(in);
            } else {
                in.skip(Long.MAX_VALUE);
            }
            in.close();
        } catch (IOException e) {
            // the body is no longer wanted
        }
    }
}
