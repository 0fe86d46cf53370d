/*
 * Collects the replica status of every partition in a cluster. After the cluster check it lists
 * all topic names, describes them to enumerate partitions, and sends one replicaStatus request for
 * that partition set. Each partition's reply becomes ReplicaStatus entries, and these are
 * flattened into one sorted list. Errors pass through ErrorUtils.catchClusterLinkingExceptions.
 */
package io.confluent.kafkarest.controllers;

import static io.confluent.kafkarest.common.CompletableFutures.allAsList;
import static io.confluent.kafkarest.common.KafkaFutures.toCompletableFuture;
import static io.confluent.kafkarest.controllers.Entities.checkEntityExists;

import io.confluent.kafkarest.entities.ReplicaStatus;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.clients.admin.ReplicaStatusOptions;
import org.apache.kafka.clients.admin.ReplicaStatusResult;
import org.apache.kafka.common.TopicPartition;

final class ReplicaStatusManagerImpl implements ReplicaStatusManager {
  private final ConfluentAdmin adminClient;
  private final ClusterManager clusterManager;

  ReplicaStatusManagerImpl(ConfluentAdmin adminClient, ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  @Override
  public CompletableFuture<List<ReplicaStatus>> listClusterReplicaStatus(String clusterId) {
    return ErrorUtils.catchClusterLinkingExceptions(
        clusterManager.getCluster(clusterId)
            .thenApply(cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId))
            .thenCompose(cluster -> toCompletableFuture(adminClient.listTopics().names()))
            .thenCompose(names -> toCompletableFuture(adminClient.describeTopics(names).allTopicNames()))
            .thenCompose(topics -> {
              // Every partition of every described topic goes into one request. The set has no
              // order, which the final sort makes up for.
              Set<TopicPartition> partitions = topics.values().stream()
                  .flatMap(topic -> topic.partitions().stream().map(p -> new TopicPartition(topic.name(), p.partition())))
                  .collect(Collectors.toSet());
              // Uses default ReplicaStatusOptions. The result maps each partition to a future of
              // its replicas' statuses.
              ReplicaStatusResult result = adminClient.replicaStatus(partitions, new ReplicaStatusOptions());
              // Each partition's statuses become ReplicaStatus entries tagged with that
              // partition's topic and id. allAsList waits for all of them, so one failed partition
              // fails the whole call.
              return allAsList(result.result().entrySet().stream()
                  .map(entry -> toCompletableFuture(entry.getValue()).thenApply(statuses -> statuses.stream()
                      .map(status -> new ReplicaStatus(clusterId, entry.getKey().topic(), entry.getKey().partition(),
                          status.brokerId(), status.isLeader(), status.logEndOffset()))
                      .collect(Collectors.toList())))
                  .collect(Collectors.toList()));
            })
            .thenApply(lists -> lists.stream().flatMap(List::stream)
                .sorted(Comparator.comparing(ReplicaStatus::getTopicName).thenComparing(ReplicaStatus::getPartitionId)
                    .thenComparing(ReplicaStatus::getBrokerId))
                .collect(Collectors.toList())));
  }
}
