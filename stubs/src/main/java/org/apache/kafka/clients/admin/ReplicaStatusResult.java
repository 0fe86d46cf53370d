// Stands in for the broker fork's ReplicaStatusResult of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.List;
import java.util.Map;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.replica.ReplicaStatus;

public class ReplicaStatusResult {
    private final Map<TopicPartition, KafkaFuture<List<ReplicaStatus>>> result;

    public ReplicaStatusResult(Map<TopicPartition, KafkaFuture<List<ReplicaStatus>>> result) {
        this.result = result;
    }

    public Map<TopicPartition, KafkaFuture<List<ReplicaStatus>>> result() {
        return result;
    }
}
