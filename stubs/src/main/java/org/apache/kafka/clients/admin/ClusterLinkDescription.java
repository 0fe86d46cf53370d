// Stands in for the broker fork's ClusterLinkDescription: what the admin client reports about one cluster link.
// The state and mode enums are read from their wire codes (the enum's position); an unknown link state reads as
// UNKNOWN.
package org.apache.kafka.clients.admin;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.ClusterLinkError;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.Uuid;

public class ClusterLinkDescription {

    public enum LinkState {
        ACTIVE, PAUSED, UNAVAILABLE, UNKNOWN;

        public static LinkState fromShort(short code) {
            return code >= 0 && code < values().length ? values()[code] : UNKNOWN;
        }
    }

    public enum LinkMode {
        DESTINATION, SOURCE, BIDIRECTIONAL;

        public static LinkMode fromShort(short code) {
            return values()[code];
        }
    }

    public enum ConnectionMode {
        OUTBOUND, INBOUND;

        public static ConnectionMode fromShort(short code) {
            return values()[code];
        }
    }

    private final Builder b;

    private ClusterLinkDescription(Builder builder) {
        this.b = builder;
    }

    public String linkName() {
        return b.linkName;
    }

    public Uuid linkId() {
        return b.linkId;
    }

    public String remoteClusterId() {
        return b.remoteClusterId;
    }

    public Collection<String> topics() {
        return b.topics;
    }

    public LinkState linkState() {
        return b.linkState;
    }

    public LinkMode linkMode() {
        return b.linkMode;
    }

    public ClusterLinkError clusterLinkError() {
        return b.clusterLinkError;
    }

    public String linkErrorMessage() {
        return b.linkErrorMessage;
    }

    public List<ClusterLinkTaskDescription> taskDescriptions() {
        return b.taskDescriptions;
    }

    public Map<String, Integer> partitionStateCategoryCounts() {
        return b.partitionStateCategoryCounts;
    }

    private List<Object> fields() {
        return Arrays.asList(b.linkName, b.linkId, b.remoteClusterId, b.localClusterId, b.topics, b.linkState,
            b.linkMode, b.connectionMode, b.clusterLinkError, b.linkErrorMessage, b.linkCoordinator, b.remoteLinkState,
            b.remoteLinkError, b.remoteLinkErrorMessage, b.remoteLinkStateTimeMs, b.taskDescriptions,
            b.partitionStateCategoryCounts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClusterLinkDescription && fields().equals(((ClusterLinkDescription) o).fields());
    }

    @Override
    public int hashCode() {
        return fields().hashCode();
    }

    @Override
    public String toString() {
        return "ClusterLinkDescription" + fields();
    }

    public static class Builder {
        private String linkName;
        private Uuid linkId;
        private String remoteClusterId;
        private String localClusterId;
        private Collection<String> topics;
        private LinkState linkState;
        private LinkMode linkMode;
        private ConnectionMode connectionMode;
        private ClusterLinkError clusterLinkError;
        private String linkErrorMessage;
        private Node linkCoordinator;
        private LinkState remoteLinkState;
        private ClusterLinkError remoteLinkError;
        private String remoteLinkErrorMessage;
        private long remoteLinkStateTimeMs;
        private List<ClusterLinkTaskDescription> taskDescriptions;
        private Map<String, Integer> partitionStateCategoryCounts;

        public Builder setLinkName(String linkName) {
            this.linkName = linkName;
            return this;
        }

        public Builder setLinkId(Uuid linkId) {
            this.linkId = linkId;
            return this;
        }

        public Builder setRemoteClusterId(String remoteClusterId) {
            this.remoteClusterId = remoteClusterId;
            return this;
        }

        public Builder setLocalClusterId(String localClusterId) {
            this.localClusterId = localClusterId;
            return this;
        }

        public Builder setTopics(Collection<String> topics) {
            this.topics = topics;
            return this;
        }

        public Builder setLinkState(LinkState linkState) {
            this.linkState = linkState;
            return this;
        }

        public Builder setLinkMode(LinkMode linkMode) {
            this.linkMode = linkMode;
            return this;
        }

        public Builder setConnectionMode(ConnectionMode connectionMode) {
            this.connectionMode = connectionMode;
            return this;
        }

        public Builder setClusterLinkError(ClusterLinkError clusterLinkError) {
            this.clusterLinkError = clusterLinkError;
            return this;
        }

        public Builder setLinkErrorMessage(String linkErrorMessage) {
            this.linkErrorMessage = linkErrorMessage;
            return this;
        }

        public Builder setLinkCoordinator(Node linkCoordinator) {
            this.linkCoordinator = linkCoordinator;
            return this;
        }

        public Builder setRemoteLinkState(LinkState remoteLinkState) {
            this.remoteLinkState = remoteLinkState;
            return this;
        }

        public Builder setRemoteLinkError(ClusterLinkError remoteLinkError) {
            this.remoteLinkError = remoteLinkError;
            return this;
        }

        public Builder setRemoteLinkErrorMessage(String remoteLinkErrorMessage) {
            this.remoteLinkErrorMessage = remoteLinkErrorMessage;
            return this;
        }

        public Builder setRemoteLinkStateTimeMs(long remoteLinkStateTimeMs) {
            this.remoteLinkStateTimeMs = remoteLinkStateTimeMs;
            return this;
        }

        public Builder setTaskDescriptions(List<ClusterLinkTaskDescription> taskDescriptions) {
            this.taskDescriptions = taskDescriptions;
            return this;
        }

        public Builder setPartitionStateCategoryCounts(Map<String, Integer> partitionStateCategoryCounts) {
            this.partitionStateCategoryCounts = partitionStateCategoryCounts;
            return this;
        }

        /** The description keeps this builder's values; a builder builds one description. */
        public ClusterLinkDescription build() {
            return new ClusterLinkDescription(this);
        }
    }
}
