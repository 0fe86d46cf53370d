// Stands in for the maker's REST server helper that waits for a list of futures: their values in order, or the
// first failure.
package io.confluent.kafkarest.common;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public final class CompletableFutures {

  private CompletableFutures() {
  }

  public static <T> CompletableFuture<List<T>> allAsList(List<CompletableFuture<T>> futures) {
    return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
        .thenApply(unused -> futures.stream().map(CompletableFuture::join).collect(Collectors.toList()));
  }
}
