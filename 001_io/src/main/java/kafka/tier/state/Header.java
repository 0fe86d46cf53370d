/*
 * Serializes a tier state file header into its fixed 29 bytes and reads it back, refusing any
 * version other than VERSION.
 */
package kafka.tier.state;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The header of a tier state file: [int header size][int version][topic id: 2 longs][int tier
 * epoch][byte status]. The entries follow it.
 */
public final class Header {
    static final int VERSION = 1;
    static final int SIZE = 4 + 4 + 16 + 4 + 1;

    private final UUID topicId;
    private final int tierEpoch;
    private final TierPartitionStatus status;

    public Header(UUID topicId, int tierEpoch, TierPartitionStatus status) {
        this.topicId = topicId;
        this.tierEpoch = tierEpoch;
        this.status = status;
    }

    public UUID topicId() {
        return topicId;
    }

    public int tierEpoch() {
        return tierEpoch;
    }

    public TierPartitionStatus status() {
        return status;
    }

    /** The header's length in bytes, where the entries start. */
    public int size() {
        return SIZE;
    }

    ByteBuffer serialize() {
        ByteBuffer buf = ByteBuffer.allocate(SIZE);
        buf.putInt(SIZE).putInt(VERSION).putLong(topicId.getMostSignificantBits()).putLong(topicId.getLeastSignificantBits())
            .putInt(tierEpoch).put((byte) status.ordinal());
        return buf.flip();
    }

    static Header deserialize(ByteBuffer buf) {
        // The stored header size is read and discarded; the fields that follow are read at fixed
        // positions.
        buf.getInt();
        int version = buf.getInt();
        if (version != VERSION) {
            throw new IllegalStateException("Unknown tier state file version " + version);
        }
        // Arguments are evaluated left to right, so the two longs are read as the most and then
        // the least significant bits, matching serialize. A status byte outside the enum's
        // ordinals, including a negative one, throws ArrayIndexOutOfBoundsException.
        return new Header(new UUID(buf.getLong(), buf.getLong()), buf.getInt(), TierPartitionStatus.values()[buf.get()]);
    }

    @Override
    public String toString() {
        return "Header(version=" + VERSION + ", topicId=" + topicId + ", tierEpoch=" + tierEpoch + ", status=" + status + ")";
    }
}
