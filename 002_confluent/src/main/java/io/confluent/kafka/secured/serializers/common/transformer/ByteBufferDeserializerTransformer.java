/*
 * Adapts Kafka's ByteBufferDeserializer into a bytes-to-ByteBuffer transformer. The key flag is
 * set or a deserializer injected first, then configure runs, then transform.
 */
package io.confluent.kafka.secured.serializers.common.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.ByteBufferDeserializer;

public class ByteBufferDeserializerTransformer implements EncryptionTransformer<byte[], ByteBuffer> {
    private ByteBufferDeserializer deserializer;
    private boolean isKey;

    @Override
    public ByteBufferDeserializerTransformer setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public ByteBufferDeserializerTransformer setDeserializer(ByteBufferDeserializer deserializer) {
        this.deserializer = deserializer;
        return this;
    }


    @Override
    public void configure(Map<String, ?> map) {
        // An injected deserializer is kept and not configured here. Otherwise a new one is built
        // with the key flag, so setIsKeyTransformer has to be called before this.
        if (deserializer == null) {
            deserializer = new ByteBufferDeserializer();
            deserializer.configure(map,isKey);
        }
    }

    @Override
    public ByteBuffer transform(String topic, Headers headers, byte[] data) {
        // The deserializer starts null, so configure or setDeserializer must run before this.
        return deserializer.deserialize(topic,headers,data);
    }
}
