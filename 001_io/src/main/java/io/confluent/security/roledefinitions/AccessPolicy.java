/*
 * A role's access policy as read from role-definition JSON: a flag saying whether it needs the
 * binding's resource patterns, plus operation names per resource type name. The authorizer checks
 * whether an action's operation is in the set allowedOperations(ResourceType) returns.
 */
package io.confluent.security.roledefinitions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The operations a role allows per resource type. A policy bound with resources applies only to
 * the resources named in a role binding; otherwise it applies to every resource in the scope.
 */
public class AccessPolicy {
  private final boolean bindWithResource;
  /**
   * Resource types and operations are held as plain strings and turned into Operation values only
   * on lookup.
   */
  private final List<ResourceOperations> allowedOperations;

  @JsonCreator
  public AccessPolicy(@JsonProperty("bindWithResource") boolean bindWithResource,
                      @JsonProperty("allowedOperations") List<ResourceOperations> allowedOperations) {
    this.bindWithResource = bindWithResource;
    this.allowedOperations = allowedOperations;
  }

  public boolean bindWithResource() {
    return bindWithResource;
  }

  public Collection<ResourceOperations> allowedOperations() {
    return allowedOperations;
  }

  /**
   * Merges the operations of every entry whose type string equals resourceType.name() into one
   * set; for example entries Topic:[Read] and Topic:[Read, Write] give {Read, Write}, and a type
   * with no entry gives an empty set.
   */
  public Collection<Operation> allowedOperations(ResourceType resourceType) {
    return allowedOperations.stream()
        .filter(ro -> ro.resourceType().equals(resourceType.name()))
        .flatMap(ro -> ro.operations().stream())
        .map(Operation::new)
        .collect(Collectors.toSet());
  }

  /**
   * One resource type name with the operation names allowed on it, as read from JSON.
   */
  public static class ResourceOperations {
    private final String resourceType;
    private final Collection<String> operations;

    @JsonCreator
    public ResourceOperations(@JsonProperty("resourceType") String resourceType,
                              @JsonProperty("operations") Collection<String> operations) {
      this.resourceType = resourceType;
      this.operations = operations;
    }

    public String resourceType() {
      return resourceType;
    }

    public Collection<String> operations() {
      return operations;
    }
  }
}
