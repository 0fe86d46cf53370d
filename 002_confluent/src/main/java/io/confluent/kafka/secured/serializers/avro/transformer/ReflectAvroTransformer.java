/*
 * Converts an Avro generic or specific record into a reflect-read T by writing it with its own
 * schema and reading it back with ReflectDatumReader through AvroUtils.deepCopy. Any other
 * record-schemed object is cast to T and returned unchanged. configure and close do nothing.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.serializers.avro.AvroUtils;
import io.confluent.kafka.secured.serializers.transformer.Transformer;
import io.confluent.kafka.serializers.AvroSchemaUtils;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectDatumReader;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Clones value of arbitrary schemed object
 */
public class ReflectAvroTransformer<S, T> implements Transformer<S, T>, Configurable, AutoCloseable {

    @Override
    public T transform(String topic, Headers headers, S data) {
        if (data == null) {
            return null;
        }

        // The schema always comes from the data itself; unlike the other transformers, this one
        // has no configured override.
        final Schema schema = AvroSchemaUtils.getSchema(data);

        // Non-record schemas throw IllegalArgumentException before any copy is attempted.
        if (schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException();
        }

        DatumWriter<S> writer;
        if (data instanceof GenericRecord) {
            writer = new GenericDatumWriter<>(schema);
        } else if (data instanceof SpecificRecord) {
            writer = new SpecificDatumWriter<>(schema);
        } else {
            // Plain objects are not copied: the same instance is returned with an unchecked cast
            // to T.
            return (T) data;
        }

        // The writer and reader use the same schema, so the copy involves no schema resolution
        // between different versions.
        final DatumReader<T> reader = new ReflectDatumReader<>(schema);
        return AvroUtils.deepCopy(data, writer, reader);
    }

    @Override
    public void configure(Map<String, ?> config) {
    }

    @Override
    public void close() {

    }
}
