package io.confluent.kafkarest.exceptions;

/** A cluster link that cannot be created as asked: 400. */
public final class InvalidClusterLinkException extends StatusCodeException {

  public InvalidClusterLinkException(org.apache.kafka.common.errors.InvalidClusterLinkException cause) {
    super(400, cause.getMessage(), cause);
  }
}
