// Stands in for the broker fork's InvalidClusterLinkException: a cluster link that cannot be created as asked.
package org.apache.kafka.common.errors;

public class InvalidClusterLinkException extends ApiException {
    private static final long serialVersionUID = 1L;

    public InvalidClusterLinkException(String message) {
        super(message);
    }
}
