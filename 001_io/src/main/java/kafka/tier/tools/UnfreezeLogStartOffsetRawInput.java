/*
 * Turns the restore tool's JSON output into unfreeze events on the tier topic.
 * getUnfreezeLogStartOffsetTriggerInput parses the file into a list of the subclass's record type.
 * injectStateFromRawInput then opens one producer, looks up how many partitions the tier topic
 * has, hands each entry's tier partition state file to
 * TierPartitionUnfreezeLogStartOffsetTrigger.injectState, and records each event written. The JSON
 * array of these records is written to the output file only after the producer is closed.
 */
package kafka.tier.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import kafka.tier.domain.TierPartitionUnfreezeLogStartOffset;
import kafka.tier.tools.common.RestoreRawOutputInfoLocal;
import kafka.tier.utils.CoreUtils;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.common.serialization.ByteArraySerializer;

/**
 * Reads the restore tool's JSON output (an array of T) and writes, for each partition in it, an
 * unfreeze event to the tier topic; the events are listed in the output file.
 */
abstract class UnfreezeLogStartOffsetRawInput<T extends RestoreRawOutputInfoLocal> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Class<T> type;

    UnfreezeLogStartOffsetRawInput(Class<T> type) {
        this.type = type;
    }

    public List<T> getUnfreezeLogStartOffsetTriggerInput(Path inputJsonFile) throws IOException {
        // The element class given by the subclass lets Jackson build T instances rather than
        // untyped maps.
        return MAPPER.readValue(inputJsonFile.toFile(), MAPPER.getTypeFactory().constructCollectionType(List.class, type));
    }

    public void injectStateFromRawInput(Properties props, String tierTopicName, File outputFile, List<T> inputs) throws Exception {
        ArrayNode events = MAPPER.createArrayNode();
        try (Producer<byte[], byte[]> producer = new KafkaProducer<>(props, new ByteArraySerializer(), new ByteArraySerializer())) {
            // Fetched once and passed to every injection, which needs it to choose the tier topic
            // partition for each event.
            int numTierTopicPartitions = producer.partitionsFor(tierTopicName).size();
            for (T input : inputs) {
                TierPartitionUnfreezeLogStartOffset event = TierPartitionUnfreezeLogStartOffsetTrigger.injectState(
                    tierTopicName, numTierTopicPartitions, producer, new File(input.tierPartitionStateFile));
                ObjectNode entry = events.addObject();
                entry.put("event", "TierPartitionUnfreezeLogStartOffset");
                entry.put("topicPartition", event.topicIdPartition().topicPartition().toString());
                entry.put("topicId", CoreUtils.uuidToBase64(event.topicIdPartition().topicId()));
                entry.put("messageId", event.messageId().toString());
                entry.put("tierTopic", tierTopicName);
                entry.put("tierPartitionStateFile", input.tierPartitionStateFile);
            }
        }
        // If any injection throws, the exception leaves the try block and no output file is
        // written, even for events already sent.
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(outputFile, events);
    }
}
