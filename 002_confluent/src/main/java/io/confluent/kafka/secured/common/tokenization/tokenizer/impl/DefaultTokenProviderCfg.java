/*
 * Defines and parses the settings of a DefaultTokenProvider, whose keys depend on the values
 * themselves: the generator list must be read before the per-generator class and key settings can
 * be defined. getConfigDef therefore parses the originals twice, and the public constructor first
 * narrows them with ConfigurationUtils.withPrefix under the provider name.
 */
package io.confluent.kafka.secured.common.tokenization.tokenizer.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProviderCfg;

import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;

public class DefaultTokenProviderCfg extends TokenProviderCfg {

  public static final String GENERATORS = "repository.generators";

  public static final String GENERATORS_DOC = "List of generators";

  public static final String CLASS_KEY = "repository.%s.class";

  public static final String KEY_NAME_KEY = "repository.%s.key";

  private static ConfigDef getConfigDef(Map<?, ?> cfg) {
    ConfigDef cdf = new ConfigDef().define(
            GENERATORS,
            ConfigDef.Type.LIST,
            "",
            ConfigDef.Importance.HIGH,
            GENERATORS_DOC);

    // This first parse knows only the generator list and exists just to read it.
    DefaultTokenProviderCfg tokenProviderCfg = new DefaultTokenProviderCfg(cdf, cfg);
    List<String> generators = tokenProviderCfg.getList(GENERATORS);
    if (generators == null) {
      return cdf;
    }
    // The full definition starts again from the common token provider settings; a list of ssn,card
    // then adds repository.ssn.class, repository.ssn.key, repository.card.class and
    // repository.card.key.
    cdf = TokenProviderCfg.getConfigDef().define(
            GENERATORS,
            ConfigDef.Type.LIST,
            "",
            ConfigDef.Importance.HIGH,
            GENERATORS_DOC);

    // The lambda needs an effectively final reference because cdf was reassigned above.
    ConfigDef finalCdf = cdf;
    generators.forEach(generator -> {
      String classKey = String.format(CLASS_KEY, generator);
      String keyNameKey = String.format(KEY_NAME_KEY, generator);
      // Neither entry has a default, so each listed generator must supply both its class and key
      // or parsing fails.
      finalCdf.define(classKey,
              ConfigDef.Type.STRING,
              ConfigDef.Importance.HIGH,
              "TODO")
      .define(keyNameKey,
              ConfigDef.Type.STRING,
              ConfigDef.Importance.HIGH,
              "TODO");
    });

    return cdf;
  }

  protected DefaultTokenProviderCfg(ConfigDef definition, Map<?, ?> originals) {
    super(definition, originals);
  }

  public DefaultTokenProviderCfg(Map<?, ?> originals, String name) {
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  protected DefaultTokenProviderCfg(Map<?, ?> originals) {
    super(getConfigDef(originals), originals);
  }
}
