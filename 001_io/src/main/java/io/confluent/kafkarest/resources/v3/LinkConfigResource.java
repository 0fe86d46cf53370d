/*
 * Serves the configuration of one cluster link: listing all its configs, reading one, updating
 * one, and resetting one through DELETE. Reads go through the link config manager's futures and
 * are mapped to response entities by toLinkConfigData, which gives each config a self link. Writes
 * return no body and answer with status 204. Every handler suspends the request and resumes it
 * when the manager's future completes.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.LinkConfigManager;
import io.confluent.kafkarest.entities.LinkConfig;
import io.confluent.kafkarest.entities.v3.GetLinkConfigResponse;
import io.confluent.kafkarest.entities.v3.LinkConfigData;
import io.confluent.kafkarest.entities.v3.LinkConfigDataList;
import io.confluent.kafkarest.entities.v3.ListLinkConfigsResponse;
import io.confluent.kafkarest.entities.v3.Resource;
import io.confluent.kafkarest.entities.v3.ResourceCollection;
import io.confluent.kafkarest.entities.v3.UpdateLinkConfigRequest;
import io.confluent.kafkarest.exceptions.InvalidConfigNameException;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.validation.Valid;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/v3/clusters/{clusterId}/links/{linkName}/configs")
@ResourceAccesslistFeature.ResourceName("api.v3.link-configs.*")
public final class LinkConfigResource {

  private static final Logger log = LoggerFactory.getLogger(LinkResource.class);
  /**
   * Resolved through get() for each request.
   */
  private final Provider<LinkConfigManager> linkConfigManager;
  private final UrlFactory urlFactory;

  @Inject
  public LinkConfigResource(Provider<LinkConfigManager> linkConfigManager,
                            UrlFactory urlFactory) {
    this.linkConfigManager = Objects.requireNonNull(linkConfigManager);
    this.urlFactory = Objects.requireNonNull(urlFactory);
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.link-configs.list")
  @ResourceAccesslistFeature.ResourceName("api.v3.link-configs.list")
  public void listLinkConfigs(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName) {
    // Configs are sorted by name before mapping, so the list order does not depend on the order
    // the manager returns them in. For names b and a, the response lists a then b. The
    // collection's self link points at this link's configs endpoint, and each entry gets its own
    // link.
    CompletableFuture<ListLinkConfigsResponse> response =
        linkConfigManager
            .get()
            .listLinkConfigs(clusterId, linkName)
            .thenApply(
                configs ->
                    ListLinkConfigsResponse.create(
                        LinkConfigDataList.builder()
                            .setData(
                                configs.stream()
                                    .sorted(Comparator.comparing(LinkConfig::getName))
                                    .map(this::toLinkConfigData)
                                    .collect(Collectors.toList()))
                            .setMetadata(
                                ResourceCollection.Metadata.builder()
                                    .setSelf(
                                        urlFactory.create(
                                            "v3", "clusters", clusterId, "links", linkName,
                                            "configs"))
                                    .build())
                            .build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }

  @GET
  @Path("/{configName}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.link-configs.get")
  @ResourceAccesslistFeature.ResourceName("api.v3.link-configs.get")
  public void getLinkConfig(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @PathParam("configName") String configName) {
    // The manager yields an Optional. An empty one becomes an InvalidConfigNameException inside
    // the future, so an unknown config name completes the response exceptionally instead of
    // producing an empty body.
    CompletableFuture<GetLinkConfigResponse> response =
        linkConfigManager
            .get()
            .getLinkConfig(clusterId, linkName, configName)
            .thenApply(
                linkConfig ->
                    linkConfig.orElseThrow(
                        () -> new InvalidConfigNameException(configName)))
            .thenApply(linkConfig -> GetLinkConfigResponse.create(toLinkConfigData(linkConfig)));

    AsyncResponses.asyncResume(asyncResponse, response);
  }

  /**
   * Builds the link from the config's own cluster id, link name and name, not from the request
   * path. For cluster "c1", link "l1" and config "x" the segments are v3, clusters, c1, links, l1,
   * configs, x. The list and single-get handlers both use it, so they render a config identically.
   */
  private LinkConfigData toLinkConfigData(LinkConfig linkConfig) {
    return LinkConfigData.fromLinkConfig(linkConfig)
        .setMetadata(
            Resource.Metadata.builder()
                .setSelf(
                    urlFactory.create(
                        "v3",
                        "clusters",
                        linkConfig.getClusterId(),
                        "links",
                        linkConfig.getLinkName(),
                        "configs",
                        linkConfig.getName()))
                .build())
        .build();
  }

  @PUT
  @Path("/{configName}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.link-configs.update")
  @ResourceAccesslistFeature.ResourceName("api.v3.link-configs.update")
  public void updateLinkConfig(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @PathParam("configName") String configName,
      @Valid UpdateLinkConfigRequest request) {
    // A request without a value passes null to the manager rather than an empty string, and the
    // manager decides what null means.
    String newValue = request.getValue().orElse(null);
    CompletableFuture<Void> response =
        linkConfigManager
            .get()
            .updateLinkConfig(clusterId, linkName, configName, newValue);

    // The future completes with no value, so on success only the 204 status set up front reaches
    // the client.
    AsyncResponses.AsyncResponseBuilder.from(Response.status(Response.Status.NO_CONTENT))
        .entity(response)
        .asyncResume(asyncResponse);
  }

  @DELETE
  @Path("/{configName}")
  @Produces(MediaType.APPLICATION_JSON)
  @PerformanceMetric("v3.link-configs.delete")
  @ResourceAccesslistFeature.ResourceName("api.v3.link-configs.delete")
  public void resetLinkConfig(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @PathParam("configName") String configName) {
    // Has the same shape as the update but takes no body, so the manager is told only which config
    // to reset.
    CompletableFuture<Void> response =
        linkConfigManager
            .get()
            .resetLinkConfig(clusterId, linkName, configName);

    AsyncResponses.AsyncResponseBuilder.from(Response.status(Response.Status.NO_CONTENT))
        .entity(response)
        .asyncResume(asyncResponse);
  }
}
