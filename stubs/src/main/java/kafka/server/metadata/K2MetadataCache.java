// Stand-in for the broker's K2 metadata cache: the client context of a request and the broker id
// of a K2 node, and the replica set it reports for a partition.
package kafka.server.metadata;

import io.confluent.k2.kafka.K2Node;
import io.confluent.k2.kafka.affinity.ClientContext;

import java.util.Optional;

import org.apache.kafka.common.replica.ClientMetadata;
import org.apache.kafka.common.requests.RequestContext;

import scala.Option;

public final class K2MetadataCache {

    private K2MetadataCache() {
    }

    public static ClientContext extractClientContext(RequestContext requestContext, Option<ClientMetadata> clientMetadata) {
        Optional<String> rackId = clientMetadata.isDefined() && !clientMetadata.get().rackId().isEmpty()
            ? Optional.of(clientMetadata.get().rackId()) : Optional.empty();
        return new ClientContext(requestContext.clientId(), rackId);
    }

    public static int toBrokerId(K2Node node) {
        return node.brokerId();
    }

    /** The replicas of a partition, with the broker preferred to serve it. */
    public static final class ReplicaSetMetadata {
        private final int leaderId;

        public ReplicaSetMetadata(int leaderId) {
            this.leaderId = leaderId;
        }

        public int leaderId() {
            return leaderId;
        }
    }
}
