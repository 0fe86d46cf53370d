/*
 * Immutable partition key that carries both the topic name and the topic's UUID, with value
 * equality over all three fields so it works as a map or set key.
 */
package kafka.tier;

import java.util.Objects;
import java.util.UUID;

import org.apache.kafka.common.TopicPartition;

/**
 * A topic partition together with the topic's id, which names its tiered objects.
 */
public final class TopicIdPartition {
    private final String topic;
    private final UUID topicId;
    private final int partition;

    public TopicIdPartition(String topic, UUID topicId, int partition) {
        this.topic = topic;
        this.topicId = topicId;
        this.partition = partition;
    }

    public String topic() {
        return topic;
    }

    public UUID topicId() {
        return topicId;
    }

    public int partition() {
        return partition;
    }

    /**
     * Drops the id, so two instances that differ only in topic id give equal TopicPartitions.
     */
    public TopicPartition topicPartition() {
        return new TopicPartition(topic, partition);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TopicIdPartition)) {
            return false;
        }
        TopicIdPartition that = (TopicIdPartition) o;
        return partition == that.partition && Objects.equals(topic, that.topic) && Objects.equals(topicId, that.topicId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(topic, topicId, partition);
    }

    @Override
    public String toString() {
        // Prints the topic name and partition joined by a dash, then a colon and the UUID, for
        // example orders-3 followed by the id.
        return topic + "-" + partition + ":" + topicId;
    }
}
