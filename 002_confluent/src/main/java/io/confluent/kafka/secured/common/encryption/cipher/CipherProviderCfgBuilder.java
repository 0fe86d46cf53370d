/*
 * Collects a cipher provider's setting definitions through chained calls into one ConfigDef, with
 * keys relative to the provider's name. Each call adds definitions to the same instance, and build
 * hands back that instance itself. Because ConfigDef rejects a key defined twice, each with-call
 * can be made only once per builder.
 */
package io.confluent.kafka.secured.common.encryption.cipher;

import org.apache.kafka.common.config.ConfigDef;

/**
 * Builder that provides the {@link ConfigDef} of a cipher provider; keys are relative to the
 * provider's name.
 */
public class CipherProviderCfgBuilder {

    public static final String PROVIDER_NAME = "provider.name";
    public static final String PROVIDER_CLASS = "provider.class";
    public static final String DEFAULT_KEY = "provider.default.key";
    public static final String DEFAULT_KEY_PROPERTIES = "provider.default.key.properties";

    /**
     * Shared by every call; build returns this object, so definitions added after build still
     * change it.
     */
    private final ConfigDef configDef = new ConfigDef();

    public static CipherProviderCfgBuilder newBuilder() {
        return new CipherProviderCfgBuilder();
    }

    /**
     * The nested provider a wrapping provider delegates to: its name and its builder's class.
     */
    public CipherProviderCfgBuilder withProvider() {
        // No default is given, so AbstractConfig rejects properties lacking either key.
        configDef.define(PROVIDER_NAME, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "Name of the nested provider.")
                .define(PROVIDER_CLASS, ConfigDef.Type.STRING, ConfigDef.Importance.HIGH, "Builder class of the nested provider.");
        return this;
    }

    public CipherProviderCfgBuilder withOptionalDefaultKey() {
        // Null defaults make both keys optional; a missing one reads as null.
        configDef.define(DEFAULT_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, "Name of the default key.")
                .define(DEFAULT_KEY_PROPERTIES, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM,
                        "Properties of the default key, as comma separated name=value pairs.");
        return this;
    }

    /**
     * Lets a caller add its own keys, e.g. a provider's key list, to the same definition.
     */
    public CipherProviderCfgBuilder with(CustomDefine customDefine) {
        customDefine.define(configDef);
        return this;
    }

    public ConfigDef build() {
        return configDef;
    }

    public interface CustomDefine {
        void define(ConfigDef configDef);
    }
}
