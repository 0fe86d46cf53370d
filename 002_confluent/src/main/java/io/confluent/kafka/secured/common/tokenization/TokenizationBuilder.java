package io.confluent.kafka.secured.common.tokenization;

import io.confluent.kafka.secured.common.configuration.AbstractBuilder;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProvider;
import io.confluent.kafka.secured.common.encryption.cipher.CipherProviderRegistry;
import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;

import org.apache.commons.lang3.StringUtils;

/**
 * Builder that helps you with initialization of tokenization component.
 * 
 */
public class TokenizationBuilder
		extends
		AbstractBuilder<CipherProvider, CipherProviderRegistry> {

	private TokenProvider tokenProvider;

	private Encryption encryption;

	private TokenizationBuilder() {
		// hidden default constructor
	}

	public static TokenizationBuilder newBuilder() {
		return new TokenizationBuilder();
	}

	public TokenizationBuilder withEncryption(Encryption encryption) {
		this.encryption = encryption;
		return this;
	}

	public TokenizationBuilder withTokenProvider(TokenProvider tokenProvider) {
		this.tokenProvider = tokenProvider;
		return this;
	}

	/**
	 * Builder that creates a tokenization component.
	 * 
	 * @return tokenization that is created with submitted builder options.
	 */
	@Override
	public Tokenization build() {

		// A provider set through withTokenProvider bypasses property lookup entirely.
		if (tokenProvider == null) {

			// If prefix was not set, set it as default one.
			String prefix = getPrefix();
			if (StringUtils.isEmpty(prefix))
				prefix = "tokenization";

			// Builds provider with help of AbstractBuilder that will get properties from properties object given for keys.
			AbstractBuilder<CipherProvider, CipherProviderRegistry> tokenProviderBuilder = 
					getInstanceFromProperties(
							TokenizationCfgKeys.PROVIDER_CFG_KEY,
							TokenizationCfgKeys.PROVIDER_CLASS, 
							prefix, 
							getProperties(),
							encryption != null ? encryption.getRegisteredProviders() : new CipherProviderRegistry(
									getProperties()));

			// Null, not an exception, when the properties name no provider; callers must check the
			// result.
			if (tokenProviderBuilder == null) {
				return null;
			}

			// Built instance must be a TokenProvider; any other type fails here with a
			// ClassCastException.
			tokenProvider = (TokenProvider) tokenProviderBuilder.build();
		}

		return new Tokenization(tokenProvider);
	}

}
