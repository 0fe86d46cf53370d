package io.confluent.kafka.secured.common.tokenization.tokenizer;

import io.confluent.kafka.secured.common.tokenization.repository.TokenRepository;

/**
 * Replaces values by tokens and resolves tokens back to values.
 */
public interface TokenProvider {

    String getToken(String stringToTokenize);

    /**
     * The format chooses the token's shape, e.g. "[CreditCard:type=VISA]" or a regular expression.
     */
    String getToken(String stringToTokenize, String format);

    String getValue(String token);

    TokenRepository getTokenRepository();
}
