// Stands in for the maker's REST server UnsupportedVersionException: answered with status 400.
package io.confluent.kafkarest.exceptions;

public class UnsupportedVersionException extends StatusCodeException {

  public UnsupportedVersionException(String message) {
    super(400, message, null);
  }
}
