package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators;

import java.util.Map;

/**
 * Turns an original value into a replacement token; configure is called once, right after
 * construction and before any generate call.
 */
public interface Generator {
  /**
   * Initial set-up of generator, after that this method will be called with the configuration
   * parameters.
   * @param parameters Set of configuration parameters.
   */
  void configure(Map<String, String> parameters);

  /**
   * Generating the replacement value.
   * @param value Original value to replace
   * @param format Format of target value
   * @return Generated replacement value.
   */
  String generate(String value, String format);
}
