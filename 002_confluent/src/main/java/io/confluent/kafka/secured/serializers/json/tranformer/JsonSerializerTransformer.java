/*
 * Pipeline stage that encodes T into bytes with Kafka's JSON serializer. Its call order matches
 * the deserializer stage: key flag, then configure, then transform. Calling transform before
 * configure or injection fails on a null serializer.
 */
package io.confluent.kafka.secured.serializers.json.tranformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;
import io.confluent.kafka.serializers.KafkaJsonSerializer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class JsonSerializerTransformer<T> implements EncryptionTransformer<T, byte[]> {

    private KafkaJsonSerializer<T> serializer;
    private boolean isKey;

    @Override
    public JsonSerializerTransformer<T> setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public JsonSerializerTransformer<T> setSerializer(KafkaJsonSerializer<T> serializer) {
        this.serializer = serializer;
        return this;
    }

    @Override
    public void configure(Map<String, ?> map) {
        // This is skipped when setSerializer already supplied a serializer, so the map never
        // reaches an injected one.
        if (this.serializer == null) {
            this.serializer = new KafkaJsonSerializer<T>();
            this.serializer.configure(map, this.isKey);
        }
    }

    @Override
    public byte[] transform(String topic, Headers headers, T data) {
        return this.serializer.serialize(topic, headers, data);
    }
}
