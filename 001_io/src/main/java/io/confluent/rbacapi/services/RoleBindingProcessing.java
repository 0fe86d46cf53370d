/*
 * Works out which resources of one type a principal may run one operation on within a scope, as a
 * result that Jackson can serialize. guidelines first asks the authorizer about the wildcard
 * resource and answers ANY if that is allowed. Otherwise it gathers the principal and, for a user,
 * its groups, finds the roles whose resource-bound policies grant the operation, and collects the
 * resource patterns of matching role bindings at that scope from the auth cache. squashPatterns
 * then drops patterns covered by a broader prefix, using an inverted radix tree of prefixed names,
 * and the rest are sorted.
 */
package io.confluent.rbacapi.services;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.googlecode.concurrenttrees.radix.node.concrete.DefaultCharArrayNodeFactory;
import com.googlecode.concurrenttrees.radixinverted.ConcurrentInvertedRadixTree;
import com.googlecode.concurrenttrees.radixinverted.InvertedRadixTree;

import io.confluent.rbacapi.comparators.MdsResourcePatternComparator;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Action;
import io.confluent.security.authorizer.AuthorizeResult;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.ResourcePattern;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.Operation;
import io.confluent.security.roledefinitions.ResourceType;
import io.confluent.security.roledefinitions.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.security.auth.KafkaPrincipal;

public class RoleBindingProcessing {
    private final Authorizer authorizer;
    private final AuthCache authCache;

    public RoleBindingProcessing(
            Authorizer authorizer,
            AuthCache authCache) {
        this.authorizer = authorizer;
        this.authCache = authCache;
    }

    /**
     * ANY comes with an empty pattern list because the wildcard check passed, SOME with a
     * non-empty list, and NONE with an empty one.
     */
    public enum OperationsResult {
        ANY,
        SOME,
        NONE;
    }

    /**
     * Equality compares the enum and the pattern list element by element, so the order of the list
     * counts.
     */
    public static class OperationGuidelines {
        @JsonProperty
        public final OperationsResult operationsResult;
        @JsonProperty
        public final List<ResourcePattern> resourcePatterns;

        @JsonCreator
        public OperationGuidelines(@JsonProperty("operationsResult") OperationsResult operationsResult,
                                   @JsonProperty("resourcePatterns") List<ResourcePattern> resourcePatterns) {
            this.operationsResult = operationsResult;
            this.resourcePatterns = resourcePatterns;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            OperationGuidelines that = (OperationGuidelines) o;
            return operationsResult == that.operationsResult && Objects.equals(resourcePatterns, that.resourcePatterns);
        }

        @Override
        public int hashCode() {
            return Objects.hash(operationsResult, resourcePatterns);
        }
    }

    public OperationGuidelines guidelines(KafkaPrincipal targetPrincipal,
                                          ResourceType resourceType,
                                          Scope scope,
                                          Operation operation) {
        // The resource name "*" asks about the whole resource type at this scope, and the empty
        // host string goes with it; if allowed, the result is ANY and no bindings are scanned.
        Action allAction = new Action(scope, resourceType, "*", operation);
        AuthorizeResult result = authorizer.authorize(targetPrincipal, "", Collections.singletonList(allAction)).get(0);
        if (result == AuthorizeResult.ALLOWED) {
            return new OperationGuidelines(OperationsResult.ANY, Collections.emptyList());
        }

        // A user principal also brings in the groups it belongs to
        Set<KafkaPrincipal> targetPrincipals = new HashSet<>();
        targetPrincipals.add(targetPrincipal);
        // The match on "User" is exact and case-sensitive, so a group principal matches only
        // bindings made to the group itself.
        if (StringUtils.equals("User", targetPrincipal.getPrincipalType())) {
            targetPrincipals.addAll(authCache.groups(targetPrincipal));
        }

        // Names of roles with at least one flattened access policy that is bound with a resource
        // and allows this operation on this resource type; each binding's role is matched against
        // these names.
        Set<String> targetResourceRoles = authCache.rbacRoles().roles().stream()
                .filter(r -> r.flatAccessPolicies().stream().anyMatch(ap -> ap.bindWithResource() && ap.allowedOperations(resourceType).contains(operation)))
                .map(Role::name)
                .collect(Collectors.toSet());
        Set<RoleBinding> allRoleBindingsAtScope = authCache.rbacRoleBindings(scope);
        // Keeps a binding only if both its role and its principal qualify, then takes its patterns
        // of the requested type; distinct removes a pattern granted twice, e.g. to a user and to
        // its group.
        List<ResourcePattern> resourcePatterns = allRoleBindingsAtScope.stream()
                .filter(roleBinding -> targetResourceRoles.contains(roleBinding.role()))
                .filter(roleBinding -> targetPrincipals.contains(roleBinding.principal()))
                .flatMap(roleBinding -> roleBinding.resources().stream())
                .filter(resourcePattern -> resourceType.equals(resourcePattern.resourceType()))
                .distinct()
                .collect(Collectors.toList());

        if (resourcePatterns.size() == 0) {
            return new OperationGuidelines(OperationsResult.NONE, Collections.emptyList());
        }

        List<ResourcePattern> squashedResults = squashPatterns(resourcePatterns);

        // The binding set gives no fixed order, so the response is ordered by
        // MdsResourcePatternComparator instead.
        squashedResults.sort(MdsResourcePatternComparator.getInstance());
        return new OperationGuidelines(OperationsResult.SOME, squashedResults);
    }

    /**
     * A list of zero or one pattern, or one lacking either literals or prefixes, comes back as the
     * same list untouched. Otherwise only literal and prefixed patterns are returned, surviving
     * prefixes first and then surviving literals. Example: PREFIXED "app", PREFIXED "app-orders",
     * LITERAL "app-x", LITERAL "db" squash to PREFIXED "app", LITERAL "db".
     */
    @VisibleForTesting
    public static List<ResourcePattern> squashPatterns(List<ResourcePattern> patterns) {
        if (patterns.size() <= 1) {
            return patterns;
        }

        List<ResourcePattern> prefixPatterns = new ArrayList<>();
        List<ResourcePattern> literalPatterns = new ArrayList<>();

        for (ResourcePattern pattern : patterns) {
            if (PatternType.LITERAL.equals(pattern.patternType())) {
                literalPatterns.add(pattern);
            } else if (PatternType.PREFIXED.equals(pattern.patternType())) {
                prefixPatterns.add(pattern);
            }
        }

        if (literalPatterns.size() == 0 || prefixPatterns.size() == 0) {
            return patterns;
        }

        // Store prefix patterns in an inverted tree
        InvertedRadixTree<ResourcePattern> prefixTree = new ConcurrentInvertedRadixTree<>(new DefaultCharArrayNodeFactory());
        prefixPatterns.forEach(pattern -> prefixTree.put(pattern.name(), pattern));

        // Literals are checked against the full tree, so a literal under a prefix that was itself
        // dropped is still removed by the broader prefix.
        List<ResourcePattern> squashedResults = squashPrefixes(prefixTree, prefixPatterns);
        squashedResults.addAll(squashLiterals(prefixTree, literalPatterns));

        return squashedResults;
    }

    private static List<ResourcePattern> squashPrefixes(InvertedRadixTree<ResourcePattern> prefixTree,
                                                        List<ResourcePattern> prefixPatterns) {
        // Eliminate all prefix patterns that are themselves prefixed by another prefix
        return prefixPatterns.stream()
                .filter(prefixPattern -> findPattern(prefixTree, prefixPattern))
                .collect(Collectors.toList());
    }

    /**
     * True only when the one stored key that is a leading part of the target's name is that name
     * itself, holding the target. With "app" and "app-orders" stored, "app-orders" finds two
     * values and is dropped, while "app" finds only itself and is kept.
     */
    private static boolean findPattern(
        InvertedRadixTree<ResourcePattern> prefixTree,
        ResourcePattern targetPattern
    ) {
        Iterator<ResourcePattern> iter = prefixTree.getValuesForKeysPrefixing(targetPattern.name()).iterator();
        if (!iter.hasNext()) {
            return false;
        }

        ResourcePattern pattern = iter.next();
        return !iter.hasNext() && targetPattern.equals(pattern);
    }

    /**
     * Drops a literal whose name starts with any stored prefix, including one equal to the whole
     * name: prefix "app" removes "app-x" and "app" but keeps "ap".
     */
    private static List<ResourcePattern> squashLiterals(InvertedRadixTree<ResourcePattern> prefixTree,
                                                        List<ResourcePattern> literalPatterns) {
        // Eliminate all literal patterns that have a matching prefix
        return literalPatterns.stream()
                .filter(literalPattern -> !prefixTree.getKeysPrefixing(literalPattern.name()).iterator().hasNext())
                .collect(Collectors.toList());
    }
}
