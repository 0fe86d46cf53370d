/*
 * Keeps tokens and values in two hash maps, one per direction, with the put and lookup steps
 * locked on the instance. A token stays bound to one value. Several tokens may share a value, and
 * the reverse map keeps the first token seen for it.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic repository that is backed by a pair of hash maps.
 *
 */
public class InMemoryRepository extends AbstractTokenRepository {

	private final Map<String, String> token2value = new HashMap<String, String>();

	public Map<String, String> getToken2value() {
		return token2value;
	}

	/**
	 * Merges the given map into both directions; unlike put, it overwrites existing entries, so
	 * the last token seen for a value wins.
	 */
	public void setToken2value(Map<String, String> token2value) {
		token2value.forEach((k, v) -> {
			value2token.put(v, k);
			this.token2value.put(k, v);
		});
	}
	
	public InMemoryRepository(String name) {
		super(name);
	}

	private final Map<String, String> value2token = new HashMap<String, String>();

	@Override
	protected String doPutTokenValuePair(String token, String value) {
		synchronized (this) {
			// Re-putting an identical pair returns the token. A token already bound to another
			// value is rejected, for example put(t,"a") then put(t,"b") throws.
			String oldValue = token2value.get(token);
			if (oldValue != null) {
				if (oldValue.equals(value)) {
					return token;
				}
				
				throw new IllegalArgumentException("Token already has a mapping to different value");
			}
			
			token2value.put(token, value);
			if (!value2token.containsKey(value)) {
				value2token.put(value, token); // do not overwrite value to token mapping, when there is a same values different token
			}
			
			return token;
		}
	}

	@Override
	protected String doGetValueForToken(String token) {
		synchronized (this) {
			return token2value.get(token);
		}
	}

	@Override
	protected String doGetTokenForValue(String value) {
		synchronized (this) {
			return value2token.get(value);
		}
	}

}
