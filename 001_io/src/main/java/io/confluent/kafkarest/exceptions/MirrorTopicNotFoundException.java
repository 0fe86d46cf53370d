package io.confluent.kafkarest.exceptions;

/** No mirror topic has the name asked for: 404. */
public final class MirrorTopicNotFoundException extends StatusCodeException {

  public MirrorTopicNotFoundException(String mirrorTopicName) {
    super(404, "Mirror topic " + mirrorTopicName + " cannot be found.", null);
  }
}
