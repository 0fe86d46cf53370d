/*
 * Shared body of the mirror action resources. It builds metadata whose self URL is the link's
 * mirrors path, runs the given change, and wraps its per-topic results into an
 * AlterMirrorsResponse.
 */
package io.confluent.kafkarest.utils;

import io.confluent.kafkarest.entities.AlterMirrors;
import io.confluent.kafkarest.entities.v3.AlterMirrorsResponse;
import io.confluent.kafkarest.entities.v3.ResourceCollection;
import io.confluent.kafkarest.response.UrlFactory;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/** Runs a mirror state change and answers with its outcome per mirror topic, under the link's mirrors URL. */
public final class AlterMirrorHelper {

  private AlterMirrorHelper() {
  }

  public static CompletableFuture<AlterMirrorsResponse> alterMirrors(
      UrlFactory urlFactory, String clusterId, String linkName, Supplier<CompletableFuture<List<AlterMirrors>>> alter) {
    // Built before alter runs; for cluster c1 and link l1 the URL is made from the segments
    // v3/clusters/c1/links/l1/mirrors.
    ResourceCollection.Metadata metadata = ResourceCollection.Metadata.builder()
        .setSelf(urlFactory.create("v3", "clusters", clusterId, "links", linkName, "mirrors"))
        .build();
    // If the supplied future fails, thenApply passes that failure on and no response is built.
    return alter.get().thenApply(results -> AlterMirrorsResponse.create(metadata, results));
  }
}
