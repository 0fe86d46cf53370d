/*
 * Contract for a step that transforms an element using a per-call SerializationExecutionContext.
 * Default helpers build that context from topic, headers, data, encryption and tokenization. close
 * does nothing unless overridden.
 */
package io.confluent.kafka.secured.serializers.avro.transformer.commands;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.SerializationExecutionContext;

import java.io.Closeable;

import org.apache.kafka.common.header.Headers;

public interface GenericCommand<T> extends Closeable {

    default SerializationExecutionContext getExecutionContext(String topic, Headers headers, Object data, Encryption encryption, Tokenization tokenization) {
        return new SerializationExecutionContext(topic, headers, data, encryption, tokenization);
    }

    /**
     * Headerless variant that passes null headers to the five-argument overload.
     */
    default SerializationExecutionContext getExecutionContext(String topic, Object data, Encryption encryption, Tokenization tokenization) {
        return getExecutionContext(topic, null, data, encryption, tokenization);
    }

    T execute(T elementToProcess, SerializationExecutionContext executionContext);

    @Override
    default void close() {
    }
}
