/*
 * Maps failures from admin-client cluster-link calls onto the REST layer's exception types.
 * catchClusterLinkingExceptions attaches a handler that passes successful values through
 * unchanged. Each error is unwrapped and translated by toRestException, then rethrown, so the
 * returned future fails with the REST exception.
 */
package io.confluent.kafkarest.controllers;

import io.confluent.kafkarest.exceptions.BadRequestException;
import io.confluent.kafkarest.exceptions.ClusterLinkNotFoundException;
import io.confluent.kafkarest.exceptions.InvalidClusterLinkException;
import jakarta.ws.rs.ForbiddenException;
import jakarta.ws.rs.NotFoundException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import org.apache.kafka.common.errors.AuthorizationException;
import org.apache.kafka.common.errors.BrokerIdNotRegisteredException;
import org.apache.kafka.common.errors.BrokerNotAvailableException;
import org.apache.kafka.common.errors.InvalidConfigurationException;
import org.apache.kafka.common.errors.InvalidReplicationFactorException;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.TimeoutException;
import org.apache.kafka.common.errors.TopicExistsException;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.errors.UnsupportedVersionException;

/** Turns the admin client's cluster-link errors into the REST errors they answer with. */
final class ErrorUtils {

  private ErrorUtils() {
  }

  static <T> CompletableFuture<T> catchClusterLinkingExceptions(CompletableFuture<T> future) {
    // Throwing inside handle fails the returned future. CompletableFuture wraps the thrown
    // exception in a CompletionException unless it already is one.
    return future.handle((value, error) -> {
      if (error == null) {
        return value;
      }
      throw toRestException(error);
    });
  }

  private static RuntimeException toRestException(Throwable error) {
    // Strips wrapper layers so the type checks below see the underlying Kafka error. For example,
    // an ExecutionException wrapping a CompletionException wrapping a TopicExistsException ends at
    // the TopicExistsException, which becomes a BadRequestException with its message. A wrapper
    // with no cause is kept as it is.
    while ((error instanceof CompletionException || error instanceof ExecutionException) && error.getCause() != null) {
      error = error.getCause();
    }
    // The Kafka cluster-link exceptions are named in full because the REST exceptions with the
    // same simple names are imported.
    if (error instanceof org.apache.kafka.common.errors.ClusterLinkNotFoundException) {
      return new ClusterLinkNotFoundException(error);
    } else if (error instanceof org.apache.kafka.common.errors.InvalidClusterLinkException) {
      return new InvalidClusterLinkException((org.apache.kafka.common.errors.InvalidClusterLinkException) error);
    } else if (error instanceof InvalidRequestException || error instanceof InvalidConfigurationException
        || error instanceof TopicExistsException || error instanceof InvalidReplicationFactorException) {
      return new BadRequestException(error.getMessage());
    } else if (error instanceof UnknownTopicOrPartitionException || error instanceof BrokerNotAvailableException
        || error instanceof BrokerIdNotRegisteredException) {
      return new NotFoundException(error.getMessage());
    } else if (error instanceof AuthorizationException) {
      return new ForbiddenException(error.getMessage());
    } else if (error instanceof TimeoutException) {
      return new io.confluent.kafkarest.exceptions.TimeoutException(error);
    } else if (error instanceof UnsupportedVersionException) {
      return new io.confluent.kafkarest.exceptions.UnsupportedVersionException(error.getMessage());
    }
    // Unmapped runtime errors pass through unchanged. Checked ones are wrapped in a
    // CompletionException, because this method must return a RuntimeException.
    return error instanceof RuntimeException ? (RuntimeException) error : new CompletionException(error);
  }
}
