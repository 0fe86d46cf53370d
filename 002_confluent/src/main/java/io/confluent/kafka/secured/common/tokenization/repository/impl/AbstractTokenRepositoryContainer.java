/*
 * Base for repositories that wrap another TokenRepository. The inherited transformer is applied
 * first, then each do-method forwards the transformed value to the nested repository's public
 * method. The nested repository then applies its own transformer on top, so transformations stack
 * from outer to inner.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

import java.util.Objects;

/**
 * Basic {@link TokenRepository} container that allows to wrap the repository and delegate operations to it.
 *
 */
public abstract class AbstractTokenRepositoryContainer extends AbstractTokenRepository {

	private TokenRepository repository;
	
	public TokenRepository getRepository() {
		return repository;
	}
	
	/**
	 * A nested repository is required; null fails here with NullPointerException instead of on
	 * first use.
	 */
	protected AbstractTokenRepositoryContainer(String repositoryName, TokenRepository nestedRepository) {
		super(repositoryName);
		Objects.requireNonNull(nestedRepository);
		repository = nestedRepository;
	}
	
	protected AbstractTokenRepositoryContainer(String repositoryName, TokenRepository nestedRepository, ValueTransformer valueTransformer) {
		super(repositoryName, valueTransformer);
		Objects.requireNonNull(nestedRepository);
		repository = nestedRepository;
	}

	/**
	 * Returns whatever token the nested repository reports as stored.
	 */
	@Override
	protected String doPutTokenValuePair(String token, String value) {
		return repository.putTokenValuePair(token, value);
	}

	@Override
	protected String doGetValueForToken(String token) {
		return repository.getValueForToken(token);
	}

	@Override
	protected String doGetTokenForValue(String value) {
		return repository.getTokenForValue(value);
	}

}
