// Stands in for the broker fork's DeleteClusterLinksResult of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import org.apache.kafka.common.KafkaFuture;

public class DeleteClusterLinksResult {
    private final KafkaFuture<Void> all;

    public DeleteClusterLinksResult(KafkaFuture<Void> all) {
        this.all = all;
    }

    public KafkaFuture<Void> all() {
        return all;
    }
}
