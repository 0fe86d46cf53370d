/*
 * Kafka AbstractConfig for the cached repository. Its definition combines the repository name key
 * with expiry and max size. The public constructor first passes the original map and the name
 * through ConfigurationUtils.withPrefix, then parses the result against that definition.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepositoryCfgBuilder;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class CachedRepositoryCfg extends AbstractConfig {

	public static String EXPIRY = TokenRepositoryCfgBuilder.ROOT + "expiry";
	public static String EXPIRY_DOC = "Cache expiry in seconds.";
	public static String MAXSIZE = TokenRepositoryCfgBuilder.ROOT + "max.size";
	public static String MAXSIZE_DOC = "Cache max size";

	/**
	 * A new ConfigDef is built on each call, so every config instance gets its own definitions.
	 */
	public static ConfigDef getConfig() {
		return
				TokenRepositoryCfgBuilder.newBuilder()
				.withRepository()
				.with(
						configDef -> 
						configDef
							.define(EXPIRY, ConfigDef.Type.INT, 3600, ConfigDef.Importance.MEDIUM, EXPIRY_DOC)
							.define(MAXSIZE, ConfigDef.Type.INT, 1000, ConfigDef.Importance.MEDIUM, MAXSIZE_DOC)
						)
				.build();
	}

	public CachedRepositoryCfg(Map<?, ?> originals, String name) {
		this(ConfigurationUtils.withPrefix(originals, name));
	}

	protected CachedRepositoryCfg(Map<?, ?> originals) {
		// The true flag makes AbstractConfig log the parsed values.
		super(getConfig(), originals, true);
	}
}
