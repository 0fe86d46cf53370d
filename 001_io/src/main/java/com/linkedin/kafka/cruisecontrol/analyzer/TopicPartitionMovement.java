package com.linkedin.kafka.cruisecontrol.analyzer;

import org.apache.kafka.common.TopicPartition;

/**
 * A kind of movement of a partition, as tracked to find movements that go back and forth between runs.
 */
public record TopicPartitionMovement(TopicPartition topicPartition, ActionType actionType) {
}
