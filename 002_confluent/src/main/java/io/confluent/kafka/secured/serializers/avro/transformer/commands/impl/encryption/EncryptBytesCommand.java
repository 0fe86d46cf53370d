/*
 * Encrypts an Avro bytes field. The buffer's bytes are copied into an array and encrypted by an
 * EncryptionProcessor built from the given properties, using the execution context. The ciphertext
 * is wrapped in a new ByteBuffer that replaces the field value. It is the byte-level counterpart
 * of DecryptBytesCommand.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;
import io.confluent.kafka.secured.serializers.common.transformer.processors.EncryptionProcessor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.kafka.common.utils.Utils;

/**
 * Command to encrypt bytes
 */
public class EncryptBytesCommand<T> extends AbstractAvroCommand<T> {

    private final EncryptionProcessor processor;

    public EncryptBytesCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        // Null properties fail here, before the processor is built.
        Objects.requireNonNull(properties);
        this.processor = new EncryptionProcessor(properties);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // Only the bytes between position and limit are encrypted, so a slice keeps its own content.
        final byte[] encryptedBytes = processor.encrypt(Utils.toArray((ByteBuffer) value), executionContext);
        // The ciphertext array is shared with the new buffer rather than copied, and the buffer's
        // position starts at 0.
        return ByteBuffer.wrap(encryptedBytes);
    }
}
