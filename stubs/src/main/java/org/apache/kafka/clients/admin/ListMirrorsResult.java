// Stands in for the broker fork's ListMirrorsResult of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.Collection;
import org.apache.kafka.common.KafkaFuture;

public class ListMirrorsResult {
    private final KafkaFuture<Collection<String>> result;

    public ListMirrorsResult(KafkaFuture<Collection<String>> result) {
        this.result = result;
    }

    public KafkaFuture<Collection<String>> result() {
        return result;
    }
}
