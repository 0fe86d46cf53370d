/*
 * Passes the bytes read from a file to a Throttler, which may block the reading thread to keep the
 * read rate down.
 */
package kafka.tier.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.kafka.storage.internals.utils.Throttler;

/**
 * A file read no faster than the throttler allows.
 */
public class ThrottledFileInputStream extends FileInputStream {
    private final Throttler throttler;

    public ThrottledFileInputStream(File file, Throttler throttler) throws IOException {
        super(file);
        this.throttler = throttler;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // At end of file read returns -1, and that is not counted.
        if (b >= 0) {
            throttler.maybeThrottle(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // Only bytes actually read are counted; -1 at end of file and zero-length reads skip the
        // throttler.
        if (n > 0) {
            throttler.maybeThrottle(n);
        }
        return n;
    }
}
