/*
 * Lists the three outcomes a validation can reach.
 */
package io.confluent.kafka.schemaregistry.validator.core;

public enum ValidationDecision {
    ACCEPT,
    REJECT,
    RETRY
}
