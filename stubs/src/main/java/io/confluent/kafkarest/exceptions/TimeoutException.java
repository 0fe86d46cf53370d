// Stands in for the maker's REST server TimeoutException: a Kafka request that timed out, answered with 408.
package io.confluent.kafkarest.exceptions;

public class TimeoutException extends StatusCodeException {

  public TimeoutException(Throwable cause) {
    super(408, cause.getMessage(), cause);
  }
}
