package io.confluent.rbacapi.validator;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class StringValidator {
  private StringValidator() {
  }

  /**
   * True when the UTF-8 encoding of the value is at most maxBytes long.
   */
  public static boolean isValidLength(String value, int maxBytes) {
    return value.getBytes(StandardCharsets.UTF_8).length <= maxBytes;
  }

  public static boolean isValidDataPattern(String value, Pattern pattern) {
    return pattern.matcher(value).matches();
  }

  public static boolean isValidMinLength(String value) {
    return !value.isEmpty();
  }
}
