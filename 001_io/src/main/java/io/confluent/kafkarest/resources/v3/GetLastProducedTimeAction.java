/*
 * Answers a GET for the time a topic was last produced to. The manager looks the time up
 * asynchronously, and the result becomes a response entity with a self link back to this endpoint.
 * The response goes out through AsyncResponses once the future completes. No status is set here,
 * unlike the 202 used by the broker endpoints.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.LastProducedTimeManager;
import io.confluent.kafkarest.entities.v3.GetLastProducedTimeResponse;
import io.confluent.kafkarest.entities.v3.LastProducedTimeData;
import io.confluent.kafkarest.entities.v3.Resource;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature;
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

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

@Path("/v3/clusters/{clusterId}/topics/{topicName}/last-produced-time")
@ResourceAccesslistFeature.ResourceName("api.v3.last-produced-time.*")
public final class GetLastProducedTimeAction {
  /**
   * Fetched through get() on each request.
   */
  private final Provider<LastProducedTimeManager> lastProducedTimeManager;
  private final UrlFactory urlFactory;

  @Inject
  public GetLastProducedTimeAction(
      Provider<LastProducedTimeManager> lastProducedTimeManager,
      UrlFactory urlFactory) {
    this.lastProducedTimeManager = Objects.requireNonNull(lastProducedTimeManager);
    this.urlFactory = Objects.requireNonNull(urlFactory);
  }

  /**
   * A failure in the manager's future is handed to AsyncResponses as it is, since this method adds
   * no error handling of its own.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.topics.last-produced-time")
  @ResourceAccesslistFeature.ResourceName("api.v3.topics.last-produced-time")
  public void getLastProducedTime(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("topicName") String topicName) {
    // The self link is built from the path values. For cluster "c1" and topic "orders" its
    // segments are v3, clusters, c1, topics, orders, last-produced-time, which matches the route
    // this class is mounted on.
    CompletableFuture<GetLastProducedTimeResponse> response =
        lastProducedTimeManager
            .get()
            .getLastProducedTime(clusterId, topicName)
            .thenApply(
                lastProducedTime ->
                    GetLastProducedTimeResponse.create(
                        LastProducedTimeData.fromProducedTime(lastProducedTime)
                            .setMetadata(
                                Resource.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3",
                                            "clusters",
                                            clusterId,
                                            "topics",
                                            topicName,
                                            "last-produced-time"))
                                    .build())
                            .build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
