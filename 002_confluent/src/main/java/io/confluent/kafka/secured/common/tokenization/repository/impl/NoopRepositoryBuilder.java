/*
 * Builds NoopRepository instances named by the prefix. Like the in-memory builder it reads no
 * settings, returning a null configuration that the empty setup ignores.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Builder that creates {@link NoopRepository} instances.
 * 
 */
public class NoopRepositoryBuilder extends AbstractTokenRepositoryBuilder {

	@Override
	protected AbstractConfig getConfiguration(EncryptionProperties properties) {
		return null;
	}

	@Override
	protected void setup(AbstractConfig configuration) {
	}
	
	@Override
	protected TokenRepository getInstance() {
		// Any nested repository the parent builder resolved is not passed on.
		return new NoopRepository(getPrefix());
	}

	public static NoopRepositoryBuilder newBuilder() {
		return new NoopRepositoryBuilder();
	}

}
