// Stands in for the broker fork's ClusterLinkError: the error state of a cluster link, by its wire code. A code
// this stand-in does not know reads as UNKNOWN_ERROR.
package org.apache.kafka.common;

public enum ClusterLinkError {
    NO_ERROR,
    UNKNOWN_ERROR,
    AUTHENTICATION_ERROR,
    TIMEOUT_ERROR;

    public static ClusterLinkError fromShort(short code) {
        return code >= 0 && code < values().length ? values()[code] : UNKNOWN_ERROR;
    }
}
