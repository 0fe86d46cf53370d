// Stands in for the maker's REST library base exception that carries the HTTP status (and error code) it maps to.
package io.confluent.kafkarest.exceptions;

public class StatusCodeException extends RuntimeException {
  private final int status;

  public StatusCodeException(int status, String message, Throwable cause) {
    super(message, cause);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
