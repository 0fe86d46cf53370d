package com.linkedin.kafka.cruisecontrol.analyzer;

import org.apache.kafka.common.TopicPartition;

/**
 * An action on one replica: moving it, or its partition's leadership, from one broker to another.
 */
public record ReplicaBalancingAction(TopicPartition topicPartition, int sourceBrokerId, int destinationBrokerId,
                                     ActionType balancingAction) {

  public String topic() {
    return topicPartition.topic();
  }
}
