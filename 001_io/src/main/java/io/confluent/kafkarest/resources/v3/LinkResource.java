/*
 * Serves the cluster-link REST endpoints under one cluster: delete, list, get and create. Each
 * handler suspends the request and calls the LinkManager taken from the injected provider. It then
 * turns the returned future into a response body or a fixed status and resumes the request through
 * AsyncResponses. List and get build each link's self URL from the cluster ID and the link name
 * through the shared UrlFactory; list does this in toLinkDataList. Create first flattens the
 * request's config entries into a plain map, then hands every link parameter to the manager.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.LinkManager;
import io.confluent.kafkarest.entities.Link;
import io.confluent.kafkarest.entities.v3.CreateLinkRequest;
import io.confluent.kafkarest.entities.v3.GetLinkResponse;
import io.confluent.kafkarest.entities.v3.LinkData;
import io.confluent.kafkarest.entities.v3.LinkDataList;
import io.confluent.kafkarest.entities.v3.ListLinksResponse;
import io.confluent.kafkarest.entities.v3.Resource.Metadata;
import io.confluent.kafkarest.entities.v3.ResourceCollection;
import io.confluent.kafkarest.exceptions.ClusterLinkNotFoundException;
import io.confluent.kafkarest.exceptions.InvalidRequestBodyException;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature.ResourceName;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.resources.AsyncResponses.AsyncResponseBuilder;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import static java.util.Objects.requireNonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resource exposing create, list, get and delete operations on cluster links. */
@Path("/v3/clusters/{clusterId}/links")
@ResourceName("api.v3.links.*")
public final class LinkResource {
  private static final Logger log = LoggerFactory.getLogger(LinkResource.class);

  /**
   * Looked up with get() on every request rather than kept as a resolved LinkManager, so each call
   * uses whatever instance the provider returns at that moment.
   */
  private final Provider<LinkManager> linkManager;
  private final UrlFactory urlFactory;

  @Inject
  public LinkResource(Provider<LinkManager> linkManager, UrlFactory urlFactory) {
    this.linkManager = requireNonNull(linkManager);
    this.urlFactory = requireNonNull(urlFactory);
  }

  /**
   * Deletes one link. force and validate_only default to false when absent and are passed straight
   * to the manager.
   */
  @DELETE
  @Path("/{linkName}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.links.delete")
  @ResourceName("api.v3.links.delete")
  public void deleteLink(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @QueryParam("force") @DefaultValue("false") boolean force,
      @QueryParam("validate_only") @DefaultValue("false") boolean validateOnly) {

    CompletableFuture<Void> response =
        linkManager.get().deleteLink(clusterId, linkName, force, validateOnly);

    // The 204 No Content status is fixed before the deletion's outcome is known. The manager's
    // Void future is handed to the builder as the entity, and the builder resumes the suspended
    // request with it.
    AsyncResponseBuilder.from(Response.status(Response.Status.NO_CONTENT))
        .entity(response)
        .asyncResume(asyncResponse);
  }

  /**
   * Maps each Link to LinkData in list order and attaches a self URL built from the given cluster
   * ID and the link's own name. For cluster c1 and link l1 the segments are v3, clusters, c1,
   * links, l1. An empty input gives an empty list.
   */
  private List<LinkData> toLinkDataList(List<Link> links, String clusterId) {
    return links.stream()
        .map(
            link ->
                LinkData.fromLink(link)
                    .setMetadata(
                        Metadata.builder()
                            .setSelf(
                                urlFactory.create(
                                    "v3",
                                    "clusters",
                                    clusterId,
                                    "links",
                                    link.getLinkName()))
                            .build())
                    .build())
        .collect(Collectors.toList());
  }

  /**
   * Lists every link the manager returns for the cluster. The collection self URL stops at links,
   * and each item gets its own URL through toLinkDataList.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.links.list")
  @ResourceName("api.v3.links.list")
  public void listLinks(
      @Suspended AsyncResponse asyncResponse, @PathParam("clusterId") String clusterId) {

    // The body is built inside thenApply, so a failed listLinks future skips this step and reaches
    // asyncResume as a failure.
    CompletableFuture<ListLinksResponse> response =
        linkManager
            .get()
            .listLinks(clusterId)
            .thenApply(
                links ->
                    ListLinksResponse.create(
                        LinkDataList.builder()
                            .setMetadata(
                                ResourceCollection.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create("v3", "clusters", clusterId, "links"))
                                    .build())
                            .setData(toLinkDataList(links, clusterId))
                            .build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }

  /**
   * include_tasks is a boxed Boolean, so it is null when the query parameter is absent, and it is
   * passed to the manager unchanged.
   */
  @GET
  @Path("/{linkName}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.links.get")
  @ResourceName("api.v3.links.get")
  public void getLink(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @QueryParam("include_tasks") Boolean includeTasks) {

    // An empty Optional is turned into ClusterLinkNotFoundException inside thenApply. That
    // completes the future exceptionally, so the second thenApply never builds a body. The self
    // URL uses the name on the returned Link, not the path parameter.
    CompletableFuture<GetLinkResponse> response =
        linkManager
            .get()
            .getLink(clusterId, linkName, includeTasks)
            .thenApply(link -> link.orElseThrow(() -> new ClusterLinkNotFoundException(linkName)))
            .thenApply(
                link ->
                    GetLinkResponse.create(
                        LinkData.fromLink(link)
                            .setMetadata(
                                Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3",
                                            "clusters",
                                            clusterId,
                                            "links",
                                            link.getLinkName()))
                                    .build())
                            .build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }

  /**
   * Creates a link named by the required link_name query parameter, with the source, destination,
   * remote and link IDs taken from the body. validate_link defaults to true and validate_only to
   * false.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.links.create")
  @ResourceName("api.v3.links.create")
  public void createLink(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @NotNull(message = "link_name is required") @QueryParam("link_name") String linkName,
      @QueryParam("validate_link") @DefaultValue("true") boolean validateLink,
      @QueryParam("validate_only") @DefaultValue("false") boolean validateOnly,
      @Valid CreateLinkRequest request) {

    // Entries whose value is absent are dropped before collecting, so they never reach the manager
    // and never count as duplicates. For [a=1, b=(none), a=(none)] the map is {a=1}. For [a=1,
    // a=2] the merge function throws.
    Map<String, String> configs =
        request.getConfigs().stream()
            .filter(entry -> entry.getValue().isPresent())
            .collect(
                Collectors.toMap(
                    CreateLinkRequest.ConfigEntry::getName,
                    entry -> entry.getValue().get(),
                    (oldValue, newValue) -> {
                      // Two present values under one name abort the whole request with a body
                      // error rather than letting the later value win. The message names the key.
                      throw new InvalidRequestBodyException(
                          "Duplicate config entry detected for key: " + request.getConfigs().stream()
                              .filter(entry -> entry.getValue().isPresent())
                              .map(CreateLinkRequest.ConfigEntry::getName)
                              .filter(name -> request.getConfigs().stream().filter(entry -> entry.getValue().isPresent()
                                  && entry.getName().equals(name)).count() > 1)
                              .findFirst().get());
                    }));

    // The filtered map is passed, not the raw entries, together with both validation flags.
    CompletableFuture<Void> response =
        linkManager
            .get()
            .createLink(
                clusterId,
                request.getSourceClusterId(),
                request.getDestinationClusterId(),
                request.getRemoteClusterId(),
                request.getClusterLinkId(),
                linkName,
                configs,
                validateLink,
                validateOnly);

    // The 201 Created status is set before the manager's future completes. The Void future is
    // handed over as the entity for the builder to resume with.
    AsyncResponseBuilder.from(Response.status(Response.Status.CREATED))
        .entity(response)
        .asyncResume(asyncResponse);
  }
}
