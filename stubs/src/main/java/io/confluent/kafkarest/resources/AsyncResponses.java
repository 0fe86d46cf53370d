// Stands in for the maker's REST server helper that resumes a suspended JAX-RS request when a future completes:
// with the value (or the given status and the value) on success, with the cause of the failure otherwise, which the
// host's exception mapper turns into a status.
package io.confluent.kafkarest.resources;

import jakarta.ws.rs.container.AsyncResponse;
import jakarta.ws.rs.core.Response;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public final class AsyncResponses {

  private AsyncResponses() {
  }

  public static <T> void asyncResume(AsyncResponse asyncResponse, CompletableFuture<T> entity) {
    AsyncResponseBuilder.from(Response.ok()).entity(entity).asyncResume(asyncResponse);
  }

  static Throwable unwrap(Throwable error) {
    while ((error instanceof CompletionException || error instanceof ExecutionException) && error.getCause() != null) {
      error = error.getCause();
    }
    return error;
  }

  public static final class AsyncResponseBuilder {
    private final Response.ResponseBuilder responseBuilder;
    private CompletableFuture<?> entity = CompletableFuture.completedFuture(null);

    private AsyncResponseBuilder(Response.ResponseBuilder responseBuilder) {
      this.responseBuilder = responseBuilder;
    }

    public static AsyncResponseBuilder from(Response.ResponseBuilder responseBuilder) {
      return new AsyncResponseBuilder(responseBuilder);
    }

    public AsyncResponseBuilder entity(CompletableFuture<?> entity) {
      this.entity = entity;
      return this;
    }

    public void asyncResume(AsyncResponse asyncResponse) {
      entity.whenComplete((value, error) -> {
        if (error != null) {
          asyncResponse.resume(unwrap(error));
        } else {
          asyncResponse.resume(responseBuilder.entity(value).build());
        }
      });
    }
  }
}
