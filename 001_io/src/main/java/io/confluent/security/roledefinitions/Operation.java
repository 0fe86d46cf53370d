/*
 * An operation named by a string, written to JSON as the bare string, with equality by name so
 * sets of operations compare by content.
 */
package io.confluent.security.roledefinitions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Objects;

public class Operation {
  private final String name;

  @JsonCreator
  public Operation(String name) {
    this.name = name;
  }

  @JsonValue
  public String name() {
    return name;
  }

  @Override
  public boolean equals(Object o) {
    // Case-sensitive, and a null name equals only another null name.
    return o instanceof Operation && Objects.equals(name, ((Operation) o).name);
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
