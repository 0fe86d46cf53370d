// Stands in for the maker's REST server InvalidConfigNameException: a config that does not exist, answered with 404.
package io.confluent.kafkarest.exceptions;

public class InvalidConfigNameException extends StatusCodeException {

  public InvalidConfigNameException(String configName) {
    super(404, "Config " + configName + " cannot be found.", null);
  }
}
