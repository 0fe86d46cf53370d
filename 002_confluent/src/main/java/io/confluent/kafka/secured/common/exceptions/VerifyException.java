/*
 * Unchecked verification failure, built either from a message (the name is dropped) or from a
 * cause.
 */
package io.confluent.kafka.secured.common.exceptions;

public class VerifyException extends RuntimeException {

    public VerifyException(String name, String message) {
        super(message);
    }

    public VerifyException(Throwable cause) {
        super(cause);
    }
}
