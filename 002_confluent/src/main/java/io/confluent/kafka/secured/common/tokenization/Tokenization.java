/*
 * Wraps a required TokenProvider and guards each call before passing it on. Empty input to
 * tokenizing is logged and returned as is. An empty format or an empty token is rejected with
 * IllegalArgumentException. Everything else goes to the provider unchanged.
 */
package io.confluent.kafka.secured.common.tokenization;

import io.confluent.kafka.secured.common.tokenization.tokenizer.TokenProvider;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * {@link Tokenization} utilizes configured token provider to tokenize values and resolve tokens back to values.
 * 
 */
public class Tokenization {

    private static final Logger LOGGER = LoggerFactory.getLogger(Tokenization.class);

    private TokenProvider tokenProvider;

    public TokenProvider getTokenProvider() {
        return this.tokenProvider;
    }

    /**
     * Fails fast with NullPointerException, so later calls never reach a null provider.
     */
    public Tokenization(TokenProvider tokenProvider) {
        Objects.requireNonNull(tokenProvider);
        this.tokenProvider = tokenProvider;
    }

    /**
     * A null or empty input comes back unchanged, null staying null and "" staying "", with only a
     * warning, so the provider never sees it.
     */
    public String getToken(String stringToTokenize) {
        if (StringUtils.isEmpty(stringToTokenize)) {
            LOGGER.warn("Nothing to tokenize");
            return stringToTokenize;
        }
        return tokenProvider.getToken(stringToTokenize);
    }

    /**
     * The empty-input check runs before the format check, so getFormattedToken("", null) returns
     * "" rather than throwing.
     */
    public String getFormattedToken(String stringToTokenize, String format) throws IllegalArgumentException {
        if (StringUtils.isEmpty(stringToTokenize)) {
            LOGGER.warn("Nothing to tokenize");
            return stringToTokenize;
        }
        if (StringUtils.isEmpty(format)) {
            throw new IllegalArgumentException("Format should not be empty or null.");
        }
        return tokenProvider.getToken(stringToTokenize, format);
    }

    /**
     * Unlike tokenizing, an empty token is an error here, not a pass-through.
     */
    public String getValue(String token) {
        if (StringUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Token should not be empty or null.");
        }
        return tokenProvider.getValue(token);
    }

}
