/*
 * Handles POST on a cluster link's mirrors:reverse-and-pause-mirror path. The validated body names
 * mirror topics, directly and through a pattern, and MirrorManager.reverseAndPauseMirrors acts on
 * them, honouring validate_only. The per-topic results come back as a future. AlterMirrorHelper
 * wraps that future into an AlterMirrorsResponse whose self link is the link's mirrors collection,
 * and the suspended request is resumed from it.
 */
package io.confluent.kafkarest.resources.v3;

import io.confluent.kafkarest.controllers.MirrorManager;
import io.confluent.kafkarest.entities.v3.AlterMirrorsRequest;
import io.confluent.kafkarest.entities.v3.AlterMirrorsResponse;
import io.confluent.kafkarest.extension.ResourceAccesslistFeature;
import io.confluent.kafkarest.resources.AsyncResponses;
import io.confluent.kafkarest.response.UrlFactory;
import io.confluent.kafkarest.utils.AlterMirrorHelper;
import io.confluent.rest.annotations.PerformanceMetric;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.validation.Valid;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.container.Suspended;
import jakarta.ws.rs.core.MediaType;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reverses, with the mirroring back paused, mirror topics on one cluster link, like FailoverMirrorAction. */
@Path("/v3/clusters/{clusterId}/links/{linkName}/mirrors:reverse-and-pause-mirror")
@ResourceAccesslistFeature.ResourceName("api.v3.mirrors.*")
public final class ReverseAndPauseMirrorAction {

  private static final Logger log = LoggerFactory.getLogger(ReverseAndPauseMirrorAction.class);
  /**
   * Obtained from the Provider during each request rather than stored as an instance, so
   * construction does not depend on the manager.
   */
  private final Provider<MirrorManager> mirrorManager;
  private final UrlFactory urlFactory;

  @Inject
  public ReverseAndPauseMirrorAction(
      Provider<MirrorManager> mirrorManager,
      UrlFactory urlFactory) {
    // Constructor rejects a null Provider or UrlFactory with NullPointerException.
    this.mirrorManager = Objects.requireNonNull(mirrorManager);
    this.urlFactory = Objects.requireNonNull(urlFactory);
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  @ResourceAccesslistFeature.ResourceName("api.v3.mirrors.reverse-and-pause-mirror")
  @PerformanceMetric("v3.mirrors.reverse-and-pause-mirror")
  public void reverseAndPauseMirrors(
      @Suspended AsyncResponse asyncResponse,
      @PathParam("clusterId") String clusterId,
      @PathParam("linkName") String linkName,
      @QueryParam("validate_only") boolean validateOnly,
      @Valid AlterMirrorsRequest request) {
    CompletableFuture<AlterMirrorsResponse> response =
        AlterMirrorHelper.alterMirrors(urlFactory, clusterId, linkName, () ->
        mirrorManager.get().reverseAndPauseMirrors(clusterId, linkName, request.getMirrorTopicNames(),
            request.getMirrorTopicNamePattern(), validateOnly));
    // Returns without waiting for the future; finishing the suspended asyncResponse is left to
    // AsyncResponses.asyncResume.
    AsyncResponses.asyncResume(asyncResponse, response);
  }
}
