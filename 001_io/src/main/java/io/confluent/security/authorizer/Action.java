/*
 * Immutable description of one access request, an operation on a named resource of a given type
 * within a scope; the authorizer judges each action on its own.
 */
package io.confluent.security.authorizer;

import io.confluent.security.roledefinitions.Operation;
import io.confluent.security.roledefinitions.ResourceType;

/**
 * An operation on a named resource in a scope, as asked of the authorizer.
 */
public class Action {
  private final Scope scope;
  private final ResourceType resourceType;
  /**
   * Matched against binding patterns literally, by prefix, or against the wildcard "*".
   */
  private final String resourceName;
  private final Operation operation;

  public Action(Scope scope, ResourceType resourceType, String resourceName, Operation operation) {
    this.scope = scope;
    this.resourceType = resourceType;
    this.resourceName = resourceName;
    this.operation = operation;
  }

  public Scope scope() {
    return scope;
  }

  public ResourceType resourceType() {
    return resourceType;
  }

  public String resourceName() {
    return resourceName;
  }

  public Operation operation() {
    return operation;
  }
}
