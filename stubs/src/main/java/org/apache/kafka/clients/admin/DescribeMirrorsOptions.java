// Stands in for the broker fork's DescribeMirrorsOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.Collection;

public class DescribeMirrorsOptions extends AbstractOptions<DescribeMirrorsOptions> {
    private boolean describeRemoteMirrors;
    private Collection<String> linkNames; // null: every link
    private boolean includeStateTransitionErrors;

    public DescribeMirrorsOptions describeRemoteMirrors(boolean describeRemoteMirrors) {
        this.describeRemoteMirrors = describeRemoteMirrors;
        return this;
    }

    public boolean describeRemoteMirrors() {
        return describeRemoteMirrors;
    }

    public DescribeMirrorsOptions linkNames(Collection<String> linkNames) {
        this.linkNames = linkNames;
        return this;
    }

    public Collection<String> linkNames() {
        return linkNames;
    }

    public DescribeMirrorsOptions includeStateTransitionErrors(boolean includeStateTransitionErrors) {
        this.includeStateTransitionErrors = includeStateTransitionErrors;
        return this;
    }

    public boolean includeStateTransitionErrors() {
        return includeStateTransitionErrors;
    }
}
