package com.linkedin.kafka.cruisecontrol.analyzer;

import org.apache.kafka.common.TopicPartition;

/**
 * An action on a whole partition, such as swapping it with a partition on another broker.
 */
public record PartitionBalancingAction(TopicPartition topicPartition, ActionType balancingAction) {
}
