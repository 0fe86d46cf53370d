/*
 * Turns values into tokens backed by a TokenRepository: a token already stored for the value is
 * reused, and otherwise a Generator chosen by format from the process-wide GeneratorProvider
 * creates one. The constructor registers any custom generators into that shared GeneratorProvider,
 * so they are visible to every user of it, not only to this provider. getValue is a plain reverse
 * lookup in the repository.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.GeneratorProvider;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTokenProvider extends AbstractTokenProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTokenProvider.class);

  /**
   * Creates a token provider with the provided generators.
   * @param name provider name
   * @param repository token repository
   * @param generators generators to be added
   */
  public DefaultTokenProvider(String name, TokenRepository repository, Map<String, Class<Generator>> generators) {
    super(name, repository);
    if (generators != null) {
      generators.forEach((k, v) -> {
        LOGGER.info("Initializing custom token generator '{}'", k);
        GeneratorProvider.getInstance().addGenerator(k, v);
      });
    }
  }

  @Override
  public String getToken(String stringToTokenize) {
    return getToken(stringToTokenize, null);
  }

  @Override
  public String getToken(String stringToTokenize, String format) {

    // A null or empty answer counts as no token, so the value goes on to generation.
    String existingToken = getTokenRepository().getTokenForValue(stringToTokenize);
    if (StringUtils.isNotEmpty(existingToken)) {
      return existingToken;
    }

    Generator generator = GeneratorProvider.getInstance().getGenerator(format);
    if (generator == null) {
      LOGGER.warn("No generator returned, will use the original value.");
      // Without a generator the value passes through untokenized and nothing is stored.
      return stringToTokenize;
    }
    String token = generator.generate(stringToTokenize, format);
    // The result is the repository's return value from storing the pair, not the local token
    // variable.
    return getTokenRepository().putTokenValuePair(token, stringToTokenize);
  }

  @Override
  public String getValue(String token) {
    return getTokenRepository().getValueForToken(token);
  }
}
