package io.confluent.kafka.secured.common.tokenization.repository;

/**
 * Repository that can be used by token providers to store token to value
 * mappings.
 *
 */
public interface TokenRepository {

    /**
     * Puts provided token value pair.
     * 
     * @param token
     * @param value
     * @return Returns the stored token.
     * 
     */
    public String putTokenValuePair(String token, String value);

    /**
     * Returns value for provided token.
     * 
     * @param token
     *            for a requested the value
     * @return value found by token. Or null, if token does not exists in
     *         repository.
     */
    public String getValueForToken(String token);

    /**
     * Basic token repositories should ensure unique token values are stored - i.e. if the value already exists in the repository, it returns its associated
     * token. If the value is not found, this method returns null.
     * 
     * @param value
     * @return
     */
    public String getTokenForValue(String value);

}
