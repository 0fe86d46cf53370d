package kafka.tier.domain;

import java.nio.ByteBuffer;
import java.util.UUID;

import kafka.tier.TopicIdPartition;

/**
 * The tier topic event that lets a partition whose log start offset was frozen for a restore move
 * it again. Its key is the partition ([topic id: 2 longs][int partition]); its value is [byte
 * type][topic id][int partition][message id: 2 longs].
 */
public class TierPartitionUnfreezeLogStartOffset {
    public static final byte TYPE_ID = 12;

    private final TopicIdPartition topicIdPartition;
    private final UUID messageId;

    public TierPartitionUnfreezeLogStartOffset(TopicIdPartition topicIdPartition, UUID messageId) {
        this.topicIdPartition = topicIdPartition;
        this.messageId = messageId;
    }

    public TopicIdPartition topicIdPartition() {
        return topicIdPartition;
    }

    public UUID messageId() {
        return messageId;
    }

    public byte[] serializeKey() {
        return partition(ByteBuffer.allocate(20)).array();
    }

    public byte[] serializeValue() {
        ByteBuffer buf = partition(ByteBuffer.allocate(37).put(TYPE_ID));
        return buf.putLong(messageId.getMostSignificantBits()).putLong(messageId.getLeastSignificantBits()).array();
    }

    private ByteBuffer partition(ByteBuffer buf) {
        return buf.putLong(topicIdPartition.topicId().getMostSignificantBits())
            .putLong(topicIdPartition.topicId().getLeastSignificantBits()).putInt(topicIdPartition.partition());
    }

    @Override
    public String toString() {
        return "TierPartitionUnfreezeLogStartOffset(" + topicIdPartition + ", messageId=" + messageId + ")";
    }
}
