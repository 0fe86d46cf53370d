/*
 * Returns a fresh random 36-character UUID string on each call. The input value, format and
 * parameters play no part, so tokens are not repeatable.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;

import java.util.Map;
import java.util.UUID;

public class UUIDGenerator implements Generator {
  @Override
  public void configure(Map<String, String> parameters) {
  }

  @Override
  public String generate(String value, String format) {
    return UUID.randomUUID().toString();
  }
}
