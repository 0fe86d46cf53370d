/*
 * Decrypts a string field. The value is turned into a String first, because Avro may supply a
 * Utf8. The DecryptionProcessor then returns the clear text using the execution context. A null
 * value throws at toString.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.encryption;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;
import io.confluent.kafka.secured.serializers.common.transformer.processors.DecryptionProcessor;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Command to decrypt a string
 */
public class DecryptStringCommand<T> extends AbstractAvroCommand<T> {

    private final DecryptionProcessor processor;

    public DecryptStringCommand(Map<String, Object> properties, Schema.Field field) {
        super(field);
        this.processor = new DecryptionProcessor(properties);
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // The returned String replaces the original value object.
        return processor.decrypt(value.toString(), executionContext);
    }
}
