/*
 * Consumer-side KafkaDeSer built around a single SecuredByteArrayDeserializer. Unlike the
 * AbstractKafkaDeSer pairs, its result carries the length of the decoded bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class KafkaBytesConsumerDeSer implements KafkaDeSer {

    private final SecuredByteArrayDeserializer deserializer;

    public KafkaBytesConsumerDeSer() {
        deserializer = new SecuredByteArrayDeserializer();
    }

    @Override
    public void configure(Map<String, ?> config, boolean isKey, String configurationPrefix) {
        // Uses the three-argument configure, so the prefix is passed once.
        deserializer.configure(config, isKey, configurationPrefix);
    }

    @Override
    public <V> ValueAndSize<V> execute(final String topic,
                                                  final Headers headers,
                                                  final V originalData,
                                                  final int originalDataSize) {
        if (!(originalData instanceof byte[])) {
            // Non-byte[] input, null included, passes through with its original size.
            return new KafkaDeSer.ValueAndSize<>(originalData, originalDataSize);
        }
        final byte[] decrypted = deserializer.deserialize(topic, headers, (byte[]) originalData);
        // The reported size is the decoded length, so a 64-byte stored value that decodes to 20
        // bytes is reported as 20.
        return new KafkaDeSer.ValueAndSize<>(decrypted, decrypted.length);
    }
}
