/*
 * Works out each topic's newest record timestamp by asking the admin client for the maxTimestamp
 * offset of every partition and keeping the largest. Both public methods check the cluster first,
 * then hand off to lastProducedTimes. That method describes the topics, sends one listOffsets
 * request for all their partitions, and returns results in the requested topic order. Errors pass
 * through ErrorUtils.catchClusterLinkingExceptions.
 */
package io.confluent.kafkarest.controllers;

import static io.confluent.kafkarest.common.CompletableFutures.allAsList;
import static io.confluent.kafkarest.common.KafkaFutures.toCompletableFuture;
import static io.confluent.kafkarest.controllers.Entities.checkEntityExists;

import io.confluent.kafkarest.entities.LastProducedTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.clients.admin.ListOffsetsResult;
import org.apache.kafka.clients.admin.OffsetSpec;
import org.apache.kafka.common.TopicPartition;

final class LastProducedTimeManagerImpl implements LastProducedTimeManager {
  private final ConfluentAdmin adminClient;
  private final ClusterManager clusterManager;

  LastProducedTimeManagerImpl(ConfluentAdmin adminClient, ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  /**
   * Resolves to the cluster id after the existence check. Callers use it only to put the later
   * calls in order.
   */
  private CompletableFuture<String> getValidCluster(String clusterId) {
    return clusterManager.getCluster(clusterId)
        .thenApply(cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId).getClusterId());
  }

  @Override
  public CompletableFuture<LastProducedTime> getLastProducedTime(String clusterId, String topicName) {
    // Reuses the list path with a one-topic list and takes its only element.
    return ErrorUtils.catchClusterLinkingExceptions(getValidCluster(clusterId)
        .thenCompose(cluster -> lastProducedTimes(clusterId, List.of(topicName)))
        .thenApply(times -> times.get(0)));
  }

  @Override
  public CompletableFuture<List<LastProducedTime>> listLastProducedTimes(String clusterId) {
    // Topic names from listTopics are sorted before lookup, so results come back in name order:
    // names [b, a] give results for a, then b.
    return ErrorUtils.catchClusterLinkingExceptions(getValidCluster(clusterId)
        .thenCompose(cluster -> toCompletableFuture(adminClient.listTopics().names()))
        .thenCompose(names -> lastProducedTimes(clusterId, names.stream().sorted().collect(Collectors.toList()))));
  }

  /** The largest record timestamp over each topic's partitions (-1 when nothing was produced), in the given order. */
  private CompletableFuture<List<LastProducedTime>> lastProducedTimes(String clusterId, Collection<String> topicNames) {
    // Describing first yields each topic's partition list. That list is needed both to build the
    // offset request and to group the answers back by topic.
    return toCompletableFuture(adminClient.describeTopics(topicNames).allTopicNames()).thenCompose(topics -> {
      // A single listOffsets request covers every partition of every described topic, each asking
      // for the record with the largest timestamp.
      ListOffsetsResult offsets = adminClient.listOffsets(topics.values().stream()
          .flatMap(topic -> topic.partitions().stream().map(p -> new TopicPartition(topic.name(), p.partition())))
          .collect(Collectors.toMap(Function.identity(), partition -> OffsetSpec.maxTimestamp())));
      // For each requested name, in order, joins its partitions' results and reduces their
      // timestamps with max. Partitions at 100 and 250 give 250. A topic with no partitions yields
      // an empty stream, so orElse gives -1.
      return allAsList(topicNames.stream()
          .map(name -> allAsList(topics.get(name).partitions().stream()
                  .map(p -> toCompletableFuture(offsets.partitionResult(new TopicPartition(name, p.partition()))))
                  .collect(Collectors.toList()))
              .thenApply(results -> new LastProducedTime(clusterId, name,
                  results.stream().mapToLong(ListOffsetsResult.ListOffsetsResultInfo::timestamp).max().orElse(-1L))))
          .collect(Collectors.toList()));
    });
  }
}
