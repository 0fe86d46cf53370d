/*
 * Decodes bytes to text with Kafka's StringDeserializer. The key flag or an injected deserializer
 * is set first, then configure runs, then transform.
 */
package io.confluent.kafka.secured.serializers.common.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.StringDeserializer;

public class StringDeserializerTransformer implements EncryptionTransformer<byte[], String> {
    private StringDeserializer deserializer;
    private boolean isKey;

    @Override
    public StringDeserializerTransformer setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public StringDeserializerTransformer setDeserializer(StringDeserializer deserializer) {
        this.deserializer = deserializer;
        return this;
    }

    @Override
    public void configure(Map<String, ?> map) {
        // Only a missing deserializer is created and configured. The key flag decides whether the
        // key or the value encoding setting in the map is read.
        if (deserializer == null) {
            deserializer = new StringDeserializer();
            deserializer.configure(map,isKey);
        }
    }

    @Override
    public String transform(String topic, Headers headers, byte[] data) {
        // Needs configure or setDeserializer to have run, since the field starts null.
        return deserializer.deserialize(topic,headers,data);
    }
}
