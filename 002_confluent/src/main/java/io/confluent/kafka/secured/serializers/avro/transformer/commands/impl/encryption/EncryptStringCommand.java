/*
 * Encrypts a string field. The value's toString form is used, so an Avro Utf8 and a String are
 * handled alike. The encrypted String returned by the EncryptionProcessor replaces the field
 * value. A null value throws at toString.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;
import io.confluent.kafka.secured.serializers.common.transformer.processors.EncryptionProcessor;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Command to encrypt a string
 */
public class EncryptStringCommand<T> extends AbstractAvroCommand<T> {

    private final EncryptionProcessor processor;

    public EncryptStringCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        this.processor = new EncryptionProcessor(properties);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // The result is always a String, even when the input was a Utf8.
        return processor.encrypt(value.toString(), executionContext);
    }
}
