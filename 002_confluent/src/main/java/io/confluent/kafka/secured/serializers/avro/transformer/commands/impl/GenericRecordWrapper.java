/*
 * Adapts an Avro GenericRecord to ObjectWrapper, so commands read and write fields by name through
 * the record's own get and put. copy wraps a deep copy made against the given schema, so writes to
 * the copy leave the original record untouched.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

public class GenericRecordWrapper<T> implements ObjectWrapper<T> {

    final GenericRecord record;

    public GenericRecordWrapper(GenericRecord record) {
        this.record = record;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getRecord() {
        // The cast is unchecked, so a wrong T only fails where the caller uses the result.
        return (T) record;
    }

    @Override
    public Object get(String fieldName) {
        return record.get(fieldName);
    }

    @Override
    public void put(String fieldName, Object value) {
        record.put(fieldName, value);
    }

    @Override
    public ObjectWrapper copy(Schema schema) {
        return new GenericRecordWrapper<>(GenericData.get().deepCopy(schema, record));
    }
}
