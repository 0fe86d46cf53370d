/*
 * Decides whether a REST caller may perform an operation on a scope's security metadata. The
 * caller's name from the SecurityContext becomes a User principal, and a Describe of the caller's
 * own principal passes at once. Every other request is a single authorizer check, and a refusal
 * throws AuthorizationException.
 */
package io.confluent.rbacapi.authorizer;

import io.confluent.security.authorizer.Action;
import io.confluent.security.authorizer.AuthorizeResult;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.roledefinitions.Operation;
import io.confluent.security.roledefinitions.ResourceType;

import jakarta.ws.rs.core.SecurityContext;

import java.util.Collections;

import org.apache.kafka.common.errors.AuthorizationException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * Checks a REST caller's access to the security metadata (role bindings and the like) of a scope.
 */
public class SecurityMetadataAuthorizer {
  private static final ResourceType SECURITY_METADATA = new ResourceType("SecurityMetadata");
  private static final Operation DESCRIBE = new Operation("Describe");

  private final Authorizer authorizer;

  public SecurityMetadataAuthorizer(Authorizer authorizer) {
    this.authorizer = authorizer;
  }

  public KafkaPrincipal userPrincipal(SecurityContext context) {
    // Needs an authenticated context, since a null user principal throws NullPointerException
    // here; the type is always User.
    return new KafkaPrincipal(KafkaPrincipal.USER_TYPE, context.getUserPrincipal().getName());
  }

  /**
   * Describing one's own metadata is always allowed; anything else needs the operation on the
   * scope's security metadata.
   */
  public void authorizeSecurityMetadataAccessAllowDescribeSelf(SecurityContext context, Scope scope,
                                                               KafkaPrincipal targetPrincipal,
                                                               Operation operation) {
    KafkaPrincipal caller = userPrincipal(context);
    // KafkaPrincipal equality compares type and name, so User:x describing User:x skips the
    // authorizer, while User:x altering User:x is checked; a null target never matches.
    if (DESCRIBE.equals(operation) && caller.equals(targetPrincipal)) {
      return;
    }
    Action action = new Action(scope, SECURITY_METADATA, "security-metadata", operation);
    // One action is sent, so get(0) is its result; any result other than ALLOWED throws, and the
    // host is empty.
    if (authorizer.authorize(caller, "", Collections.singletonList(action)).get(0)
        != AuthorizeResult.ALLOWED) {
      throw new AuthorizationException(caller + " may not " + operation + " the security metadata of " + scope);
    }
  }
}
