/*
 * Holds the in-memory authorization state: fixed role definitions, a set of role bindings that
 * only grows, and one replaceable group set per user. Bindings by scope and the known scopes are
 * both found by scanning the whole binding set, so each lookup costs time linear in the number of
 * bindings.
 */
package io.confluent.security.auth.metadata;

import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.RbacRoles;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * The security metadata the authorizer works from: role definitions, role bindings and the
 * groups of each user.
 */
public class AuthCache {
  private final RbacRoles rbacRoles;
  /**
   * Concurrent key set, so bindings can be added while readers stream over it; bindings equal by
   * RoleBinding.equals are stored once.
   */
  private final Set<RoleBinding> roleBindings = ConcurrentHashMap.newKeySet();
  private final Map<KafkaPrincipal, Set<KafkaPrincipal>> groups = new ConcurrentHashMap<>();

  public AuthCache(RbacRoles rbacRoles) {
    this.rbacRoles = rbacRoles;
  }

  public RbacRoles rbacRoles() {
    return rbacRoles;
  }

  public void addRoleBinding(RoleBinding roleBinding) {
    roleBindings.add(roleBinding);
  }

  public void setGroups(KafkaPrincipal user, Set<KafkaPrincipal> userGroups) {
    // Replaces any group set stored before for this user rather than merging with it.
    groups.put(user, userGroups);
  }

  public Collection<KafkaPrincipal> groups(KafkaPrincipal user) {
    // A user with no stored groups gets an empty set rather than null.
    return groups.getOrDefault(user, Collections.emptySet());
  }

  public Set<RoleBinding> rbacRoleBindings(Scope scope) {
    // Exact scope equality, so a binding made at an enclosing scope is not returned here.
    return roleBindings.stream().filter(b -> b.scope().equals(scope)).collect(Collectors.toSet());
  }

  public Set<Scope> knownScopes() {
    return roleBindings.stream().map(RoleBinding::scope).collect(Collectors.toSet());
  }
}
