package kafka.tier.store;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Collections;
import java.util.List;

/**
 * The fragments of a segment read one after another as the single combined object; its length is
 * known before it is read.
 */
public class CombinedObjectStream extends SequenceInputStream {
    private final long length;

    public CombinedObjectStream(List<InputStream> parts, long length) {
        super(Collections.enumeration(parts));
        this.length = length;
    }

    public long length() {
        return length;
    }
}
