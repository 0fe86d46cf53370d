/*
 * Serves one GET endpoint that returns the status of every replica the manager reports across all
 * topics and partitions of a cluster. The handler calls listClusterReplicaStatus on the
 * ReplicaStatusManager from the provider, then wraps the list in a ListReplicaStatusResponse
 * inside thenApply. The collection gets one self URL with '-' for topic and partition, and every
 * entry gets a URL down to its broker. AsyncResponses resumes the suspended request with the
 * resulting future.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.ReplicaStatusManager;
import io.confluent.kafkarest.entities.v3.ListReplicaStatusResponse;
import io.confluent.kafkarest.entities.v3.ReplicaStatusData;
import io.confluent.kafkarest.entities.v3.ReplicaStatusDataList;
import io.confluent.kafkarest.entities.v3.Resource;
import io.confluent.kafkarest.entities.v3.ResourceCollection;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature.ResourceName;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import static java.util.Objects.requireNonNull;

@Path("/v3/clusters/{clusterId}/topics/-/partitions/-/replica-status")
@ResourceName("api.v3.replica-statuses.*")
public final class ListAllReplicaStatusesAction {

  /**
   * Fetched with get() on each request rather than once at construction.
   */
  private final Provider<ReplicaStatusManager> replicaStatusManager;
  private final UrlFactory urlFactory;

  @Inject
  public ListAllReplicaStatusesAction(
      Provider<ReplicaStatusManager> replicaStatusManager, UrlFactory urlFactory) {
    this.replicaStatusManager = requireNonNull(replicaStatusManager);
    this.urlFactory = requireNonNull(urlFactory);
  }

  /**
   * Entries keep the order of the manager's list. An empty list still gives a response with the
   * collection self URL set.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.topics.replica-statuses.list-all")
  @ResourceName("api.v3.topics.replica-statuses.list-all")
  public void listAllReplicaStatuses(
      @Suspended AsyncResponse asyncResponse, @PathParam("clusterId") String clusterId) {

    // Per-entry URLs take the cluster ID from each status record, not from the clusterId path
    // parameter, and render partition and broker numbers with String.valueOf. For topic t,
    // partition 0 and broker 1 in cluster c1 the segments are v3, clusters, c1, topics, t,
    // partitions, 0, brokers, 1, replica-status.
    CompletableFuture<ListReplicaStatusResponse> response =
        replicaStatusManager
            .get()
            .listClusterReplicaStatus(clusterId)
            .thenApply(
                replicaStatusList ->
                    ListReplicaStatusResponse.create(
                        ReplicaStatusDataList.builder()
                            .setMetadata(
                                ResourceCollection.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3",
                                            "clusters",
                                            clusterId,
                                            "topics",
                                            "-",
                                            "partitions",
                                            "-",
                                            "replica-status"))
                                    .build())
                            .setData(
                                replicaStatusList.stream()
                                    .map(
                                        replicaStatus ->
                                            ReplicaStatusData.fromReplicaStatus(replicaStatus)
                                                .setMetadata(
                                                    Resource.Metadata.builder()
                                                        .setSelf(
                                                            urlFactory.create(
                                                                "v3",
                                                                "clusters",
                                                                replicaStatus.getClusterId(),
                                                                "topics",
                                                                replicaStatus.getTopicName(),
                                                                "partitions",
                                                                String.valueOf(
                                                                    replicaStatus.getPartitionId()),
                                                                "brokers",
                                                                String.valueOf(
                                                                    replicaStatus.getBrokerId()),
                                                                "replica-status"))
                                                        .build())
                                            .build())
                                    .collect(Collectors.toList()))
                            .build()));

    // A failure from listClusterReplicaStatus skips the mapping step and is what resumes the
    // request.
    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
