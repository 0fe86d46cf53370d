/*
 * Decrypts an Avro bytes field. The buffer's bytes are copied into an array and passed, together
 * with the execution context, to a DecryptionProcessor built from this command's properties. The
 * plaintext array is then wrapped in a new ByteBuffer, which is returned as the field value.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;
import io.confluent.kafka.secured.serializers.common.transformer.processors.DecryptionProcessor;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.utils.Utils;

/**
 * Command to decrypt bytes
 */
public class DecryptBytesCommand<T> extends AbstractAvroCommand<T> {

    private final DecryptionProcessor processor;

    public DecryptBytesCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        this.processor = new DecryptionProcessor(properties);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // Only the bytes between position and limit are the field's value.
        final byte[] clearBytes = processor.decrypt(Utils.toArray((ByteBuffer) value), executionContext);
        // wrap uses the array without copying it, so the returned buffer starts at position 0 with
        // its limit equal to the plaintext length.
        return ByteBuffer.wrap(clearBytes);
    }
}
