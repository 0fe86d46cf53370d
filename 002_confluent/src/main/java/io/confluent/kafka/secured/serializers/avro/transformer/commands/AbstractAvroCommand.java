/*
 * Base for commands that rewrite one named field of a wrapped record. execute reads the field,
 * returns the record unchanged when the value is null, and otherwise stores processValue's result
 * under the same name. It returns the same record object it was given.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;
import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.ObjectWrapper;

import java.util.Objects;

import org.apache.avro.Schema;

public abstract class AbstractAvroCommand<T> implements GenericCommand<ObjectWrapper<T>> {
    private Schema.Field field;

    public Schema.Field getField() {
        return field;
    }

    protected AbstractAvroCommand(Schema.Field field) {
        Objects.requireNonNull(field);
        this.field = field;
    }

    @Override
    public ObjectWrapper<T> execute(ObjectWrapper<T> record, SerializationExecutionContext executionContext) {
        Objects.requireNonNull(record);
        Object value = record.get(field.name());

        // Null values are skipped, so processValue never receives null.
        if (value == null) {
            return record;
        }

        record.put(field.name(), processValue(value, executionContext));
        return record;
    }

    public abstract Object processValue(Object value, SerializationExecutionContext executionContext);
}
