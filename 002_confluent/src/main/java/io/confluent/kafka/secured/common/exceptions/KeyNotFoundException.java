/*
 * Unchecked error for a key name a provider does not hold; it keeps only the message.
 */
package io.confluent.kafka.secured.common.exceptions;

public class KeyNotFoundException extends RuntimeException {

    public KeyNotFoundException(String name, String message) {
        super(message);
    }
}
