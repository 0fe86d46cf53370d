/*
 * Returns a random last name for the configured locale, ignoring the input value.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

public class LastNameGenerator extends FakerBasedGenerator {

  @Override
  public String generate(String value, String format) {
    return getFaker().name().lastName();
  }
}
