// Stands in for the maker's REST server InvalidRequestBodyException: answered with status 400.
package io.confluent.kafkarest.exceptions;

public class InvalidRequestBodyException extends StatusCodeException {

  public InvalidRequestBodyException(String message) {
    super(400, message, null);
  }
}
