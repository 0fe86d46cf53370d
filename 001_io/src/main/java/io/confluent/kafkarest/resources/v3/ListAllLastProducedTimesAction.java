/*
 * Serves one GET endpoint that returns the last produced time of every topic the manager reports
 * for a cluster. The handler asks the LastProducedTimeManager, taken from the provider on each
 * call, for the list. In a thenApply it wraps the list into a ListLastProducedTimesResponse, where
 * the collection metadata and each per-topic entry carry a self URL from the UrlFactory. The
 * resulting future goes to AsyncResponses, which resumes the suspended request.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.LastProducedTimeManager;
import io.confluent.kafkarest.entities.v3.LastProducedTimeData;
import io.confluent.kafkarest.entities.v3.LastProducedTimeDataList;
import io.confluent.kafkarest.entities.v3.ListLastProducedTimesResponse;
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

@Path("/v3/clusters/{clusterId}/topics/-/last-produced-time")
@ResourceName("api.v3.last-produced-time.*")
public final class ListAllLastProducedTimesAction {

  /**
   * Resolved through get() on each request instead of once at construction.
   */
  private final Provider<LastProducedTimeManager> lastProducedTimeManager;
  private final UrlFactory urlFactory;

  @Inject
  public ListAllLastProducedTimesAction(
      Provider<LastProducedTimeManager> lastProducedTimeManager, UrlFactory urlFactory) {

    this.lastProducedTimeManager = requireNonNull(lastProducedTimeManager);
    this.urlFactory = requireNonNull(urlFactory);
  }

  /**
   * Entries keep the manager's order. An empty list gives a response with empty data, but the
   * collection self URL is still set.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.topics.last-produced-time.list-all")
  @ResourceName("api.v3.topics.last-produced-time.list-all")
  public void listAllLastProducedTimes(
      @Suspended AsyncResponse asyncResponse, @PathParam("clusterId") String clusterId) {
    // The collection URL keeps the literal '-' in the topic position, matching this class's @Path,
    // while each entry swaps it for its own topic name. For cluster c1 and topic orders the entry
    // segments are v3, clusters, c1, topics, orders, last-produced-time.
    CompletableFuture<ListLastProducedTimesResponse> response =
        lastProducedTimeManager
            .get()
            .listLastProducedTimes(clusterId)
            .thenApply(
                lastProducedTimeList ->
                    ListLastProducedTimesResponse.create(
                        LastProducedTimeDataList.builder()
                            .setMetadata(
                                ResourceCollection.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3",
                                            "clusters",
                                            clusterId,
                                            "topics",
                                            "-",
                                            "last-produced-time"))
                                    .build())
                            .setData(
                                lastProducedTimeList.stream()
                                    .map(
                                        lastProducedTime ->
                                            LastProducedTimeData.fromProducedTime(lastProducedTime)
                                                .setMetadata(
                                                    Resource.Metadata.builder()
                                                        .setSelf(
                                                            urlFactory.create(
                                                                "v3",
                                                                "clusters",
                                                                clusterId,
                                                                "topics",
                                                                lastProducedTime.getTopicName(),
                                                                "last-produced-time"))
                                                        .build())
                                            .build())
                                    .collect(Collectors.toList()))
                            .build()));

    // If listLastProducedTimes fails, the thenApply step is skipped and the failed future is what
    // resumes the request.
    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
