package kafka.tier.fetcher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.kafka.storage.internals.log.TimestampOffset;

/**
 * Reads the entries of a tiered time index: 12 bytes each, an 8-byte timestamp and a 4-byte
 * offset relative to the base offset, as the broker's TimeIndex writes them.
 */
public class TierTimestampIndexIterator extends TierIndexIterator<TimestampOffset> {
    public TierTimestampIndexIterator(InputStream in, long baseOffset) {
        super(in, baseOffset);
    }

    @Override
    protected TimestampOffset readEntry(DataInputStream in, boolean first) throws IOException {
        long timestamp = in.readLong();
        int relativeOffset = in.readInt();
        return !first && timestamp == 0 && relativeOffset == 0 ? null : new TimestampOffset(timestamp, baseOffset + relativeOffset);
    }
}
