/*
 * Deserializes Avro data into instances of a given Java class. The reader schema is derived once
 * from the class with ReflectData and passed to each KafkaAvroDeserializer.deserialize call, while
 * the wrapped deserializer handles the registry lookup and decoding.
 */
package io.confluent.kafka.streams.serdes.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.reflect.ReflectData;
import org.apache.kafka.common.annotation.InterfaceStability;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Avro deserializer that uses Avro's {@link ReflectData}.
 */
@InterfaceStability.Unstable
public class ReflectionAvroDeserializer<T> implements Deserializer<T> {

    /**
     * Does the wire decoding; this class adds only the reader schema.
     */
    private final KafkaAvroDeserializer inner;
    /**
     * Reader schema computed from the target class at construction.
     */
    private final Schema schema;

    public ReflectionAvroDeserializer(Class<T> type) {
        this.schema = ReflectData.get().getSchema(type);
        this.inner = new KafkaAvroDeserializer();
    }

    /**
     * Package-private; takes an explicit registry client instead of building one from
     * configuration.
     */
    ReflectionAvroDeserializer(final SchemaRegistryClient client, final Class<T> type) {
        this.schema = ReflectData.get().getSchema(type);
        this.inner = new KafkaAvroDeserializer(client);
    }

    @Override
    public void configure(final Map<String, ?> deserializerConfig, final boolean isDeserializerForRecordKeys) {
        // The config map passes through ConfigurationUtils.withReflectionAvroEnabled before the
        // inner deserializer sees it.
        inner.configure(
                ConfigurationUtils.withReflectionAvroEnabled(deserializerConfig),
                isDeserializerForRecordKeys
        );
    }

    @SuppressWarnings("unchecked")
    @Override
    public T deserialize(final String topic, final byte[] bytes) {
        // Unchecked cast of an object decoded against the reflected schema of T.
        return (T) inner.deserialize(topic, bytes, schema);
    }

    @Override
    public void close() {
        inner.close();
    }

}
