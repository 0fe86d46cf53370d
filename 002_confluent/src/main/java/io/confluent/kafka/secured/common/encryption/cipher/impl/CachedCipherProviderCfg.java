/*
 * Configuration for the cached provider: the common provider keys, an optional default key, and
 * two integer settings, cache expiry in seconds defaulting to 3600 and maximum entries defaulting
 * to 1000.
 */
package io.confluent.kafka.secured.common.encryption.cipher.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderCfgBuilder;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class CachedCipherProviderCfg extends AbstractConfig {

    public static String EXPIRY = "provider.expiry";
    public static String EXPIRY_DOC = "Cache expiry in seconds.";

    public static String MAXSIZE = "provider.max.size";
    public static String MAXSIZE_DOC = "Cache max size";

    protected static ConfigDef getConfigDef() {
        return CipherProviderCfgBuilder
                .newBuilder()
                .withProvider()
                .withOptionalDefaultKey()
                .with( cfg -> cfg
                    .define(EXPIRY, ConfigDef.Type.INT,3600, ConfigDef.Importance.MEDIUM, EXPIRY_DOC)
                    .define(MAXSIZE, ConfigDef.Type.INT,1000, ConfigDef.Importance.MEDIUM, MAXSIZE_DOC)
                )
                .build();
    }


    public CachedCipherProviderCfg(Map<?, ?> originals, String name) {
        // The originals are passed through ConfigurationUtils.withPrefix with the provider name
        // before being parsed.
        this( ConfigurationUtils.withPrefix( originals, name));
    }

    protected CachedCipherProviderCfg(Map<?, ?> originals) {
        // The true flag makes AbstractConfig log the parsed values.
        super( getConfigDef(), originals, true );
    }
}
