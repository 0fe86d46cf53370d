/*
 * Unchecked error that carries only a message about a missing setting.
 */
package io.confluent.kafka.secured.common.exceptions;

public class MissingConfigurationException extends RuntimeException {

    public MissingConfigurationException(String message) {
        super(message);
    }
}
