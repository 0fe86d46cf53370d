/*
 * Builds a VaultLessTokenProvider named after the builder prefix, with a group length from
 * withGroupLength or, when properties are present, from configuration.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;

import org.apache.kafka.common.config.AbstractConfig;

public class VaultLessTokenProviderBuilder extends AbstractTokenProviderBuilder {

  /**
   * Stays 0 if neither withGroupLength nor configuration sets it.
   */
  private int groupLength;

  public VaultLessTokenProviderBuilder withGroupLength(int groupLength) {
    this.groupLength = groupLength;
    return this;
  }

  @Override
  protected AbstractConfig getConfiguration(EncryptionProperties properties) {
    return new VaultLessTokenProviderCfg(properties, getPrefix());
  }

  @Override
  protected void setup(AbstractConfig configuration) {
    // This overwrites any withGroupLength value; an unset key yields the default of 3.
    this.groupLength = configuration.getInt(VaultLessTokenProviderCfg.GROUP_LENGTH);
  }

  @Override
  protected TokenProvider getInstance() {
    return new VaultLessTokenProvider(
            getPrefix(),
            getRepository(),
            this.groupLength);
  }
}
