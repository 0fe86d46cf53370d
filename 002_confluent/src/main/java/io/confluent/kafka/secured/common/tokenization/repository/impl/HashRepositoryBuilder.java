/*
 * Builds HashRepository instances through the AbstractTokenRepositoryBuilder template. Hashing has
 * no settings of its own, so HashRepositoryCfg is parsed and setup ignores it. The nested
 * repository comes from properties.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Builder that creates {@link HashRepository} instances.
 * 
 */
public class HashRepositoryBuilder extends AbstractTokenRepositoryBuilder {

	@Override
	protected AbstractConfig getConfiguration(EncryptionProperties properties) {
		return new HashRepositoryCfg(properties, getPrefix());
	}

	@Override
	protected void setup(AbstractConfig configuration) {
		// Nothing to do here
	}

	@Override
	protected TokenRepository getInstance() {
		// The prefix doubles as the repository name; a missing nested repository makes the
		// container constructor throw NullPointerException.
		return new HashRepository(getPrefix(), getNestedTokenRepository());
	}

	public static HashRepositoryBuilder newBuilder() {
		return new HashRepositoryBuilder();
	}

}
