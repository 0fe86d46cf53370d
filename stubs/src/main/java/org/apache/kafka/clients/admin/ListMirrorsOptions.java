// Stands in for the broker fork's ListMirrorsOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.Optional;

public class ListMirrorsOptions extends AbstractOptions<ListMirrorsOptions> {
    private boolean includeStopped;
    private Optional<String> linkName = Optional.empty();
    private boolean listRemoteMirrors;

    public ListMirrorsOptions includeStopped(boolean includeStopped) {
        this.includeStopped = includeStopped;
        return this;
    }

    public boolean includeStopped() {
        return includeStopped;
    }

    public ListMirrorsOptions linkName(Optional<String> linkName) {
        this.linkName = linkName;
        return this;
    }

    public Optional<String> linkName() {
        return linkName;
    }

    public ListMirrorsOptions listRemoteMirrors(boolean listRemoteMirrors) {
        this.listRemoteMirrors = listRemoteMirrors;
        return this;
    }

    public boolean listRemoteMirrors() {
        return listRemoteMirrors;
    }
}
