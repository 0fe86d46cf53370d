/*
 * Converts an object with a record schema into a GenericRecord. The schema comes from setSchema or
 * from a path under "schema" in configure, and otherwise from the object itself through AvroUtils.
 * A GenericRecord input is returned as it is. Specific and reflect objects are written with the
 * matching datum writer and read back with a generic reader through AvroUtils.deepCopy.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.serializers.avro.AvroUtils;
import io.confluent.kafka.secured.serializers.transformer.Transformer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Converts arbitrary schemed object to GenericRecord
 */
public class GenericAvroTransformer<T> implements Transformer<T, GenericRecord>, Configurable, AutoCloseable {
    /**
     * Null means the schema is taken from each record; configure overwrites any value set by
     * setSchema and resets it to null when the "schema" key is absent.
     */
    private Schema schema = null;

    @Override
    public GenericRecord transform(String topic, Headers headers, T data) {
        if (data == null) {
            return null;
        }

        final Schema schema = this.schema != null ? this.schema : AvroUtils.getSchema(data);

        // Any non-record schema, such as a plain string, is rejected with an
        // IllegalArgumentException. This check runs before the GenericRecord shortcut, so that
        // input must have a record schema too.
        if (schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException();
        }

        // Returned without copying, so the caller and the result share one instance.
        if (data instanceof GenericRecord) {
            return (GenericRecord) data;
        }

        DatumWriter<T> writer;
        if (data instanceof SpecificRecord) {
            writer = new SpecificDatumWriter<>(schema);
        } else {
            writer = new ReflectDatumWriter<>(schema);
        }

        final DatumReader<GenericRecord> reader = new GenericDatumReader<>(schema);
        return AvroUtils.deepCopy(data, writer, reader);
    }

    @Override
    public void configure(Map<String, ?> config) {
        String schemaPath = (String) config.get("schema");

        if (schemaPath == null) {
            schema = null;
        } else {
            schema = AvroUtils.loadSchema(schemaPath);
        }
    }

    @Override
    public void close() {

    }

    public GenericAvroTransformer<T> setSchema(Schema schema) {
        this.schema = schema;
        return this;
    }
}
