// Stands in for the maker's common-config ConfigException (not on Maven Central): a bad or missing setting.
package io.confluent.common.config;

public class ConfigException extends RuntimeException {

  public ConfigException(String message) {
    super(message);
  }

  public ConfigException(String name, Object value, String message) {
    super("Invalid value " + value + " for configuration " + name + (message == null ? "" : ": " + message));
  }
}
