/*
 * Adapts Kafka's ByteBufferSerializer into a ByteBuffer-to-bytes transformer. The key flag or an
 * injected serializer is set first, then configure runs, then transform.
 */
package io.confluent.kafka.secured.serializers.common.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.ByteBufferSerializer;

public class ByteBufferSerializerTransformer implements EncryptionTransformer<ByteBuffer, byte[]> {
    private ByteBufferSerializer serializer;
    private boolean isKey;

    @Override
    public ByteBufferSerializerTransformer setIsKeyTransformer(boolean isKey) {
        this.isKey = isKey;
        return this;
    }

    public ByteBufferSerializerTransformer setSerializer(ByteBufferSerializer serializer) {
        this.serializer = serializer;
        return this;
    }


    @Override
    public void configure(Map<String, ?> map) {
        // A serializer given through setSerializer is used as supplied, with no configure call.
        // Without one, a fresh serializer is created and configured with the current key flag.
        if (serializer == null) {
            serializer = new ByteBufferSerializer();
            serializer.configure(map, isKey);
        }
    }

    @Override
    public byte[] transform(String topic, Headers headers, ByteBuffer data) {
        // Fails with a null serializer unless configure or setSerializer ran earlier.
        return serializer.serialize(topic,headers,data);
    }
}
