/*
 * Converts an object with a record schema into a SpecificRecord T. The schema comes from setSchema
 * or a "schema" path in configure, and otherwise from the data itself. Specific records are
 * returned directly. Generic and reflect objects are written with the matching datum writer and
 * read back with SpecificDatumReader through AvroUtils.deepCopy.
 */
package io.confluent.kafka.secured.serializers.avro.transformer;

import io.confluent.kafka.secured.serializers.avro.AvroUtils;
import io.confluent.kafka.secured.serializers.transformer.Transformer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

public class SpecificAvroTransformer<S, T extends SpecificRecord>  implements Transformer<S, T>, Configurable {
    private Schema schema = null;

    public SpecificAvroTransformer<S, T> setSchema(Schema schema) {
        this.schema = schema;
        return this;
    }

    @Override
    public T transform(String topic, Headers headers, S data) {
        if (data == null) {
            return null;
        }

        // A configured schema takes precedence over the record's own schema for every object
        // passed in.
        final Schema schema = this.schema != null ? this.schema : AvroUtils.getSchema(data);

        // Any non-record schema fails here with "Avro record expected" before the writer is
        // chosen.
        if (schema.getType() != Schema.Type.RECORD) {
            throw new IllegalArgumentException("Avro record expected");
        }

        DatumWriter<S> writer;
        if (data instanceof GenericRecord) {
            writer = new GenericDatumWriter<>(schema);
        } else if (data instanceof SpecificRecord) {
            // Already specific: cast with no copy, so the caller's instance is returned as it is.
            return (T) data;
        } else {
            writer = new ReflectDatumWriter<>(schema);
        }

        // The reader builds its result from the same schema the writer used, so the copy involves
        // no schema resolution.
        DatumReader<T> reader = new SpecificDatumReader<>(schema);

        return AvroUtils.deepCopy(data, writer, reader);
    }

    @Override
    public void configure(Map<String, ?> config) {
        // A missing "schema" key resets the schema to null, discarding a value given earlier
        // through setSchema.
        String schemaPath = (String) config.get("schema");

        if (schemaPath == null) {
            schema = null;
        } else {
            schema = AvroUtils.loadSchema(schemaPath);
        }
    }

}
