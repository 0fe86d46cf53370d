/*
 * Wraps a KafkaAvroDeserializer as an EncryptionTransformer that turns serialized bytes into a T
 * for either a record key or a value. A deserializer can be injected with setDeserializer.
 * Otherwise configure creates one and passes it the key flag, so setIsKeyTransformer has to be
 * called before configure for that flag to take effect.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class AvroDeserializationTransformer<T> implements EncryptionTransformer<byte[], T> {

    protected KafkaAvroDeserializer deserializer;
    private boolean isKey;

    @Override
    public AvroDeserializationTransformer<T> setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public AvroDeserializationTransformer<T> setDeserializer(KafkaAvroDeserializer deserializer) {
        this.deserializer = deserializer;
        return this;
    }

    @Override
    public T transform(String topic, Headers headers, byte[] data) {
        return (T) deserializer.deserialize(topic, headers, data);
    }

    @Override
    public void configure(Map<String, ?> map) {
        // An injected deserializer is kept as it is and is not configured with this map.
        if (deserializer == null) {
            deserializer = new KafkaAvroDeserializer();
            deserializer.configure(map, this.isKey);
        }
    }

}
