package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;

/** The mirror topics a state change applies to: by name or by a name pattern (a regular expression). */
public final class AlterMirrorsRequest {
  private final Set<String> mirrorTopicNames;
  private final String mirrorTopicNamePattern;

  @JsonCreator
  public AlterMirrorsRequest(
      @JsonProperty("mirror_topic_names") Set<String> mirrorTopicNames,
      @JsonProperty("mirror_topic_name_pattern") String mirrorTopicNamePattern) {
    this.mirrorTopicNames = mirrorTopicNames;
    this.mirrorTopicNamePattern = mirrorTopicNamePattern;
  }

  public Set<String> getMirrorTopicNames() {
    return mirrorTopicNames;
  }

  public String getMirrorTopicNamePattern() {
    return mirrorTopicNamePattern;
  }
}
