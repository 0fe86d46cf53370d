// Stand-in for the K2 client context: who is fetching and from which rack, for replica affinity.
package io.confluent.k2.kafka.affinity;

import java.util.Optional;

public class ClientContext {
    private final String clientId;
    private final Optional<String> rackId;

    public ClientContext(String clientId, Optional<String> rackId) {
        this.clientId = clientId;
        this.rackId = rackId;
    }

    public String clientId() {
        return clientId;
    }

    public Optional<String> rackId() {
        return rackId;
    }
}
