package io.confluent.ksql.secured.serialization;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

/**
 * One side (key or value) of a record turned from one serialized form into another, such as plain
 * into encrypted bytes.
 */
public interface KafkaDeSer {

    void configure(Map<String, ?> config, boolean isKey, String configurationPrefix);

    /**
     * Data that is not a byte array is returned as it is, with the size given.
     */
    <V> ValueAndSize<V> execute(String topic, Headers headers, V originalData, int originalDataSize);

    /**
     * The new data and its serialized size (-1 for null bytes, as Kafka counts them).
     */
    class ValueAndSize<V> {
        private final V value;
        private final int size;

        @SuppressWarnings("unchecked")
        public ValueAndSize(Object value, int size) {
            this.value = (V) value;
            this.size = size;
        }

        public ValueAndSize(byte[] value) {
            this(value, value == null ? -1 : value.length);
        }

        public V getValue() {
            return value;
        }

        public int getSize() {
            return size;
        }
    }
}
