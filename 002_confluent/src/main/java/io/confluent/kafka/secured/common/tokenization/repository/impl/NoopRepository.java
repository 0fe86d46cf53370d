package io.confluent.kafka.secured.common.tokenization.repository.impl;

/**
 * No-operation repository to mark that secured topics should not have value
 * anonymized by token, because only value "as is" is available in its
 * tokenized value.
 *
 */
public class NoopRepository extends AbstractTokenRepository {

	public NoopRepository(String name) {
		super(name);
	}

	@Override
	protected String doPutTokenValuePair(String token, String value) {
		// Nothing is stored; the token is also the value, and value lookups always miss.
		return token;
	}

	@Override
	protected String doGetValueForToken(String token) {
		return token;
	}

	@Override
	protected String doGetTokenForValue(String value) {
		return null;
	}

}
