package io.confluent.kafka.secured.serializers.avro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.reflect.ReflectData;

/**
 * Avro helpers of the shape transformers.
 */
public class AvroUtils {

    /**
     * The schema a generic or specific record carries, else the one reflected from the class.
     */
    public static Schema getSchema(Object data) {
        return data instanceof GenericContainer ? ((GenericContainer) data).getSchema() : ReflectData.get().getSchema(data.getClass());
    }

    /**
     * Writes the data with the writer and reads it back with the reader.
     */
    public static <S, T> T deepCopy(S data, DatumWriter<S> writer, DatumReader<T> reader) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
            writer.write(data, encoder);
            encoder.flush();
            return reader.read(null, DecoderFactory.get().binaryDecoder(out.toByteArray(), null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Parses the schema in the file at that path.
     */
    public static Schema loadSchema(String path) {
        try {
            return new Schema.Parser().parse(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
