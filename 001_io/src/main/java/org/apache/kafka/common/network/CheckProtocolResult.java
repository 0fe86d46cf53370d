package org.apache.kafka.common.network;

/**
 * The outcome of looking for the PROXY protocol signature at the start of a buffer.
 */
public enum CheckProtocolResult {
    NOT_ENOUGH_BYTES,
    FAILURE,
    SUCCESS
}
