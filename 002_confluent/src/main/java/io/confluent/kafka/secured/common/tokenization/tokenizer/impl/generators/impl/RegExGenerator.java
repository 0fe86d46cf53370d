/*
 * Ignores the input value and returns a random string matching the format, which Generex parses as
 * a regular expression afresh on every call.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

import com.mifmif.common.regex.Generex;

import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;

import java.util.Map;

public class RegExGenerator implements Generator {
  @Override
  public void configure(Map<String, String> parameters) {

  }

  @Override
  public String generate(String value, String format) {
    Generex generex = new Generex(format);
    return generex.random();
  }
}
