package io.confluent.security.authorizer;

import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.AccessPolicy;
import io.confluent.security.roledefinitions.Role;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * Role-based authorizer over the auth cache. An action is allowed when a role binding of the
 * principal, or of one of its groups, in a scope containing the action's scope grants the
 * operation on the resource type; a role policy bound with resources also needs one of the
 * binding's patterns to match the resource name.
 */
public class Authorizer {
  private final AuthCache authCache;

  public Authorizer(AuthCache authCache) {
    this.authCache = authCache;
  }

  public List<AuthorizeResult> authorize(KafkaPrincipal principal, String host,
                                         List<Action> actions) {
    Set<KafkaPrincipal> principals = new HashSet<>(authCache.groups(principal));
    principals.add(principal);
    return actions.stream()
        .map(action -> allowed(principals, action) ? AuthorizeResult.ALLOWED : AuthorizeResult.DENIED)
        .collect(Collectors.toList());
  }

  private boolean allowed(Set<KafkaPrincipal> principals, Action action) {
    return authCache.knownScopes().stream()
        .filter(scope -> scope.containsScope(action.scope()))
        .flatMap(scope -> authCache.rbacRoleBindings(scope).stream())
        .filter(binding -> principals.contains(binding.principal()))
        .anyMatch(binding -> grants(binding, action));
  }

  private boolean grants(RoleBinding binding, Action action) {
    for (Role role : authCache.rbacRoles().roles()) {
      if (!role.name().equals(binding.role())) {
        continue;
      }
      for (AccessPolicy policy : role.flatAccessPolicies()) {
        if (policy.allowedOperations(action.resourceType()).contains(action.operation())
            && (!policy.bindWithResource() || binding.resources().stream()
                .anyMatch(pattern -> matches(pattern, action)))) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean matches(ResourcePattern pattern, Action action) {
    if (!pattern.resourceType().equals(action.resourceType())) {
      return false;
    }
    if (pattern.patternType() == PatternType.PREFIXED) {
      return action.resourceName().startsWith(pattern.name());
    }
    return pattern.name().equals("*") || pattern.name().equals(action.resourceName());
  }
}
