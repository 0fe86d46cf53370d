/*
 * Adds the group size setting to the common token provider settings and parses a provider's
 * options against them.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProviderCfg;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;

/**
 * Contains configurations for a Vault-less token provider.
 */
public class VaultLessTokenProviderCfg extends TokenProviderCfg {

  public static String GROUP_LENGTH = "repository.group.size";
  public static String GROUP_LENGTH_DOC = "Group size.";

  /**
   * Built once when the class loads and shared by all instances; a missing repository.group.size
   * parses as 3.
   */
  private static ConfigDef configDef = TokenProviderCfg
          .getConfigDef()
          .define(
                  GROUP_LENGTH,
                  ConfigDef.Type.INT,
                  3,
                  ConfigDef.Importance.MEDIUM,
                  GROUP_LENGTH_DOC);

  /**
   * The originals are first narrowed by ConfigurationUtils.withPrefix under the provider name
   * before parsing.
   */
  public VaultLessTokenProviderCfg(Map<?, ?> originals, String name) {
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  protected VaultLessTokenProviderCfg(Map<?, ?> originals) {
    super(configDef, originals);
  }
}
