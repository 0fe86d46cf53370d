/*
 * Pipeline stage that turns record bytes into T through Kafka's JSON deserializer. A deserializer
 * can be injected with setDeserializer; otherwise configure creates one. The calls must run in
 * order: key flag, then configure or injection, then transform.
 */
package io.confluent.kafka.secured.serializers.json.tranformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.KafkaJsonDeserializer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class JsonDeserializerTransformer<T> implements EncryptionTransformer<byte[], T> {

    private KafkaJsonDeserializer<T> deserializer;
    private boolean isKey;

    @Override
    public JsonDeserializerTransformer<T> setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public JsonDeserializerTransformer<T> setDeserializer(KafkaJsonDeserializer<T> deserializer) {
        this.deserializer = deserializer;
        return this;
    }

    @Override
    public void configure(Map<String, ?> map) {
        // An injected deserializer is kept as it is and never receives this configuration map.
        if (this.deserializer == null) {
            deserializer = new KafkaJsonDeserializer<T>();
            deserializer.configure(map, this.isKey);
        }
    }

    @Override
    public T transform(String topic, Headers headers, byte[] data) {
        return deserializer.deserialize(topic, headers, data);
    }
}
