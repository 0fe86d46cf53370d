/*
 * Unchecked signing failure, built either from a message (the name is dropped) or from a cause.
 */
package io.confluent.kafka.secured.common.exceptions;

public class SigningException extends RuntimeException {

    public SigningException(String name, String message) {
        super(message);
    }

    public SigningException(Throwable cause) {
        super(cause);
    }
}
