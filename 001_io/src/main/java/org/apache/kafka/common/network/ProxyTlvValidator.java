package org.apache.kafka.common.network;

/**
 * Checks the raw value of a received TLV (its subtype byte first); throws when it is not valid.
 */
@FunctionalInterface
public interface ProxyTlvValidator {
    void validate(byte[] rawValue);
}
