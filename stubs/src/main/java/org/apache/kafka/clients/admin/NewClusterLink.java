// Stands in for the broker fork's NewClusterLink: a cluster link to create, with its remote cluster id (null when
// the link is to find it), configs and an optional link id (null: the cluster picks one).
package org.apache.kafka.clients.admin;

import java.util.Map;
import org.apache.kafka.common.Uuid;

public class NewClusterLink {
    private final String linkName;
    private final String clusterId;
    private final Map<String, String> configs;
    private final Uuid linkId;

    public NewClusterLink(String linkName, String clusterId, Map<String, String> configs, Uuid linkId) {
        this.linkName = linkName;
        this.clusterId = clusterId;
        this.configs = configs;
        this.linkId = linkId;
    }

    public String linkName() {
        return linkName;
    }

    public String clusterId() {
        return clusterId;
    }

    public Map<String, String> configs() {
        return configs;
    }

    public Uuid linkId() {
        return linkId;
    }
}
