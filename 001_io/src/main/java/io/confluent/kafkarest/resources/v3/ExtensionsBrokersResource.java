/*
 * Exposes per-broker operations under a cluster: unregistering a broker and removing a single
 * broker. Each is delegated asynchronously to the broker manager and answered with status 202 when
 * the manager's future completes. The static toBrokerRemovalData turns a removal from the manager
 * into the response entity, with its self link, resource name and relationship links.
 * ExtensionsBrokerAction reuses it for the batch endpoint, so it takes both factories as arguments
 * instead of reading this instance's fields.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.ExtensionsBrokerManager;
import io.confluent.kafkarest.entities.BrokerRemoval;
import io.confluent.kafkarest.entities.BrokerTaskType;
import io.confluent.kafkarest.entities.v3.BrokerRemovalData;
import io.confluent.kafkarest.entities.v3.GetBrokerRemovalResponse;
import io.confluent.kafkarest.entities.v3.Resource;
import io.confluent.kafkarest.entities.v3.UnregisterBrokerData;
import io.confluent.kafkarest.entities.v3.UnregisterBrokerResponse;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.CrnFactory;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

@Path("/v3/clusters/{clusterId}/brokers")
@ResourceAccesslistFeature.ResourceName("api.v3.brokers.*")
public final class ExtensionsBrokersResource {
  /**
   * Looked up through get() for every request.
   */
  private final Provider<ExtensionsBrokerManager> extensionsBrokerManager;
  private final CrnFactory crnFactory;
  private final UrlFactory urlFactory;

  @Inject
  public ExtensionsBrokersResource(
      Provider<ExtensionsBrokerManager> extensionsBrokerManager,
      CrnFactory crnFactory,
      UrlFactory urlFactory) {
    this.extensionsBrokerManager = Objects.requireNonNull(extensionsBrokerManager);
    this.crnFactory = Objects.requireNonNull(crnFactory);
    this.urlFactory = Objects.requireNonNull(urlFactory);
  }

  @POST
  @Path("/{brokerId}:unregister")
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.brokers.unregister")
  @ResourceAccesslistFeature.ResourceName("api.v3.brokers.unregister")
  public void unregisterBroker(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("brokerId") Integer brokerId) {

    // The manager's result value is ignored, and the response echoes back the cluster and broker
    // ids taken from the path. Its content therefore does not depend on what unregistering
    // returned. brokerId is bound from the path segment before ":unregister".
    CompletableFuture<UnregisterBrokerResponse> response =
        extensionsBrokerManager
            .get()
            .unregisterBroker(clusterId, brokerId)
            .thenApply(
                result ->
                    UnregisterBrokerResponse.create(
                        UnregisterBrokerData.builder()
                            .setBrokerId(brokerId)
                            .setClusterId(clusterId)
                            .build()));

    AsyncResponses.AsyncResponseBuilder.from(Response.status(Response.Status.ACCEPTED))
        .entity(response)
        .asyncResume(asyncResponse);
  }

  @DELETE
  @Path("/{brokerId}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.brokers.delete")
  @ResourceAccesslistFeature.ResourceName("api.v3.brokers.delete")
  public void removeBroker(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("brokerId") Integer brokerId,
      @QueryParam("should_shutdown") @DefaultValue("true") boolean shouldShutdown) {

    // Unlike the batch endpoint this is a DELETE with no body, but should_shutdown still defaults
    // to true when omitted.
    CompletableFuture<GetBrokerRemovalResponse> response =
        extensionsBrokerManager
            .get()
            .removeBroker(clusterId, brokerId, shouldShutdown)
            .thenApply(
                brokerRemoval ->
                    GetBrokerRemovalResponse.create(
                        toBrokerRemovalData(urlFactory, crnFactory, brokerRemoval)));
    AsyncResponses.AsyncResponseBuilder.from(Response.status(Response.Status.ACCEPTED))
        .entity(response)
        .asyncResume(asyncResponse);
  }

  /**
   * Derives every link from the removal's own cluster and broker ids, not from the request path.
   * For cluster "c1" and broker 3, the self link and the broker relationship both use the segments
   * v3, clusters, c1, brokers, 3, so they point at the same URL. The task link appends tasks and
   * the REMOVE_BROKER task type string. The resource name is built from kafka, c1, broker, 3.
   */
  static BrokerRemovalData toBrokerRemovalData(
      UrlFactory urlFactory, CrnFactory crnFactory, BrokerRemoval brokerRemoval) {
    return BrokerRemovalData.fromBrokerRemoval(brokerRemoval)
        .setMetadata(
            Resource.Metadata.builder()
                .setSelf(
                    urlFactory.create(
                        "v3",
                        "clusters",
                        brokerRemoval.getClusterId(),
                        "brokers",
                        Integer.toString(brokerRemoval.getBrokerId())))
                .setResourceName(
                    crnFactory.create(
                        "kafka",
                        brokerRemoval.getClusterId(),
                        "broker",
                        Integer.toString(brokerRemoval.getBrokerId())))
                .build())
        .setBrokerTask(
            Resource.Relationship.create(
                urlFactory.create(
                    "v3",
                    "clusters",
                    brokerRemoval.getClusterId(),
                    "brokers",
                    Integer.toString(brokerRemoval.getBrokerId()),
                    "tasks",
                    BrokerTaskType.REMOVE_BROKER.getBrokerTaskType())))
        .setBroker(
            Resource.Relationship.create(
                urlFactory.create(
                    "v3",
                    "clusters",
                    brokerRemoval.getClusterId(),
                    "brokers",
                    Integer.toString(brokerRemoval.getBrokerId()))))
        .build();
  }
}
