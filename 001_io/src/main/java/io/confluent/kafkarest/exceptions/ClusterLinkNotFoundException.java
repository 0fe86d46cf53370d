package io.confluent.kafkarest.exceptions;

/** No cluster link has the name asked for: 404. */
public final class ClusterLinkNotFoundException extends StatusCodeException {

  public ClusterLinkNotFoundException(String linkName) {
    super(404, "Cluster link " + linkName + " cannot be found.", null);
  }

  public ClusterLinkNotFoundException(Throwable cause) {
    super(404, cause.getMessage(), cause);
  }
}
