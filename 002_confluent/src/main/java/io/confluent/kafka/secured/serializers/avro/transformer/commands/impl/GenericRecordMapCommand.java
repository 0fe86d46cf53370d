/*
 * Handles a map field by passing each value, and never the key, through the sub-command. The
 * results are placed under their original keys in a new HashMap, which becomes the field value.
 * The input map is left unchanged.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.AbstractAvroCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;

public class GenericRecordMapCommand<T> extends AbstractAvroCommand<T> {

    private final AbstractAvroCommand<T> subCommand;

    public GenericRecordMapCommand(Schema.Field field, AbstractAvroCommand<T> subCommand) {
        super(field);
        Objects.requireNonNull(subCommand);
        this.subCommand = subCommand;
    }

    @Override
    public Object processValue(Object value, SerializationExecutionContext executionContext) {
        // This cast is unchecked: a non-Map value throws ClassCastException, and a null value
        // throws NullPointerException at forEach.
        Map<Object, Object> map = (Map<Object, Object>) value;
        // A HashMap does not keep the input map's iteration order, so entries may come out in a
        // different order.
        Map<Object, Object> processedMap = new HashMap<>();
        map.forEach((k, v) -> processedMap.put(k, subCommand.processValue(v, executionContext)));
        return processedMap;
    }
}
