package io.confluent.kafka.secured.serializers.exceptions;

/**
 * An operation that a field's type does not support, such as tokenizing bytes.
 */
public class NotSupportedException extends RuntimeException {

    public NotSupportedException(String fieldName) {
        super(String.format("Operation not supported on field '%s'.", fieldName));
    }
}
