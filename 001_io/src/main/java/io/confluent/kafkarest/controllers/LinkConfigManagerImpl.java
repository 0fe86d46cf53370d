/*
 * Reads and changes cluster link configs through the extended admin client. Reads describe the
 * whole link config and map each entry to a LinkConfig; a single lookup filters that list in
 * memory. Writes build one AlterConfigOp and send it through alter. Every path checks that the
 * cluster exists first and maps errors through ErrorUtils.catchClusterLinkingExceptions.
 */
package io.confluent.kafkarest.controllers;

import static io.confluent.kafkarest.common.KafkaFutures.toCompletableFuture;
import static io.confluent.kafkarest.controllers.Entities.checkEntityExists;

import io.confluent.kafkarest.entities.LinkConfig;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import org.apache.kafka.clients.admin.AlterConfigOp;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.clients.admin.ConfluentAdmin;

final class LinkConfigManagerImpl implements LinkConfigManager {
  private final ConfluentAdmin adminClient;
  private final ClusterManager clusterManager;

  LinkConfigManagerImpl(ConfluentAdmin adminClient, ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  @Override
  public CompletableFuture<List<LinkConfig>> listLinkConfigs(String clusterId, String linkName) {
    // Each entry keeps its name, value and its sensitive and read-only flags. The cluster id and
    // link name are copied from the arguments, not from the response.
    return ErrorUtils.catchClusterLinkingExceptions(
        clusterManager.getCluster(clusterId)
            .thenApply(cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId))
            .thenCompose(cluster -> toCompletableFuture(adminClient.describeClusterLinkConfigs(linkName)))
            .thenApply(config -> config.entries().stream()
                .map(entry -> new LinkConfig(clusterId, linkName, entry.name(), entry.value(), entry.isSensitive(),
                    entry.isReadOnly()))
                .collect(Collectors.toList())));
  }

  @Override
  public CompletableFuture<Optional<LinkConfig>> getLinkConfig(String clusterId, String linkName, String configName) {
    // Fetches every config and keeps any entry whose name equals configName exactly. A missing
    // name gives an empty Optional rather than a failed future, and each lookup costs a full
    // describe.
    return listLinkConfigs(clusterId, linkName)
        .thenApply(configs -> configs.stream().filter(config -> config.getName().equals(configName)).findAny());
  }

  /**
   * Sends exactly one operation per call, wrapped in a singleton list, and only after the cluster
   * check passes.
   */
  private CompletableFuture<Void> alter(String clusterId, String linkName, AlterConfigOp op) {
    return ErrorUtils.catchClusterLinkingExceptions(
        clusterManager.getCluster(clusterId)
            .thenApply(cluster -> checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId))
            .thenCompose(cluster -> toCompletableFuture(
                adminClient.alterClusterLinkConfigs(linkName, Collections.singletonList(op)))));
  }

  @Override
  public CompletableFuture<Void> updateLinkConfig(String clusterId, String linkName, String configName, String newValue) {
    // A SET operation carries the new value under the config name.
    return alter(clusterId, linkName, new AlterConfigOp(new ConfigEntry(configName, newValue), AlterConfigOp.OpType.SET));
  }

  @Override
  public CompletableFuture<Void> resetLinkConfig(String clusterId, String linkName, String configName) {
    // A DELETE operation needs only the name, so its entry carries a null value.
    return alter(clusterId, linkName, new AlterConfigOp(new ConfigEntry(configName, null), AlterConfigOp.OpType.DELETE));
  }
}
