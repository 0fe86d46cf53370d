package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

/**
 * Repository that hashes values and delegates operations to a nested
 * repository.
 *
 */
public class HashRepository extends AbstractTokenRepositoryContainer {

	private static class HashTransformer implements ValueTransformer {
		@Override
		public String fromValue(String value) {
			// Value is replaced by its hash code, so different values that collide share one token
			// and toValue cannot recover the value.
			return Integer.toString(value.hashCode());
		}

		@Override
		public String toValue(String transformedValue) {
			// Nothing to do here. We do not know the original value
			return transformedValue;
		}
	}

	public HashRepository(String repositoryName, TokenRepository nestedRepository) {
		super(repositoryName, nestedRepository, new HashTransformer());
	}

}
