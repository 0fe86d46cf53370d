/*
 * Serves the mirror-topic endpoints of one cluster link: create, list and get. Each handler
 * suspends the request and calls the MirrorManager taken from the provider with the cluster ID and
 * link name from the path. It then resumes through AsyncResponses or AsyncResponseBuilder. Create
 * passes the request fields and a name-to-Optional config map straight through. List and get build
 * self URLs under links/{linkName}/mirrors with the UrlFactory.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.MirrorManager;
import io.confluent.kafkarest.entities.Mirror;
import io.confluent.kafkarest.entities.MirrorStatus;
import io.confluent.kafkarest.entities.v3.CreateMirrorRequest;
import io.confluent.kafkarest.entities.v3.CreateTopicRequest;
import io.confluent.kafkarest.entities.v3.GetMirrorResponse;
import io.confluent.kafkarest.entities.v3.ListMirrorsResponse;
import io.confluent.kafkarest.entities.v3.MirrorData;
import io.confluent.kafkarest.entities.v3.MirrorDataList;
import io.confluent.kafkarest.entities.v3.Resource.Metadata;
import io.confluent.kafkarest.exceptions.MirrorTopicNotFoundException;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature.ResourceName;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.resources.AsyncResponses.AsyncResponseBuilder;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import static java.util.Objects.requireNonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/v3/clusters/{clusterId}/links/{linkName}/mirrors")
@ResourceName("api.v3.mirrors.*")
public final class MirrorResource {
  private static final Logger log = LoggerFactory.getLogger(MirrorResource.class);
  /**
   * Resolved with get() on every request rather than held as one MirrorManager instance.
   */
  private final Provider<MirrorManager> mirrorManager;
  private final UrlFactory urlFactory;

  @Inject
  public MirrorResource(Provider<MirrorManager> mirrorManager, UrlFactory urlFactory) {
    this.mirrorManager = requireNonNull(mirrorManager);
    this.urlFactory = requireNonNull(urlFactory);
  }

  /**
   * Creates a mirror topic on the named link. The replication factor stays an Optional, so an
   * absent value reaches the manager as empty rather than as a default number.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.mirrors.create")
  @ResourceName("api.v3.mirrors.create")
  public void createMirror(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @Valid CreateMirrorRequest request) {

    String sourceTopicName = request.getSourceTopicName();
    String mirrorTopicName = request.getMirrorTopicName();
    Optional<Short> replicationFactor = request.getReplicationFactor();

    // Unlike link creation, values stay as Optionals, so entries without a value are kept in the
    // map. This Collectors.toMap has no merge function, so two entries with the same name make it
    // throw IllegalStateException before the manager is called.
    Map<String, Optional<String>> configs =
        request.getConfigs().stream()
            .collect(
                Collectors.toMap(CreateTopicRequest.ConfigEntry::getName,
                    CreateTopicRequest.ConfigEntry::getValue));

    CompletableFuture<Void> response =
        mirrorManager
            .get()
            .createMirror(
                clusterId,
                linkName,
                sourceTopicName,
                mirrorTopicName,
                configs,
                replicationFactor
            );

    // 201 Created is fixed up front, and the manager's Void future is the entity the builder
    // resumes with.
    AsyncResponseBuilder.from(Response.status(Response.Status.CREATED))
        .entity(response)
        .asyncResume(asyncResponse);

  }

  /**
   * Here JAX-RS binds mirror_status straight to MirrorStatus. It is null when the parameter is
   * absent and goes to the manager unchanged.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @ResourceName("api.v3.mirrors.list")
  public void listMirrors(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @QueryParam("mirror_status") MirrorStatus mirrorStatus) {

    // Built once before the call and given to MirrorDataList.builder together with the mirrors.
    // For cluster c1 and link l1 the segments are v3, clusters, c1, links, l1, mirrors.
    String mirrorResourceUrl =
          urlFactory.create("v3", "clusters", clusterId, "links", linkName, "mirrors");
    CompletableFuture<ListMirrorsResponse> response =
        mirrorManager
            .get()
            .listMirrors(clusterId, linkName, mirrorStatus)
            .thenApply(
                mirrors ->
                    ListMirrorsResponse.create(
                        MirrorDataList.builder(mirrorResourceUrl, mirrors).build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }

  /**
   * include_state_transition_errors is a boxed Boolean, null when absent, and is passed to the
   * manager as is.
   */
  @GET
  @Path("/{mirrorTopicName}")
  @Produces(MediaType.APPLICATION_JSON)
  @ResourceName("api.v3.mirrors.get")
  public void getMirror(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @PathParam("mirrorTopicName") String mirrorTopicName,
      @QueryParam("include_state_transition_errors") Boolean includeStateTransitionErrors) {

    CompletableFuture<GetMirrorResponse> response =
        mirrorManager
            .get()
            .getMirror(clusterId, linkName, mirrorTopicName, includeStateTransitionErrors)
            .thenApply(mirrorOptional -> {
              // An empty Optional becomes MirrorTopicNotFoundException. That completes the
              // returned future exceptionally, so no response body is built.
              Mirror mirror = mirrorOptional.orElseThrow(
                      () -> new MirrorTopicNotFoundException(mirrorTopicName));
              // The self URL ends with the topic name held by the returned Mirror, not the
              // mirrorTopicName path parameter.
              return GetMirrorResponse.create(
                  MirrorData.fromMirror(mirror)
                      .setMetadata(
                          Metadata.builder()
                              .setSelf(
                                  urlFactory.create(
                                      "v3",
                                      "clusters",
                                      clusterId,
                                      "links",
                                      linkName,
                                      "mirrors",
                                      mirror.getMirrorTopicName()))
                              .build())
                      .build());
            });

    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
