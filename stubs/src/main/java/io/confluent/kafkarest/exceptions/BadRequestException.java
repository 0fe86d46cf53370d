// Stands in for the maker's REST server BadRequestException: answered with status 400.
package io.confluent.kafkarest.exceptions;

public class BadRequestException extends StatusCodeException {

  public BadRequestException(String message) {
    super(400, message, null);
  }
}
