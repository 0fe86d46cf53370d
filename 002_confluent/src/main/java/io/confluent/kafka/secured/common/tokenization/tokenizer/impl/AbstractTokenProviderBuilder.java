package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;

import org.apache.kafka.common.config.AbstractConfig;

public abstract class AbstractTokenProviderBuilder extends AbstractBuilder<CipherProvider, CipherProviderRegistry> {

  private TokenRepository repository;

  public TokenRepository getRepository() {
    return repository;
  }

  @Override
  public TokenProvider build() {

    // The repository is built from config only when none was injected through withRepository;
    // the provider's own settings are read whenever there are properties.
    if (repository == null) {
      AbstractBuilder<CipherProvider, CipherProviderRegistry> tokenRepositoryBuilder =
              AbstractBuilder.getInstanceFromProperties(
              "%s.repository.name",
              "%s.repository.class",
              getPrefix(),
              getProperties(),
              getProviderRegistry());
      // A null builder leaves the repository null, which the provider constructor then rejects.
      if (tokenRepositoryBuilder != null) {
        this.repository = (TokenRepository)tokenRepositoryBuilder.build();
      }
    }
    if (getProperties() != null) {
      // Properties are scoped by the builder prefix, so each provider reads only its own keys.
      EncryptionProperties properties = new EncryptionProperties(getProperties(), getPrefix());

      AbstractConfig cfg = getConfiguration(properties);
      setup(cfg);
    }

    return getInstance();
  }

  /**
   * Extracts the provider configuration using the encryption properties.
   * @param properties properties
   * @return configuration
   */
  protected abstract AbstractConfig getConfiguration(EncryptionProperties properties);

  /**
   * Sets up this provider using the provided configuration.
   * @param config configuration
   */
  protected abstract void setup(AbstractConfig config);

  /**
   * Provides a shell {@link TokenProvider} instance that can be configured by extending classes.
   * @return token provider instance
   */
  protected abstract TokenProvider getInstance();

  public AbstractTokenProviderBuilder withRepository(TokenRepository repository) {

    this.repository = repository;
    return this;
  }
}
