/*
 * Config for the hash repository whose only definition is the repository name. The public
 * constructor passes the map and the name through ConfigurationUtils.withPrefix before parsing.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepositoryCfgBuilder;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class HashRepositoryCfg extends AbstractConfig {
	
	/**
	 * Shared by all instances and built once at class load.
	 */
	private static final ConfigDef configDef = 
			TokenRepositoryCfgBuilder
				.newBuilder()
				.withRepository()
				.build();

	public HashRepositoryCfg(Map<?, ?> originals, String name) {
		this(ConfigurationUtils.withPrefix(originals, name));
	}

	protected HashRepositoryCfg(Map<?, ?> originals) {
		super(configDef, originals);
	}
	
}
