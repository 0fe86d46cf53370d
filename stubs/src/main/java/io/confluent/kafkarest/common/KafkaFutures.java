// Stands in for the maker's REST server helper that turns a KafkaFuture into a CompletableFuture completed with
// the same value or failed with the same (unwrapped) exception.
package io.confluent.kafkarest.common;

import java.util.concurrent.CompletableFuture;
import org.apache.kafka.common.KafkaFuture;

public final class KafkaFutures {

  private KafkaFutures() {
  }

  public static <T> CompletableFuture<T> toCompletableFuture(KafkaFuture<T> future) {
    CompletableFuture<T> result = new CompletableFuture<>();
    future.whenComplete((value, error) -> {
      if (error != null) {
        result.completeExceptionally(error);
      } else {
        result.complete(value);
      }
    });
    return result;
  }
}
