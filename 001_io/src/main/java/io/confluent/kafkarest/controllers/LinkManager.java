/*
 * Declares the asynchronous cluster link operations, keyed by cluster id and link name: listing,
 * getting one with optional task details, creating and deleting. Creation takes optional source,
 * destination and remote cluster ids, a link id, the config map and two validation flags. Deletion
 * takes force and validate-only flags.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.Link;
import jakarta.annotation.Nullable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Lists, gets, creates and deletes the cluster links of a cluster. */
public interface LinkManager {

  CompletableFuture<List<Link>> listLinks(String clusterId);

  CompletableFuture<Optional<Link>> getLink(String clusterId, String linkName, @Nullable Boolean includeTasks);

  CompletableFuture<Void> createLink(
      String localClusterId,
      Optional<String> sourceClusterId,
      Optional<String> destinationClusterId,
      Optional<String> remoteClusterId,
      Optional<String> clusterLinkId,
      String linkName,
      Map<String, String> configs,
      boolean validateLink,
      boolean validateOnly);

  CompletableFuture<Void> deleteLink(String clusterId, String linkName, boolean force, boolean validateOnly);
}
