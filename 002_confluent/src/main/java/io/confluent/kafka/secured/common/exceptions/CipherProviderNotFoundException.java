/*
 * Unchecked error for a provider that is not found; it keeps only the message.
 */
package io.confluent.kafka.secured.common.exceptions;

public class CipherProviderNotFoundException extends RuntimeException {

    public CipherProviderNotFoundException(String name, String message) {
        super(message);
    }
}
