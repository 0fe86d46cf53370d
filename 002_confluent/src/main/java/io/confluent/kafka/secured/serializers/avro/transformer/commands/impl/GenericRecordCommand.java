/*
 * Runs a set of field commands against one nested record value. A GenericRecord is wrapped in a
 * GenericRecordWrapper, and any other object is wrapped in a ReflectionWrapper. Each sub-command
 * then calls execute on that same wrapper with the shared execution context. The object passed in
 * is returned as it is, so any change to it has to be made through the wrapper.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;

import java.util.List;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

/**
 * Command to operate on generic records. This can be combined with any of the field
 * level operations, such as tokenization, encryption, etc.
 */
public class GenericRecordCommand<T> extends AbstractAvroCommand<T> {

    /**
     * The list is run in order against one shared wrapper, so a later command sees whatever an
     * earlier one wrote; it must not be null.
     */
    private final List<AbstractAvroCommand<T>> subCommands;

    public GenericRecordCommand(
        final Schema.Field field,
        final List<AbstractAvroCommand<T>> subCommands
    ) {
        super(field);
        Objects.requireNonNull(subCommands);
        this.subCommands = subCommands;
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        ObjectWrapper record = value instanceof GenericRecord
            ? new GenericRecordWrapper<>((GenericRecord) value)
            : new ReflectionWrapper<>(value);
        subCommands.forEach(cmd -> cmd.execute(record, executionContext));
        return value;
    }
}
