/*
 * Composite command whose execute passes the same element and context to each command in list
 * order. It ignores their return values, so each command must change the element in place.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

import java.util.List;

public class CommandMacro<T, C extends GenericCommand<T>> implements GenericCommand<T> {
    private final List<C> commands;

    public CommandMacro(List<C> commands) {
        this.commands = commands;
    }

    @Override
    public T execute(T elementToProcess, SerializationExecutionContext executionContext) {
        commands.forEach(command -> command.execute(elementToProcess, executionContext));
        return elementToProcess;
    }
}
