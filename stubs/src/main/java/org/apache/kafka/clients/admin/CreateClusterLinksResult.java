// Stands in for the broker fork's CreateClusterLinksResult of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import org.apache.kafka.common.KafkaFuture;

public class CreateClusterLinksResult {
    private final KafkaFuture<Void> all;

    public CreateClusterLinksResult(KafkaFuture<Void> all) {
        this.all = all;
    }

    public KafkaFuture<Void> all() {
        return all;
    }
}
