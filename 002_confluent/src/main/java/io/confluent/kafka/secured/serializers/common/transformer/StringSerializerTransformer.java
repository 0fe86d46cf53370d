/*
 * Encodes text to bytes with Kafka's StringSerializer. The key flag or an injected serializer is
 * set first, then configure runs, then transform.
 */
package io.confluent.kafka.secured.serializers.common.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.StringSerializer;

public class StringSerializerTransformer implements EncryptionTransformer<String, byte[]> {
    private StringSerializer serializer;
    private boolean isKey;

    @Override
    public StringSerializerTransformer setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public StringSerializerTransformer setSerializer(StringSerializer serializer) {
        this.serializer = serializer;
        return this;
    }


    @Override
    public void configure(Map<String, ?> map) {
        // A preset serializer is left unconfigured. A new one reads the key or the value encoding
        // setting according to the flag stored earlier.
        if (serializer == null) {
            serializer = new StringSerializer();
            serializer.configure(map,isKey);
        }
    }

    @Override
    public byte[] transform(String topic, Headers headers, String data) {
        // Throws if neither configure nor setSerializer supplied a serializer.
        return serializer.serialize(topic,headers,data);
    }
}
