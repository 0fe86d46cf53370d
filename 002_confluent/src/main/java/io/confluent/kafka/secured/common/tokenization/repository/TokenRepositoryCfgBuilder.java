package io.confluent.kafka.secured.common.tokenization.repository;

import org.apache.kafka.common.config.ConfigDef;

/**
 * Builder that provides {@link ConfigDef} for {@link TokenRepository}
 *
 */
public class TokenRepositoryCfgBuilder {

	/**
	 * Keys here are unprefixed; the Cfg classes strip the repository prefix before matching them.
	 */
	public static final String ROOT = "repository.";

	public static final String REPO_NAME = ROOT + "name";
	public static final String REPO_NAME_DOC = "Name of the respository.";

	private final ConfigDef configDef = new ConfigDef();

	public static TokenRepositoryCfgBuilder newBuilder() {
		return new TokenRepositoryCfgBuilder();
	}

	public TokenRepositoryCfgBuilder withRepository() {
		// Null default makes the name optional, so a repository configured without it still
		// validates.
		configDef.define(REPO_NAME, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH,
				REPO_NAME_DOC);
		return this;
	}

	/**
	 * Allows to add custom token repository configuration by providing a {@link CustomDefine} function.
	 * 
	 * @param customDefine
	 * @return
	 */
	public TokenRepositoryCfgBuilder with(CustomDefine customDefine) {
		// Mutates this builder's ConfigDef; defining a key already present makes ConfigDef throw.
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
