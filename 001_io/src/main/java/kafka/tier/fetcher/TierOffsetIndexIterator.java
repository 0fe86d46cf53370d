package kafka.tier.fetcher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.kafka.storage.internals.log.OffsetPosition;

/**
 * Reads the entries of a tiered offset index: 8 bytes each, a 4-byte offset relative to the base
 * offset and a 4-byte position, as the broker's OffsetIndex writes them.
 */
public class TierOffsetIndexIterator extends TierIndexIterator<OffsetPosition> {
    public TierOffsetIndexIterator(InputStream in, long baseOffset) {
        super(in, baseOffset);
    }

    @Override
    protected OffsetPosition readEntry(DataInputStream in, boolean first) throws IOException {
        int relativeOffset = in.readInt();
        int position = in.readInt();
        return !first && relativeOffset == 0 && position == 0 ? null : new OffsetPosition(baseOffset + relativeOffset, position);
    }
}
