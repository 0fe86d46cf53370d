package io.confluent.kafka.schemaregistry.type.logical;

/**
 * Thrown when a type is nested too deeply.
 */
public class TypeTooDeepException extends ValidationException {
  /**
   * Takes only the message.
   */
  public TypeTooDeepException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying cause.
   */
  public TypeTooDeepException(String message, Throwable cause) {
    super(message, cause);
  }
}
