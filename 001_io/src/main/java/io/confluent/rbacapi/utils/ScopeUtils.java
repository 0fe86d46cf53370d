/*
 * Narrows a requested scope first to the known scopes it contains, then to those the caller may
 * access for an operation on a target principal. knownContainedScopes reads the known scopes from
 * the auth cache, and securityMetadataAuthorizedScopesAllowDescribeSelf filters a scope set
 * through the metadata authorizer, throwing when no scope remains.
 */
package io.confluent.rbacapi.utils;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.roledefinitions.Operation;

import jakarta.ws.rs.core.SecurityContext;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.errors.AuthorizationException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class ScopeUtils {

    public static Set<Scope> knownContainedScopes(Scope specifiedScope, AuthCache authCache) {
        Set<Scope> containedScopes = authCache.knownScopes().stream()
                .filter(specifiedScope::containsScope)
                .collect(Collectors.toSet());
        // If the cache knows no contained scope, the requested scope itself is returned, so this
        // result is never empty.
        if (containedScopes.size() == 0) {
            return Collections.singleton(specifiedScope);
        }

        return containedScopes;
    }


    public static Set<Scope> securityMetadataAuthorizedScopesAllowDescribeSelf(
            Set<Scope> scopes,
            KafkaPrincipal targetPrincipal,
            SecurityContext context,
            Operation operation,
            SecurityMetadataAuthorizer metadataAuthorizer
    ) {
        // A scope is kept when the authorizer call returns normally; only AuthorizationException
        // rejects it, and any other exception propagates out of the stream.
        Set<Scope> results = scopes.stream()
                .filter(scope -> {
                    try {
                        metadataAuthorizer.authorizeSecurityMetadataAccessAllowDescribeSelf(context, scope, targetPrincipal, operation);
                        return true;
                    } catch (AuthorizationException e) {
                        return false;
                    }
                })
                .collect(Collectors.toSet());

        // Also reached when the input set is empty; the message names the calling principal from
        // the context, not the target.
        if (results.size() == 0) {
            KafkaPrincipal callingPrincipal = metadataAuthorizer.userPrincipal(context);

            throw new AuthorizationException("No authorized scopes found for " + callingPrincipal);
        }

        return results;
    }
}
