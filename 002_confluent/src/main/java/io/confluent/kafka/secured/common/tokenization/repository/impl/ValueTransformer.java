package io.confluent.kafka.secured.common.tokenization.repository.impl;

/**
 * Changes values on their way into a repository and back.
 */
public interface ValueTransformer {

    String fromValue(String value);

    String toValue(String transformedValue);
}
