/*
 * Implements the list, get, create and delete operations for cluster links through a
 * ConfluentAdmin client. Every operation first looks up the local cluster through the cluster
 * manager and checks that it exists. Only then does it issue the admin call, whose Kafka future is
 * converted into a CompletableFuture. Each result then passes through
 * ErrorUtils.catchClusterLinkingExceptions. Describe results are mapped to Link entities, and
 * create works out which remote cluster ID to send from the link mode in the configs.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.common.KafkaFutures;
import io.confluent.kafkarest.entities.Cluster;
import io.confluent.kafkarest.entities.Link;
import io.confluent.kafkarest.exceptions.BadRequestException;

import jakarta.annotation.Nullable;
import jakarta.inject.Inject;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.ClusterLinkDescription;
import org.apache.kafka.clients.admin.ConfluentAdmin;
import org.apache.kafka.clients.admin.CreateClusterLinksOptions;
import org.apache.kafka.clients.admin.DeleteClusterLinksOptions;
import org.apache.kafka.clients.admin.DescribeClusterLinksOptions;
import org.apache.kafka.clients.admin.NewClusterLink;
import org.apache.kafka.common.Uuid;

final class LinkManagerImpl implements LinkManager {
  private final ConfluentAdmin adminClient;
  private final ClusterManager clusterManager;

  /**
   * Every call converts this to 60000 ms with Math.toIntExact, which would throw if a duration
   * ever exceeded the int range.
   */
  private static final Duration DEFAULT_METADATA_TIMEOUT = Duration.ofSeconds(60);

  /**
   * Shared by listLinks to describe every link on the cluster with topics included; each instance
   * builds its own copy because the field is not static.
   */
  DescribeClusterLinksOptions DESCRIBE_CLUSTER_LINKS_OPTIONS =
          new DescribeClusterLinksOptions()
                  .includeTopics(true)
                  .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()));

  @Inject
  LinkManagerImpl(ConfluentAdmin adminClient, ClusterManager clusterManager) {
    this.adminClient = Objects.requireNonNull(adminClient);
    this.clusterManager = Objects.requireNonNull(clusterManager);
  }

  /**
   * Completes with the cluster when the lookup finds one; otherwise Entities.checkEntityExists
   * gets the not-found message formatted with the given ID.
   */
  private CompletableFuture<Cluster> getValidCluster(String clusterId) {
    return clusterManager
        .getCluster(clusterId)
        .thenApply(
            cluster -> Entities.checkEntityExists(cluster, "Cluster %s cannot be found.", clusterId));
  }

  private static Link toLink(ClusterLinkDescription description) {
    return Link.fromClusterLinkDescription(description);
  }

  private static List<Link> toLinks(Collection<ClusterLinkDescription> links) {
    return links.stream().map(LinkManagerImpl::toLink).collect(Collectors.toList());
  }

  /**
   * Only the description whose name equals linkName is converted, and the result is empty when
   * none match.
   */
  private static Optional<Link> filterLink(
      Collection<ClusterLinkDescription> links, String linkName) {
    return links.stream()
        .filter(description -> description.linkName().equals(linkName))
        .map(LinkManagerImpl::toLink)
        .findAny();
  }

  /** Lists the cluster links for a given clusterId. */
  @Override
  public CompletableFuture<List<Link>> listLinks(String clusterId) {
    // The looked-up cluster value is ignored; the lookup only ensures the describe call runs after
    // the cluster is confirmed to exist.
    CompletableFuture<List<Link>> result =
        getValidCluster(clusterId)
            .thenCompose(
                cluster ->
                    KafkaFutures.toCompletableFuture(
                        adminClient.describeClusterLinks(DESCRIBE_CLUSTER_LINKS_OPTIONS).result()))
            .thenApply(LinkManagerImpl::toLinks);
    return ErrorUtils.catchClusterLinkingExceptions(result);
  }

  /** Get the cluster link for a give clusterId. */
  @Override
  public CompletableFuture<Optional<Link>> getLink(
      String clusterId,String linkName,@Nullable Boolean includeTasks) {
    // A fresh options object is built for each call, because the name filter and the task flag
    // differ per request.
    DescribeClusterLinksOptions describeClusterLinksOption = new DescribeClusterLinksOptions().
            linkNames(Arrays.asList(linkName)).
            includeTopics(true).
            timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()));
    // When includeTasks is null, the task option is left at its default.
    if(includeTasks != null){
      describeClusterLinksOption.includeTasks(includeTasks);
    }
    CompletableFuture<Optional<Link>> result =
            getValidCluster(clusterId)
                    .thenCompose(
                            cluster -> KafkaFutures.toCompletableFuture(adminClient.describeClusterLinks(describeClusterLinksOption).result()).
                                    thenApply(description -> filterLink(description, linkName)));
    return ErrorUtils.catchClusterLinkingExceptions(result);

  }

  /** Create a link */
  @Override
  public CompletableFuture<Void> createLink(
      String localClusterId,
      Optional<String> sourceClusterId,
      Optional<String> destinationClusterId,
      Optional<String> remoteClusterId,
      Optional<String> clusterLinkId,
      String linkName,
      Map<String, String> configs,
      boolean validateLink,
      boolean validateOnly) {
    CreateClusterLinksOptions createOptions =
        new CreateClusterLinksOptions()
            .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
            .validateLink(validateLink)
            .validateOnly(validateOnly);

    String linkModeProp = "link.mode";
    String destinationLinkMode = ClusterLinkDescription.LinkMode.DESTINATION.name();

    // An explicit remoteClusterId always wins, and the link-mode switch below runs only when it is
    // absent.
    Optional<String> adminClientRemoteClusterId = remoteClusterId;

    if (!adminClientRemoteClusterId.isPresent()) {
      // With no "link.mode" key the mode defaults to DESTINATION, so the source cluster ID becomes
      // the remote ID. For example, {"link.mode": "SOURCE"} with no remote ID sends
      // destinationClusterId instead.
      String linkMode =
              configs.containsKey("link.mode") ? configs.get("link.mode") : destinationLinkMode;

      switch (linkMode) {
        case "DESTINATION":
          adminClientRemoteClusterId = sourceClusterId;
          break;
        case "SOURCE":
          adminClientRemoteClusterId = destinationClusterId;
          break;
        // Any other mode leaves the remote ID empty, so null is passed to NewClusterLink.
        default:
          // either remoteClusterId or (link.mode && destinationClusterId || sourceClusterId) are
          // required for destination initiated link
          break;
      }
    }
    final Uuid linkIdUuid;
    if (clusterLinkId.isPresent()) {
      // A malformed link ID throws BadRequestException directly from this method, not as a failed
      // future, and before the cluster is looked up.
      try {
        linkIdUuid = Uuid.fromString(clusterLinkId.get());
      } catch (IllegalArgumentException e) {
        throw new BadRequestException("Invalid link ID " + clusterLinkId.get());
      }
    } else {
      linkIdUuid = null;
    }


    // An empty remote ID and an absent link ID both reach the admin client as null.
    NewClusterLink link = new NewClusterLink(linkName, adminClientRemoteClusterId.orElse(null), configs, linkIdUuid);

    CompletableFuture<Void> result = 
    getValidCluster(localClusterId)
     .thenCompose(
            cluster -> KafkaFutures.toCompletableFuture(adminClient
                .createClusterLinks(Collections.singletonList(link), createOptions)
                .all()));
    return ErrorUtils.catchClusterLinkingExceptions(result);



  }

  /** Deletes a cluster link. */
  @Override
  public CompletableFuture<Void> deleteLink(
      String clusterId, String linkName, boolean force, boolean validateOnly) {
    DeleteClusterLinksOptions deleteOptions =
        new DeleteClusterLinksOptions()
            .timeoutMs(Math.toIntExact(DEFAULT_METADATA_TIMEOUT.toMillis()))
            .force(force)
            .validateOnly(validateOnly);
    // thenApply issues the delete request once the cluster exists, and thenCompose then waits on
    // that request's all() future.
    CompletableFuture<Void> result = 
            getValidCluster(clusterId)
                    .thenApply(
                            cluster -> adminClient.deleteClusterLinks(
                                    Collections.singletonList(linkName), deleteOptions))
                    .thenCompose(
                            deleteResult ->
                                    KafkaFutures.toCompletableFuture(deleteResult.all()));
    return ErrorUtils.catchClusterLinkingExceptions(result);

  }
}
