/*
 * Builds a DefaultTokenProvider whose custom generators come either from withGenerators or, when
 * properties are present, from the configured generator list. The base builder calls
 * getConfiguration and setup before getInstance, and getInstance names the provider after the
 * builder prefix.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;
import io.confluent.kafka.secured.common.tokenization.tokenizer.impl.generators.Generator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTokenProviderBuilder extends AbstractTokenProviderBuilder {

  private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTokenProviderBuilder.class);

  private Map<String, Class<Generator>> generators;

  public DefaultTokenProviderBuilder withGenerators(Map<String, Class<Generator>> generators) {
    this.generators = generators;
    return this;
  }

  @Override
  protected AbstractConfig getConfiguration(EncryptionProperties properties) {
    return new DefaultTokenProviderCfg(properties, getPrefix());
  }

  @Override
  protected void setup(AbstractConfig config) {

    // A fresh map is created on every setup, so generators passed through withGenerators are
    // replaced whenever configuration is read.
    generators = new HashMap<>();

    List<String> generatorsToRegister = config.getList(DefaultTokenProviderCfg.GENERATORS);

    if (generatorsToRegister != null) {
      generatorsToRegister.forEach(generator -> {
        // For a generator named ssn, the class comes from repository.ssn.class and the
        // registration key from repository.ssn.key.
        String className = config.getString(String.format(DefaultTokenProviderCfg.CLASS_KEY, generator));
        String key = config.getString(String.format(DefaultTokenProviderCfg.KEY_NAME_KEY, generator));

        try {
          Class<Generator> generatorClass = (Class<Generator>) Class.forName(className);
          generators.put(key, generatorClass);
        } catch (ClassNotFoundException e) {
          LOGGER.error("Error looking up class '{}'.", className, e);
          // A missing class aborts the whole build with an unchecked exception wrapping the lookup
          // failure.
          throw new RuntimeException(e);
        }
      });
    }
  }

  @Override
  protected TokenProvider getInstance() {
    return new DefaultTokenProvider(getPrefix(), getRepository(), generators);
  }
}
