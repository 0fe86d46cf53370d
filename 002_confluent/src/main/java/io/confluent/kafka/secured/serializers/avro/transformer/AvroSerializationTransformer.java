/*
 * Wraps a KafkaAvroSerializer as an EncryptionTransformer that turns a T into bytes for a record
 * key or a value. configure builds a serializer only when none was injected and hands it the key
 * flag set earlier, so setIsKeyTransformer must come first.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class AvroSerializationTransformer<T> implements EncryptionTransformer<T, byte[]> {

    private KafkaAvroSerializer serializer;
    private boolean isKey;

    @Override
    public AvroSerializationTransformer<T> setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public AvroSerializationTransformer<T> setSerializer(KafkaAvroSerializer serializer) {
        this.serializer = serializer;
        return this;
    }

    @Override
    public byte[] transform(String topic, Headers headers, T data) {
        return serializer.serialize(topic, headers, data);
    }

    @Override
    public void configure(Map<String, ?> map) {
        // A serializer given through setSerializer is left exactly as supplied, so its own key or
        // value setup applies.
        if (serializer == null) {
            serializer = new KafkaAvroSerializer();
            serializer.configure(map, this.isKey);
        }
    }

}
