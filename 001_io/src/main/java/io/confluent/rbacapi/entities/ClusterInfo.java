/*
 * Value pairing a cluster name with its scope, read from JSON through the creator and compared by
 * both fields.
 */
package io.confluent.rbacapi.entities;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.confluent.rbacapi.validation.v1.V1ValidScope;
import io.confluent.security.authorizer.Scope;

import java.util.Objects;

/**
 * A cluster of the cluster registry: a name for a scope.
 */
public class ClusterInfo {
  private final String clusterName;
  /**
   * Bean Validation constraint, checked only when a validator runs on this object; the constructor
   * does not check it.
   */
  @V1ValidScope
  private final Scope scope;

  @JsonCreator
  public ClusterInfo(@JsonProperty("clusterName") String clusterName,
                     @JsonProperty("scope") Scope scope) {
    this.clusterName = clusterName;
    this.scope = scope;
  }

  public String getClusterName() {
    return clusterName;
  }

  public Scope getScope() {
    return scope;
  }

  @Override
  public boolean equals(Object o) {
    // Uses instanceof, so a subclass instance can equal a ClusterInfo; a null in the same field on
    // both sides compares equal through Objects.equals.
    return o instanceof ClusterInfo && Objects.equals(clusterName, ((ClusterInfo) o).clusterName)
        && Objects.equals(scope, ((ClusterInfo) o).scope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(clusterName, scope);
  }
}
