package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All token providers should extend this one.
 */
public abstract class AbstractTokenProvider implements TokenProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractTokenProvider.class);

  private TokenRepository repository;

  private String name;

  public String getName() {
    return name;
  }

  @Override
  public TokenRepository getTokenRepository() {
    return repository;
  }

  /**
   * Initializes this provider.
   * @param name name of this provider
   * @param repository repository for this provider to store Token/Value pairs.
   */
  protected AbstractTokenProvider(String name, TokenRepository repository) {

    // Both arguments are required; a null name or repository fails here with a
    // NullPointerException rather than later on first use.
    Objects.requireNonNull(name);
    Objects.requireNonNull(repository);

    this.name = name;
    this.repository = repository;
  }
}
