package kafka.tier.tools;

import java.util.concurrent.ExecutionException;

import kafka.tier.domain.TierPartitionUnfreezeLogStartOffset;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.utils.Utils;

public final class RecoveryUtils {
    private RecoveryUtils() {
    }

    /** The command-line form of an option name. */
    public static String makeArgument(String name) {
        return "--" + name;
    }

    /**
     * Writes the event to the tier topic partition that owns its partition, as the brokers route
     * tier events: by the hash of the event's key.
     */
    public static RecordMetadata injectTierTopicEvent(Producer<byte[], byte[]> producer, TierPartitionUnfreezeLogStartOffset event,
                                                      String tierTopicName, int numTierTopicPartitions)
            throws InterruptedException, ExecutionException {
        byte[] key = event.serializeKey();
        int partition = Utils.toPositive(Utils.murmur2(key)) % numTierTopicPartitions;
        return producer.send(new ProducerRecord<>(tierTopicName, partition, key, event.serializeValue())).get();
    }
}
