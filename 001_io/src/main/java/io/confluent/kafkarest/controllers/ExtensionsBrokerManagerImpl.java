/*
 * Removes and unregisters brokers through the extended admin client. Each call first resolves the
 * cluster through the shared ClusterManager and runs the admin request only after that check
 * passes. Per-broker admin futures are converted and joined into one list. Every failure goes
 * through ErrorUtils.catchClusterLinkingExceptions.
 */
package io.confluent.kafkarest.controllers;

import static io.confluent.kafkarest.common.CompletableFutures.allAsList;
import static io.confluent.kafkarest.common.KafkaFutures.toCompletableFuture;
import static io.confluent.kafkarest.controllers.Entities.checkEntityExists;

import io.confluent.kafkarest.entities.BrokerRemoval;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import org.apache.kafka.clients.admin.ConfluentAdmin;

final class ExtensionsBrokerManagerImpl implements ExtensionsBrokerManager {
  private final ConfluentAdmin adminClient;
  private final ClusterManager clusterManager;

  ExtensionsBrokerManagerImpl(ConfluentAdmin adminClient, ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  /**
   * Completes after the cluster lookup has passed checkEntityExists. The value is discarded:
   * callers chain on it only so the admin call waits for the check.
   */
  private CompletableFuture<Void> getValidCluster(String clusterId) {
    return clusterManager.getCluster(clusterId)
        .thenAccept(cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId));
  }

  @Override
  public CompletableFuture<List<BrokerRemoval>> removeBrokers(String clusterId, List<Integer> brokerIds, boolean shouldShutdown) {
    // Builds one BrokerRemoval per entry of the admin result map, each created when that broker's
    // future completes. allAsList joins them, so one failing broker fails the whole list. The
    // order follows the result map's iteration.
    return ErrorUtils.catchClusterLinkingExceptions(getValidCluster(clusterId)
        .thenCompose(unused -> allAsList(adminClient.removeBrokers(brokerIds, shouldShutdown).entrySet().stream()
            .map(entry -> toCompletableFuture(entry.getValue())
                .thenApply(done -> new BrokerRemoval(clusterId, entry.getKey(), shouldShutdown)))
            .collect(Collectors.toList()))));
  }

  @Override
  public CompletableFuture<BrokerRemoval> removeBroker(String clusterId, int brokerId, boolean shouldShutdown) {
    // Wraps the single id in a one-element list and takes the only removal, so it gets the same
    // cluster check and error mapping as the bulk path.
    return removeBrokers(clusterId, List.of(brokerId), shouldShutdown).thenApply(removals -> removals.get(0));
  }

  @Override
  public CompletableFuture<Void> unregisterBroker(String clusterId, int brokerId) {
    // Waits for the cluster check, then for the combined all() future of the admin client's
    // unregister request.
    return ErrorUtils.catchClusterLinkingExceptions(getValidCluster(clusterId)
        .thenCompose(unused -> toCompletableFuture(adminClient.unregisterBroker(brokerId).all())));
  }
}
