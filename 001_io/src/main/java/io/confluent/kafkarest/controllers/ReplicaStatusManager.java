package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.ReplicaStatus;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The status of every replica of every partition of a cluster. */
public interface ReplicaStatusManager {

  CompletableFuture<List<ReplicaStatus>> listClusterReplicaStatus(String clusterId);
}
