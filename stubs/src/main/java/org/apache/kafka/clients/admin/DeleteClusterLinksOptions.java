// Stands in for the broker fork's DeleteClusterLinksOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

public class DeleteClusterLinksOptions extends AbstractOptions<DeleteClusterLinksOptions> {
    private boolean force;
    private boolean validateOnly;

    public DeleteClusterLinksOptions force(boolean force) {
        this.force = force;
        return this;
    }

    public boolean force() {
        return force;
    }

    public DeleteClusterLinksOptions validateOnly(boolean validateOnly) {
        this.validateOnly = validateOnly;
        return this;
    }

    public boolean validateOnly() {
        return validateOnly;
    }
}
