package io.confluent.kafka.secured.common.tokenization;

/**
 * Contains property keys that are used whenever we are checking properties for tokenization.
 *
 */
public interface TokenizationCfgKeys {

	public static final String ROOT = "repository.";
	public static final String PROVIDER_ROOT = "provider.";
	/**
	 * The %s placeholder is filled with the prefix, e.g. "tokenization" gives
	 * "tokenization.repository.name".
	 */
	public static final String REPO_CFG_KEY = "%s."+ROOT + "name";
	public static final String REPO_CLASS = "%s."+ROOT + "class";
	public static final String PROVIDER_CFG_KEY = "%s."+PROVIDER_ROOT + "name";
	public static final String PROVIDER_CLASS = "%s."+PROVIDER_ROOT + "class";
	
}
