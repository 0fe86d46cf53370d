package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;
import io.confluent.kafka.secured.common.tokenization.TokenizationCfgKeys;
import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * Basic {@link AbstractTokenRepositoryBuilder} builder that should be inherited by all repository builders that allow nested repositories.
 * 
 */
public abstract class AbstractTokenRepositoryBuilder
		extends
		AbstractBuilder<CipherProvider, CipherProviderRegistry> {

	private TokenRepository nestedTokenRepository;

	public TokenRepository getNestedTokenRepository() {
		return nestedTokenRepository;
	}

	@Override
	public TokenRepository build() {

		// Initializes nested repository and casts it to token repository. Nested repository can be null.
		if (getProperties() != null) {
			// If properties are present.
			AbstractBuilder<CipherProvider, CipherProviderRegistry> builder = getInstanceFromProperties(
					TokenizationCfgKeys.REPO_CFG_KEY,
					TokenizationCfgKeys.REPO_CLASS, 
					getPrefix(), 
					getProperties(),
					getProviderRegistry());
			
			// A missing nested repository entry is allowed; containers that require one fail later
			// in their constructor.
			if (builder != null) {
				nestedTokenRepository = (TokenRepository) builder.build();
			}
			EncryptionProperties properties = new EncryptionProperties(getProperties(), getPrefix());
			// Runs after the nested repository is built, so getInstance sees both the nested
			// repository and the configured values.
			setup(getConfiguration(properties));
		}
		// Leave it to implementation to create its token repository.
		return getInstance();
	}
	
	protected abstract AbstractConfig getConfiguration (EncryptionProperties properties);
	protected abstract void setup(AbstractConfig configuration);
	protected abstract TokenRepository getInstance();

}
