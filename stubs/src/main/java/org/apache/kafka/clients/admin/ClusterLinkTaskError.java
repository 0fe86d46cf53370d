// Stands in for the broker fork's ClusterLinkTaskError: an error reported by one task of a cluster link or by a
// mirror state transition. An unknown code reads as UNKNOWN.
package org.apache.kafka.clients.admin;

import java.util.Objects;

public class ClusterLinkTaskError {

    public enum ClusterLinkTaskErrorCode {
        UNKNOWN, AUTHORIZATION_FAILED, TOPIC_NOT_FOUND, TIMEOUT;

        public static ClusterLinkTaskErrorCode fromShort(short code) {
            return code >= 0 && code < values().length ? values()[code] : UNKNOWN;
        }
    }

    private final ClusterLinkTaskErrorCode errorCode;
    private final String errorMessage;

    public ClusterLinkTaskError(ClusterLinkTaskErrorCode errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ClusterLinkTaskErrorCode errorCode() {
        return errorCode;
    }

    public String errorMessage() {
        return errorMessage;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClusterLinkTaskError && errorCode == ((ClusterLinkTaskError) o).errorCode
            && Objects.equals(errorMessage, ((ClusterLinkTaskError) o).errorMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorCode, errorMessage);
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
