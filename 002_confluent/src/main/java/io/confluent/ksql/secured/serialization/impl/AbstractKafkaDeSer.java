/*
 * Base for KafkaDeSer types built from one Deserializer and one Serializer of the same type T.
 * execute decodes incoming bytes with the deserializer and encodes the result with the serializer.
 * Each subclass chooses which side is the secured one by choosing the pair.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;

public abstract class AbstractKafkaDeSer<T> implements KafkaDeSer {

    /**
     * Decodes incoming bytes into T; its result feeds serializer.
     */
    private final Deserializer<T> deserializer;
    private final Serializer<T> serializer;

    public AbstractKafkaDeSer(final Deserializer<T> deserializer, final Serializer<T> serializer) {
        this.deserializer = deserializer;
        this.serializer = serializer;
    }

    @Override
    public void configure(final Map<String, ?> config, final boolean isKey, final String configurationPrefix) {
        // A null map fails here, before either delegate is configured.
        Objects.requireNonNull(config, "Configuration");
        // Secured delegates get a four-argument configure that takes configurationPrefix twice;
        // plain Kafka delegates get only the map and isKey, so the prefix is not used for them.
        if (deserializer instanceof SecuredGenericDeserializer) {
            ((SecuredGenericDeserializer) deserializer).configure(config, isKey, configurationPrefix, configurationPrefix);
        } else {
            deserializer.configure(config, isKey);
        }
        if (serializer instanceof SecuredGenericSerializer) {
            ((SecuredGenericSerializer) serializer).configure(config, isKey, configurationPrefix, configurationPrefix);
        } else {
            serializer.configure(config, isKey);
        }
    }

    @Override
    public <V> KafkaDeSer.ValueAndSize<V> execute(final String topic,
                                                  final Headers headers,
                                                  final V originalData,
                                                  final int originalDataSize) {
        if (!(originalData instanceof byte[])) {
            // Non-byte[] data, null included, is returned untouched with its original size.
            return new KafkaDeSer.ValueAndSize<>(originalData, originalDataSize);
        }
        final T value = deserializer.deserialize(topic, headers, (byte[])originalData);
        // Both steps receive the same headers; the result is built from the serialized bytes
        // alone, without a size argument.
        return new KafkaDeSer.ValueAndSize<>(serializer.serialize(topic, headers, value));
    }

}
