/*
 * JSON wrapper holding a single scope.
 */
package io.confluent.rbacapi.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.confluent.security.authorizer.Scope;

/**
 * The scope of an RBAC API request.
 */
public class MdsScope {
  private final Scope scope;

  @JsonCreator
  public MdsScope(@JsonProperty("scope") Scope scope) {
    this.scope = scope;
  }

  /**
   * Because the method has no get prefix, this annotation lets Jackson write scope() as the
   * "scope" property that the creator reads back.
   */
  @JsonProperty
  public Scope scope() {
    return scope;
  }
}
