/*
 * Gives commands read, write and copy access to a record's fields by name, whatever kind of object
 * backs the record.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands.impl;

import org.apache.avro.Schema;

public interface ObjectWrapper<T> {

    T getRecord();

    Object get(String schemaComparableName);

    void put(String schemaComparableName, Object value);

    ObjectWrapper<T> copy(Schema schema);
}
