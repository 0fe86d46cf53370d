/*
 * Handles an array field by running the nested command's processValue on each element in turn. The
 * results are collected in their original order into a new ArrayList, which becomes the field
 * value. The input list is read but never changed.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.avro.Schema;

public class GenericRecordListCommand<T> extends AbstractAvroCommand<T> {

    private final AbstractAvroCommand<T> nestedCommand;

    public GenericRecordListCommand(Schema.Field field, AbstractAvroCommand<T> nestedCommand) {
        super(field);
        Objects.requireNonNull(nestedCommand);
        this.nestedCommand = nestedCommand;
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // This cast is unchecked: a non-List value throws ClassCastException, and a null value
        // throws NullPointerException at forEach.
        List<Object> values = (List<Object>) value;
        // An empty input list yields a new empty list.
        List<Object> processedValues = new ArrayList<>();
        values.forEach(v -> processedValues.add(nestedCommand.processValue(v, executionContext)));
        return processedValues;
    }
}
