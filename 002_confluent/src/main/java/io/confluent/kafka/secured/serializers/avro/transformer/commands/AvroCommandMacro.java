/*
 * Binds the macro's element to a wrapped record and its steps to field commands, which run in list
 * order.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.kafka.secured.serializers.avro.transformer.commands.impl.ObjectWrapper;

import java.util.List;

public class AvroCommandMacro<T> extends CommandMacro<ObjectWrapper<T>, AbstractAvroCommand<T>> {

    public AvroCommandMacro(List<AbstractAvroCommand<T>> commands) {
        super(commands);
    }
}
