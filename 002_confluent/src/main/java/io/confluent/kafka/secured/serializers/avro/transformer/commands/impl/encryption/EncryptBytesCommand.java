package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;
import io.confluent.kafka.secured.serializers.common.transformer.processors.EncryptionProcessor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;

/**
 * Command to encrypt bytes
 */
public class EncryptBytesCommand<T> extends AbstractAvroCommand<T> {

    private final EncryptionProcessor processor;

    public EncryptBytesCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        // Properties are checked for null here before the processor is built.
        Objects.requireNonNull(properties);
        this.processor = new EncryptionProcessor(properties);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // The whole backing array is encrypted, so a buffer that is a slice or has an offset
        // includes extra bytes.
        final byte[] encryptedBytes = processor.encrypt(((ByteBuffer) value).array(), executionContext);
        // The ciphertext is wrapped in a new buffer so the field keeps the ByteBuffer type Avro
        // expects for bytes.
        return ByteBuffer.wrap(encryptedBytes);
    }
}
