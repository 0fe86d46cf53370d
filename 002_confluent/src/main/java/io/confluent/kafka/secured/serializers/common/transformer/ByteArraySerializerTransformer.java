/*
 * Hands the input byte array on untouched, as the same reference; configure accepts any map and
 * does nothing.
 */
package io.confluent.kafka.secured.serializers.common.transformer;

import io.confluent.kafka.secured.serializers.transformer.EncryptionTransformer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class ByteArraySerializerTransformer implements EncryptionTransformer<byte[], byte[]> {
    @Override
    public byte[] transform(String topic, Headers headers, byte[] data) {
        return data;
    }

    @Override
    public void configure(Map<String, ?> map) {

    }
}
