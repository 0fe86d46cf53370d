/*
 * Replaces a value with a fake card number from the Faker finance API and ignores the input value.
 * The card type comes from the 'type' parameter and the locale from the base class.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.impl;

import com.github.javafaker.CreditCardType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreditCardGenerator extends FakerBasedGenerator {
  private static final Logger LOGGER = LoggerFactory.getLogger(CreditCardGenerator.class);

  private CreditCardType creditCardType;

  @Override
  public void configure(Map<String, String> parameters) {
    super.configure(parameters);
    // Matching is case-insensitive, so 'type=visa' becomes VISA. An unknown name leaves the type
    // null, and generate then falls back to an untyped number.
    String type = parameters.getOrDefault("type", "VISA").toUpperCase();
    try {
      creditCardType = CreditCardType.valueOf(type);
    } catch (IllegalArgumentException e) {
      LOGGER.error("Credit card type '{}' not supported.", type);
      creditCardType = null;
    }
  }

  @Override
  public String generate(String value, String format) {
    if (creditCardType == null) {
      return getFaker().finance().creditCard();
    }
    return getFaker().finance().creditCard(creditCardType);
  }
}
