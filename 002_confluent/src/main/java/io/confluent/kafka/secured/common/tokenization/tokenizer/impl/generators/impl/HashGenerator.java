/*
 * Tokenizes deterministically as the hex form of String.hashCode, so equal inputs give equal
 * tokens: "a" hashes to 97 and yields "61".
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;

import java.util.Map;

public class HashGenerator implements Generator {
  @Override
  public void configure(Map<String, String> parameters) {
  }

  @Override
  public String generate(String value, String format) {
    return Integer.toHexString(value.hashCode());
  }
}
