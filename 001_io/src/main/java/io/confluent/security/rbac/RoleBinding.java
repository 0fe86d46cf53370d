/*
 * Immutable grant of a named role to one principal at one scope, optionally narrowed to resource
 * patterns; value equality lets the cache's set drop repeated bindings.
 */
package io.confluent.security.rbac;

import io.confluent.security.authorizer.ResourcePattern;
import io.confluent.security.authorizer.Scope;

import java.util.Collection;
import java.util.Objects;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * A role given to a principal in a scope, for the listed resources when the role is bound with
 * resources.
 */
public class RoleBinding {
  private final KafkaPrincipal principal;
  /**
   * Matched by exact string comparison against Role.name when the authorizer looks up the role's
   * policies.
   */
  private final String role;
  private final Scope scope;
  /**
   * Read only for policies bound with resources, and for those an empty collection grants nothing.
   */
  private final Collection<ResourcePattern> resources;

  public RoleBinding(KafkaPrincipal principal, String role, Scope scope,
                     Collection<ResourcePattern> resources) {
    this.principal = principal;
    this.role = role;
    this.scope = scope;
    this.resources = resources;
  }

  public KafkaPrincipal principal() {
    return principal;
  }

  public String role() {
    return role;
  }

  public Scope scope() {
    return scope;
  }

  public Collection<ResourcePattern> resources() {
    return resources;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RoleBinding)) {
      return false;
    }
    RoleBinding that = (RoleBinding) o;
    // principal, role and scope must be non-null or this throws; resources may be null and compare
    // by the collection's own equals.
    return principal.equals(that.principal) && role.equals(that.role) && scope.equals(that.scope)
        && Objects.equals(resources, that.resources);
  }

  @Override
  public int hashCode() {
    return Objects.hash(principal, role, scope, resources);
  }
}
