/*
 * Deserializes bytes into a reflect-based T using a schema derived once from the class in the
 * constructor. It reuses the parent's deserializer and configure, but transform does not pass the
 * headers to the deserializer.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import org.apache.avro.Schema;
import org.apache.avro.reflect.ReflectData;
import org.apache.kafka.common.header.Headers;

public class ReflectionAvroDeserializationTransformer<T> extends AvroDeserializationTransformer<T> {

    private final Schema schema;

    public ReflectionAvroDeserializationTransformer(Class<T> tClass) {
        this.schema = ReflectData.get().getSchema(tClass);
    }

    @Override
    public T transform(String topic, Headers headers, byte[] data) {
        return (T) deserializer.deserialize(topic, data, schema);
    }
}
