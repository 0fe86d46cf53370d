/*
 * Declares the asynchronous mirror topic operations. These list mirrors across a cluster or one
 * link with an optional state filter, get and create a single mirror, and apply a family of bulk
 * state changes. Every bulk change picks mirrors on one link by an explicit name set and a name
 * pattern, takes a validate-only flag, and returns a list of AlterMirrors outcomes.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.entities.AlterMirrors;
import io.confluent.kafkarest.entities.Mirror;
import io.confluent.kafkarest.entities.MirrorStatus;
import jakarta.annotation.Nullable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/** Creates, lists and describes mirror topics and changes their state. */
public interface MirrorManager {

  /**
   * A null mirrorStatus means no state filter, matching what MirrorStatus.fromString returns for a
   * missing parameter.
   */
  CompletableFuture<List<Mirror>> listMirrors(String clusterId, @Nullable MirrorStatus mirrorStatus);

  /** The mirrors of one link: those of every link, kept when they are on this one. */
  default CompletableFuture<List<Mirror>> listMirrors(
      String clusterId, String linkName, @Nullable MirrorStatus mirrorStatus) {
    // Lists the mirrors of the whole cluster and drops those of other links in memory. The state
    // filter therefore applies before the link filter, and each call costs a cluster-wide listing.
    // Link names are compared exactly.
    return listMirrors(clusterId, mirrorStatus)
        .thenApply(mirrors -> mirrors.stream()
            .filter(mirror -> mirror.getLinkName().equals(linkName))
            .collect(Collectors.toList()));
  }

  CompletableFuture<Optional<Mirror>> getMirror(
      String clusterId, String linkName, String mirrorTopicName, @Nullable Boolean includeStateTransitionErrors);

  /**
   * Each config value is an Optional, and the replication factor is optional too.
   */
  CompletableFuture<Void> createMirror(
      String clusterId,
      String linkName,
      String sourceTopicName,
      String mirrorTopicName,
      Map<String, Optional<String>> configs,
      Optional<Short> replicationFactor);

  /**
   * The state-change methods from here down share one selection shape: mirror topic names and a
   * name pattern on the given link, followed by validateOnly.
   */
  CompletableFuture<List<AlterMirrors>> pauseMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  CompletableFuture<List<AlterMirrors>> resumeMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  CompletableFuture<List<AlterMirrors>> promoteMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  CompletableFuture<List<AlterMirrors>> failOverMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  CompletableFuture<List<AlterMirrors>> reverseAndStartMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  CompletableFuture<List<AlterMirrors>> reverseAndPauseMirrors(
      String clusterId, String linkName, Set<String> mirrorTopicNames, String mirrorTopicNamePattern, boolean validateOnly);

  /**
   * Unlike the others, it takes includePartitionLevelTruncationData just before validateOnly. Two
   * adjacent booleans are easy to swap by position without a compile error.
   */
  CompletableFuture<List<AlterMirrors>> truncateAndRestoreMirrors(
      String clusterId,
      String linkName,
      Set<String> mirrorTopicNames,
      String mirrorTopicNamePattern,
      boolean includePartitionLevelTruncationData,
      boolean validateOnly);
}
