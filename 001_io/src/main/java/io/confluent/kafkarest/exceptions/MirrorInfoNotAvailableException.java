package io.confluent.kafkarest.exceptions;

/** No leader of a mirror partition reported how far its source is, so its lag is not known yet: 503. */
public final class MirrorInfoNotAvailableException extends StatusCodeException {

  public MirrorInfoNotAvailableException(String partition) {
    super(503, "Mirror information of partition " + partition + " is not available yet.", null);
  }
}
