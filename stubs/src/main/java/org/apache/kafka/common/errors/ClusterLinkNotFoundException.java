// Stands in for the broker fork's ClusterLinkNotFoundException: no cluster link has the name asked for.
package org.apache.kafka.common.errors;

public class ClusterLinkNotFoundException extends ApiException {
    private static final long serialVersionUID = 1L;

    public ClusterLinkNotFoundException(String message) {
        super(message);
    }
}
