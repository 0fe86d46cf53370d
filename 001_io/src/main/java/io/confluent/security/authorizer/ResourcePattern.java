/*
 * Immutable resource pattern that Jackson reads and writes through the annotated constructor and
 * accessors, with value equality so equal patterns collapse in sets and compare equal inside role
 * bindings.
 */
package io.confluent.security.authorizer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.confluent.security.roledefinitions.ResourceType;

import java.util.Objects;

import org.apache.kafka.common.resource.PatternType;

/**
 * Resources of one type named literally or by prefix.
 */
public class ResourcePattern {
  private final ResourceType resourceType;
  private final String name;
  /**
   * The authorizer treats PREFIXED as a name prefix and any other type as a literal name or the
   * wildcard "*".
   */
  private final PatternType patternType;

  @JsonCreator
  public ResourcePattern(@JsonProperty("resourceType") ResourceType resourceType,
                         @JsonProperty("name") String name,
                         @JsonProperty("patternType") PatternType patternType) {
    this.resourceType = resourceType;
    this.name = name;
    this.patternType = patternType;
  }

  @JsonProperty
  public ResourceType resourceType() {
    return resourceType;
  }

  @JsonProperty
  public String name() {
    return name;
  }

  @JsonProperty
  public PatternType patternType() {
    return patternType;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourcePattern)) {
      return false;
    }
    ResourcePattern that = (ResourcePattern) o;
    // All three fields must match, and a null field equals only a null field.
    return Objects.equals(resourceType, that.resourceType) && Objects.equals(name, that.name)
        && patternType == that.patternType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(resourceType, name, patternType);
  }

  @Override
  public String toString() {
    // Joins type, pattern type and name with colons, for example Topic:PREFIXED:orders-.
    return resourceType + ":" + patternType + ":" + name;
  }
}
