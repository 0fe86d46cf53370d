// Stands in for the broker fork's DescribeMirrorsResult of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.Map;
import org.apache.kafka.common.KafkaFuture;

public class DescribeMirrorsResult {
    private final Map<String, KafkaFuture<MirrorTopicDescription>> result;

    public DescribeMirrorsResult(Map<String, KafkaFuture<MirrorTopicDescription>> result) {
        this.result = result;
    }

    public Map<String, KafkaFuture<MirrorTopicDescription>> result() {
        return result;
    }
}
