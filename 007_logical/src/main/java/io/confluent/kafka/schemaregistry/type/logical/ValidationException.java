package io.confluent.kafka.schemaregistry.type.logical;

/**
 * Thrown when a schema cannot be modeled or checked as a logical type.
 */
public class ValidationException extends RuntimeException {
  public ValidationException(String message) {
    super(message);
  }

  public ValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}
