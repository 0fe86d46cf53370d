package io.confluent.kafka.secured.common.secretprovider;

import org.apache.kafka.common.config.ConfigDef;

/**
 * Builder that provides {@link ConfigDef} for {@link SecretsProvider}
 *
 */
public class SecretsProviderCfgBuilder {

	/**
	 * One shared definition; every with* call adds to it, so calling withPolling twice makes
	 * ConfigDef reject the duplicate "poll" key.
	 */
	private final ConfigDef configDef = new ConfigDef();

	public ConfigDef getConfigDef() {
		return configDef;
	}

	protected SecretsProviderCfgBuilder() {
		// hidden default constructor
	}

	public static SecretsProviderCfgBuilder newBuilder() {
		return new SecretsProviderCfgBuilder();
	}

	/**
	 * Adds support for polling interval configuration on provider level.
	 * @return
	 */
	public SecretsProviderCfgBuilder withPolling() {
		// Integer "poll" key, defaulting to 60 when the properties leave it out.
		configDef.define("poll", ConfigDef.Type.INT, 60, ConfigDef.Importance.HIGH, "TODO");
		return this;
	}

	/**
	 * Allows to add custom configuration by providing a {@link CustomDefine} function.
	 * @param customDefine
	 * @return
	 */
	public SecretsProviderCfgBuilder with(CustomDefine customDefine) {
		// The caller's function receives this builder's own ConfigDef and adds keys to it in
		// place.
		customDefine.define(getConfigDef());
		return this;
	}

	/**
	 * Returns built {@link ConfigDef}.
	 * @return
	 */
	public ConfigDef build() {
		return configDef;
	}

	/**
	 * Lets providers add their own keys without subclassing the builder.
	 */
	public interface CustomDefine {
		void define(ConfigDef configDef);
	}

}
