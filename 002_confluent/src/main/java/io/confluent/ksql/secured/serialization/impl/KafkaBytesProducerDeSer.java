/*
 * Producer-side KafkaDeSer built around a single SecuredByteArraySerializer; its result carries
 * the length of the serialized bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArraySerializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class KafkaBytesProducerDeSer implements KafkaDeSer {

    private final SecuredByteArraySerializer serializer;

    public KafkaBytesProducerDeSer() {
        serializer = new SecuredByteArraySerializer();
    }

    @Override
    public void configure(Map<String, ?> config, boolean isKey, String configurationPrefix) {
        // Three-argument configure; the prefix is passed once.
        serializer.configure(config, isKey, configurationPrefix);
    }

    @Override
    public <V> ValueAndSize<V> execute(final String topic,
                                                  final Headers headers,
                                                  final V originalData,
                                                  final int originalDataSize) {
        if (!(originalData instanceof byte[])) {
            // Only byte[] input is serialized; anything else, null included, is returned with its
            // given size.
            return new KafkaDeSer.ValueAndSize<>(originalData, originalDataSize);
        }
        final byte[] encrypted = serializer.serialize(topic, headers, (byte[]) originalData);
        // The size is the output length, so a 20-byte input that serializes to 64 bytes is
        // reported as 64.
        return new KafkaDeSer.ValueAndSize<>(encrypted, encrypted.length);
    }

}
