/*
 * A resource type named by a string and serialized as that bare string; equality by exact name is
 * what the authorizer uses to match resource patterns to an action.
 */
package io.confluent.security.roledefinitions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class ResourceType {
  private final String name;

  @JsonCreator
  public ResourceType(String name) {
    this.name = name;
  }

  @JsonValue
  public String name() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourceType && Objects.equals(name, ((ResourceType) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
