package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.LastProducedTime;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** When a record was last produced to a topic: the largest record timestamp over its partitions. */
public interface LastProducedTimeManager {

  CompletableFuture<LastProducedTime> getLastProducedTime(String clusterId, String topicName);

  CompletableFuture<List<LastProducedTime>> listLastProducedTimes(String clusterId);
}
