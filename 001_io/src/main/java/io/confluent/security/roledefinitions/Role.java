/*
 * A role definition read from JSON; the authorizer finds a role by name and tries each of its
 * access policies in turn, ignoring the scope-level keys.
 */
package io.confluent.security.roledefinitions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Map;

/**
 * A role: its name, display name and access policies keyed by the scope level they apply at.
 */
public class Role {
  private final String name;
  private final String displayName;
  /**
   * Keyed by scope level name, though flatAccessPolicies reads only the values.
   */
  private final Map<String, AccessPolicy> accessPolicies;

  @JsonCreator
  public Role(@JsonProperty("name") String name,
              @JsonProperty("displayName") String displayName,
              @JsonProperty("accessPolicies") Map<String, AccessPolicy> accessPolicies) {
    this.name = name;
    this.displayName = displayName;
    this.accessPolicies = accessPolicies;
  }

  public String name() {
    return name;
  }

  public String displayName() {
    return displayName;
  }

  /**
   * Returns the map's values view in the map's own iteration order, so later changes to the map
   * show through.
   */
  public Collection<AccessPolicy> flatAccessPolicies() {
    return accessPolicies.values();
  }
}
