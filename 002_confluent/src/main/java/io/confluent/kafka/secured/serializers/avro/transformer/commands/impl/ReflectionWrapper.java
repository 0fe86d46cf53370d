/*
 * Gives field access by name to plain Java objects that are not GenericRecords, using reflection
 * on the fields declared by the record's own class. Each field lookup is cached in this wrapper
 * and made accessible, so private fields can be read and written. Any failure to find or access a
 * field is logged and then rethrown as a RuntimeException.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionWrapper<T> implements ObjectWrapper<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionWrapper.class);

    private final T record;
    /**
     * Cache from field name to Field, filled lazily and used only by this wrapper instance.
     */
    private Map<String, Field> fields = new HashMap<>();

    public ReflectionWrapper(T record) {
        Objects.requireNonNull(record, "Record cannot be null.");
        this.record = record;
    }

    @Override
    public T getRecord() {
        return record;
    }

    @Override
    public Object get(String fieldName) {
        Field field = getField(fieldName);
        try {
            return field.get(record);
        } catch (IllegalAccessException e) {
            LOGGER.error("Error getting value for field '{}'", fieldName, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void put(String fieldName, Object value) {
        Field field = getField(fieldName);
        try {
            field.set(record, value);
        } catch (IllegalAccessException e) {
            LOGGER.error("Error getting value for field '{}'", fieldName, e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public ObjectWrapper<T> copy(Schema schema) {
        // No copy is made here: the new wrapper points at the same object, so a write through
        // either wrapper changes both.
        return new ReflectionWrapper<>(record);
    }

    private Field getField(String fieldName) {
        return fields.computeIfAbsent(fieldName, f -> {
            try {
                // getDeclaredField only finds fields declared on the runtime class itself, not
                // inherited ones. A missing name throws, and nothing is cached for that name.
                Field declaredField = record.getClass().getDeclaredField(fieldName);
                declaredField.setAccessible(true);
                return declaredField;
            } catch (NoSuchFieldException e) {
                LOGGER.error("Error getting value for field '{}'", fieldName, e);
                throw new RuntimeException(e);
            }
        });
    }
}
