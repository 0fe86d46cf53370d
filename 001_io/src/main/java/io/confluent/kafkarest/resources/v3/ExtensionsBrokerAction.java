/*
 * Serves a batch broker removal over HTTP. A POST carries a list of broker ids for one cluster,
 * and these go to the broker manager together with the should_shutdown flag. The manager's
 * asynchronous result holds one removal per broker and is mapped into a collection response. Each
 * entry is built by ExtensionsBrokersResource.toBrokerRemovalData, so single and batch removals
 * render a broker the same way. The request thread does not wait for the work: the suspended
 * request is resumed with status 202 once the future completes.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.ExtensionsBrokerManager;
import io.confluent.kafkarest.entities.v3.BrokerRemovalDataList;
import io.confluent.kafkarest.entities.v3.ListBrokerRemovalResponse;
import io.confluent.kafkarest.entities.v3.RemoveBrokersRequest;
import io.confluent.kafkarest.entities.v3.ResourceCollection;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.CrnFactory;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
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
import java.util.stream.Collectors;

/**
 * This is a batch version of removeBroker api
 */
@Path("/v3/clusters/{clusterId}/brokers:delete")
@ResourceAccesslistFeature.ResourceName("api.v3.brokers.*")
public final class ExtensionsBrokerAction {

  /**
   * Resolved through get() on each request rather than once at construction.
   */
  private final Provider<ExtensionsBrokerManager> extensionsBrokerManager;
  private final CrnFactory crnFactory;
  private final UrlFactory urlFactory;

  @Inject
  public ExtensionsBrokerAction(
      Provider<ExtensionsBrokerManager> extensionsBrokerManager,
      CrnFactory crnFactory,
      UrlFactory urlFactory) {
    // A null dependency fails here with a NullPointerException, at injection time rather than on
    // the first request.
    this.extensionsBrokerManager = Objects.requireNonNull(extensionsBrokerManager);
    this.crnFactory = Objects.requireNonNull(crnFactory);
    this.urlFactory = Objects.requireNonNull(urlFactory);
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @Consumes(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.brokers.delete")
  @ResourceAccesslistFeature.ResourceName("api.v3.brokers.delete")
  public void removeBrokers(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @QueryParam("should_shutdown") @DefaultValue("true") boolean shouldShutdown,
      @Valid RemoveBrokersRequest request) {
    // When the should_shutdown query parameter is absent it defaults to true, so a plain POST both
    // removes and shuts down the listed brokers. The collection's self link names this batch
    // endpoint, while each entry carries its own per-broker links.
    CompletableFuture<ListBrokerRemovalResponse> response =
        extensionsBrokerManager
            .get()
            .removeBrokers(clusterId, request.getBrokerIds(), shouldShutdown)
            .thenApply(
                brokerRemovals ->
                    ListBrokerRemovalResponse.create(
                        BrokerRemovalDataList.builder()
                            .setMetadata(
                                ResourceCollection.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3", "clusters", clusterId, "brokers:delete"))
                                    .build())
                            .setData(
                                brokerRemovals.stream()
                                    .map(
                                        brokerRemoval ->
                                            ExtensionsBrokersResource.toBrokerRemovalData(
                                                urlFactory, crnFactory, brokerRemoval))
                                    .collect(Collectors.toList()))
                            .build()));

    // Status 202 is fixed on the builder before the future completes, so a successful result is
    // reported as accepted rather than as 200.
    AsyncResponses.AsyncResponseBuilder.from(Response.status(Response.Status.ACCEPTED))
        .entity(response)
        .asyncResume(asyncResponse);
  }
}
