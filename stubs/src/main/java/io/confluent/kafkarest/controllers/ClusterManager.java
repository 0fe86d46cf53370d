// Stands in for the maker's REST server cluster manager: the cluster the admin client is connected to, when its id
// is the one asked for.
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.common.KafkaFutures;
import io.confluent.kafkarest.entities.Cluster;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import org.apache.kafka.clients.admin.Admin;

public class ClusterManager {
  private final Admin adminClient;

  public ClusterManager(Admin adminClient) {
    this.adminClient = adminClient;
  }

  public CompletableFuture<Optional<Cluster>> getCluster(String clusterId) {
    return KafkaFutures.toCompletableFuture(adminClient.describeCluster().clusterId())
        .thenApply(id -> id.equals(clusterId) ? Optional.of(new Cluster(id)) : Optional.empty());
  }
}
