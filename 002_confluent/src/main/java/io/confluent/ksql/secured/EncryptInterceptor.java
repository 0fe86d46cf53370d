/*
 * Producer interceptor that passes byte-array keys and values through secured serializers before
 * they are sent. Each side is checked on its own. A byte[] that AvroUtils.isAVROFormat recognises
 * is decoded by KafkaAvroDeserializer and re-encoded by the secured Avro serializer. Any other
 * byte[] goes through the secured byte-array serializer. Keys and values of other types are left
 * as they are.
 */
package io.confluent.ksql.secured;

import io.confluent.kafka.secured.serializers.utils.AvroUtils;
import io.confluent.ksql.secured.serialization.impl.KafkaAVROProducerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaBytesProducerDeSer;

import java.util.Map;

import org.apache.kafka.clients.producer.ProducerInterceptor;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.header.Headers;

public class EncryptInterceptor<K, V> implements ProducerInterceptor<K, V> {

    /**
     * Four separate instances, so the key and value sides can each be configured with their own
     * isKey flag.
     */
    private KafkaAVROProducerDeSer avroKeyDeSer = new KafkaAVROProducerDeSer();
    private KafkaAVROProducerDeSer avroValueDeSer = new KafkaAVROProducerDeSer();
    private KafkaBytesProducerDeSer bytesKeyDeSer = new KafkaBytesProducerDeSer();
    private KafkaBytesProducerDeSer bytesValueDeSer = new KafkaBytesProducerDeSer();


    @Override
    public ProducerRecord<K, V> onSend(final ProducerRecord<K, V> producerRecord) {
        K key = producerRecord.key();
        // A null key fails instanceof and is kept as null.
        if (key instanceof byte[]) {
            key = handleKey(producerRecord.topic(), producerRecord.headers(), (byte[])key);
        }

        V value = producerRecord.value();
        if (value instanceof byte[]) {
            value = handleValue(producerRecord.topic(), producerRecord.headers(), (byte[])value);
        }

        // The same Headers object is handed to the serializers and to the new record, so headers
        // they add travel with the record; partition and timestamp are copied as they are, null
        // included.
        return new ProducerRecord<>(producerRecord.topic(),
                producerRecord.partition(),
                producerRecord.timestamp(),
                key,
                value,
                producerRecord.headers());
    }

    @Override
    public void onAcknowledgement(final RecordMetadata recordMetadata, final Exception e) {

    }

    @Override
    public void close() {

    }

    @Override
    public void configure(final Map<String, ?> map) {
        // Has to run before onSend; each instance gets the same map, with isKey set for its side
        // and no prefix.
        avroKeyDeSer.configure(map, true, null);
        avroValueDeSer.configure(map, false, null);
        bytesKeyDeSer.configure(map, true, null);
        bytesValueDeSer.configure(map, false, null);
    }

    @SuppressWarnings("unchecked")
    private K handleKey(final String topic, final Headers headers, final byte[] key) {
        if (AvroUtils.isAVROFormat(key)) {
            // The input length is passed as the size, but only the resulting value is kept, since
            // ProducerRecord carries no sizes.
            return (K)avroKeyDeSer.execute(topic, headers, key, key.length).getValue();
        }
        return (K)bytesKeyDeSer.execute(topic, headers, key, key.length).getValue();
    }

    @SuppressWarnings("unchecked")
    private V handleValue(final String topic, final Headers headers, final byte[] key) {
        if (AvroUtils.isAVROFormat(key)) {
            return (V)avroValueDeSer.execute(topic, headers, key, key.length).getValue();
        }
        return (V)bytesValueDeSer.execute(topic, headers, key, key.length).getValue();
    }
}
