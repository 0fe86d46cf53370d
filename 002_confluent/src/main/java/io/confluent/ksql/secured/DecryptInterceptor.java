/*
 * Consumer interceptor that replaces each fetched record's key and value with a decoded form
 * before the application sees them. The key and the value are handled separately. For each side,
 * SerializationTypes.fromHeaders reads the record headers, and when it yields a type, a KafkaDeSer
 * for that type is taken from a per-side cache or built by DeSerFactory and configured with the
 * map kept from configure. A side whose headers name no type stays unchanged. Results are
 * regrouped by topic and partition into a new ConsumerRecords.
 */
package io.confluent.ksql.secured;

import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.ksql.secured.serialization.DeSerFactory;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerInterceptor;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Headers;

public class DecryptInterceptor<K, V> implements ConsumerInterceptor<K, V> {

    /**
     * Set in configure and read only when a KafkaDeSer is first built, so configure has to run
     * before the first onConsume.
     */
    private Map<String, ?> configuration;

    /**
     * One configured instance per serialization type, held separately for keys and values because
     * each is configured with its own isKey flag.
     */
    private Map<SerializationTypes, KafkaDeSer> keyDeSerCache = new HashMap<>();
    private Map<SerializationTypes, KafkaDeSer> valueDeSerCache = new HashMap<>();

    @Override
    public ConsumerRecords<K, V> onConsume(final ConsumerRecords<K, V> consumerRecords) {
        final Map<TopicPartition, List<ConsumerRecord<K, V>>> recordsMap = new HashMap<>();
        consumerRecords.forEach(record -> {
            // Records of one partition stay together, in the order they were fetched, in the
            // rebuilt batch.
            final List<ConsumerRecord<K, V>> records = recordsMap.computeIfAbsent(new TopicPartition(record.topic(), record.partition()), k -> new ArrayList<>());
            K key = record.key();
            int keySize = record.serializedKeySize();
            // Null when the headers name no key type, which leaves key and keySize as fetched.
            final KafkaDeSer keyDesSer = getKeyDeSer(record.headers());
            if (keyDesSer != null) {
                KafkaDeSer.ValueAndSize<K> keyAndSize = keyDesSer.execute(record.topic(), record.headers(), key, keySize);
                key = keyAndSize.getValue();
                keySize = keyAndSize.getSize();
            }

            V value = record.value();
            int valueSize = record.serializedValueSize();
            final KafkaDeSer valueDeSer = getValueDeSer(record.headers());
            if (valueDeSer != null) {
                KafkaDeSer.ValueAndSize<V> valueAndSize = valueDeSer.execute(record.topic(), record.headers(), value, valueSize);
                value = valueAndSize.getValue();
                valueSize = valueAndSize.getSize();
            }
            // The sizes reflect the decrypted data rather than the bytes on the wire.
            records.add(new ConsumerRecord<>(record.topic(),
                    record.partition(),
                    record.offset(),
                    record.timestamp(),
                    record.timestampType(),
                    keySize,
                    valueSize,
                    key,
                    value,
                    record.headers(),
                    record.leaderEpoch()));
        });
        // The returned batch is built only from the grouped lists.
        return new ConsumerRecords<>(recordsMap);
    }

    @Override
    public void onCommit(final Map<TopicPartition, OffsetAndMetadata> map) {
        // No processing is needed
    }

    @Override
    public void close() {
        // Drops the cached instances; a later lookup would build and configure new ones.
        keyDeSerCache.clear();
        valueDeSerCache.clear();
    }

    @Override
    public void configure(final Map<String, ?> map) {
        // The map is held by reference and used for every instance built later.
        this.configuration = map;
    }

    /**
     * Helper method to get an instance of the Key DeSerializer.
     * @param headers The headers that need to be scanned
     * @return The Deserializer if the headers are found, {@code null} otherwise.
     */
    private KafkaDeSer getKeyDeSer(final Headers headers) {
        final SerializationTypes serializationTypes = SerializationTypes.fromHeaders(headers, true);
        if (serializationTypes == null) {
            return null;
        }
        // computeIfAbsent stores nothing when the factory returns null, so an unknown type is
        // looked up again on each record and keeps yielding null, which onConsume treats as
        // leaving the key unchanged.
        return keyDeSerCache.computeIfAbsent(serializationTypes, k -> {
            final KafkaDeSer instance = DeSerFactory.getInstance(serializationTypes);
            if (instance != null) {
                // true marks the key side, and the null prefix is passed straight to the
                // instance's configure.
                instance.configure(configuration, true, null);
            }
            return instance;
        });
    }

    /**
     * Helper method to get an instance of the Value DeSerializer.
     * @param headers The headers that need to be scanned
     * @return The Deserializer if the headers are found, {@code null} otherwise.
     */
    private KafkaDeSer getValueDeSer(final Headers headers) {
        final SerializationTypes serializationTypes = SerializationTypes.fromHeaders(headers, false);
        if (serializationTypes == null) {
            return null;
        }
        // Same caching as for keys, with isKey false.
        return valueDeSerCache.computeIfAbsent(serializationTypes, k -> {
            final KafkaDeSer instance = DeSerFactory.getInstance(serializationTypes);
            if (instance != null) {
                instance.configure(configuration, false, null);
            }
            return instance;
        });
    }
}
