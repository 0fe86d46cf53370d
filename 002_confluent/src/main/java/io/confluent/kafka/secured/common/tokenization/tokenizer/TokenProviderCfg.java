package io.confluent.kafka.secured.common.tokenization.tokenizer;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepositoryCfgBuilder;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Configuration common to token providers: the name of their repository.
 */
public class TokenProviderCfg extends AbstractConfig {

    /**
     * A new definition on every call, so callers may add their own keys to it.
     */
    public static ConfigDef getConfigDef() {
        return TokenRepositoryCfgBuilder.newBuilder().withRepository().build();
    }

    public TokenProviderCfg(ConfigDef definition, Map<?, ?> originals) {
        super(definition, originals);
    }
}
