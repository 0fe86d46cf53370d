/*
 * Serves one GET endpoint that lists mirror topics across all links of a cluster, optionally
 * narrowed by a mirror_status query value. The raw string is converted with
 * MirrorStatus.fromString, and the MirrorManager taken from the provider returns the mirrors.
 * MirrorDataList.builder turns them into the response, using a single collection URL built before
 * the call.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.MirrorManager;
import io.confluent.kafkarest.entities.MirrorStatus;
import io.confluent.kafkarest.entities.v3.ListMirrorsResponse;
import io.confluent.kafkarest.entities.v3.MirrorDataList;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature.ResourceName;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.UrlFactory;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;

import java.util.concurrent.CompletableFuture;

import static java.util.Objects.requireNonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/v3/clusters/{clusterId}/links/-/mirrors")
@ResourceName("api.v3.mirrors.*")
public final class ListAllMirrorsAction {
  private static final Logger log = LoggerFactory.getLogger(ListAllMirrorsAction.class);
  private final Provider<MirrorManager> mirrorManager;
  private final UrlFactory urlFactory;

  @Inject
  public ListAllMirrorsAction(Provider<MirrorManager> mirrorManager, UrlFactory urlFactory) {
    this.mirrorManager = requireNonNull(mirrorManager);
    this.urlFactory = requireNonNull(urlFactory);
  }

  /**
   * mirror_status arrives as a plain String, null when the parameter is absent. Its conversion is
   * left to MirrorStatus.fromString rather than to JAX-RS parameter binding.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @ResourceName("api.v3.mirrors.list-all")
  public void listAllMirrors(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @QueryParam("mirror_status") String mirrorStatus) {

    // Built once, outside the callback, with '-' in the link position to match this class's @Path.
    // The same string is handed to MirrorDataList.builder together with the mirrors.
    String mirrorResourceUrl =
        urlFactory.create("v3", "clusters", clusterId, "links", "-", "mirrors");
    CompletableFuture<ListMirrorsResponse> response =
        mirrorManager
            .get()
            .listMirrors(clusterId, MirrorStatus.fromString(mirrorStatus))
            .thenApply(
                mirrors ->
                    ListMirrorsResponse.create(MirrorDataList.builder(mirrorResourceUrl, mirrors)
                        .build()));

    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
