/*
 * Template for token repositories: each public operation routes the value through a
 * ValueTransformer, then calls the subclass's do-method, so subclasses store and search only
 * transformed values. Put and reverse lookup apply fromValue before storing or searching.
 * getValueForToken applies toValue to whatever the subclass returns.
 */
package io.confluent.kafka.secured.common.tokenization.repository.impl;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

/**
 * Basic {@link TokenRepository} that provides value transformations.
 *
 */
public abstract class AbstractTokenRepository implements TokenRepository {

    private final String name;

    public String getName() {
        return this.name;
    }

    private final ValueTransformer valueTransformer;
    
    /**
     * Identity transformer used when none is given, so values are stored exactly as they arrive.
     */
    private static class NullValueTransformer implements ValueTransformer {
        @Override
        public String fromValue(String value) {
            return value;
        }

        @Override
        public String toValue(String transformedValue) {
            return transformedValue;
        }
    }
    
    protected AbstractTokenRepository(String name) {
        this(name, new NullValueTransformer());
    }

    protected AbstractTokenRepository(String name, ValueTransformer valueTransformer) {
        this.name = name;
        this.valueTransformer = valueTransformer;
    }

    @Override
    public String putTokenValuePair(String token, String value) {
        return doPutTokenValuePair(token, valueTransformer.fromValue(value));
    }

    @Override
    public String getValueForToken(String token) {
        // toValue receives whatever the subclass returns, including null for an unknown token; the
        // identity transformer hands that null straight back.
        return valueTransformer.toValue(doGetValueForToken(token));
    }

    @Override
    public String getTokenForValue(String value) {
        // Lookup by value must transform the same way as put, otherwise a stored pair would never
        // be matched.
        return doGetTokenForValue(valueTransformer.fromValue(value));
    }

    protected abstract String doPutTokenValuePair(String token, String value);

    protected abstract String doGetValueForToken(String token);

    protected abstract String doGetTokenForValue(String value);
}
