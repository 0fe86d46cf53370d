/*
 * Tests role binding processing against an AuthCache built from the default RBAC policy, with
 * bindings for two users and one group on two Kafka clusters. squashPatterns is expected to drop
 * patterns that a shorter prefix already covers. guidelines is expected to merge a user's own
 * bindings with those of its groups, to report ANY for a cluster-wide role and NONE on a cluster
 * without bindings, and to survive a Jackson round trip. ScopeUtils is checked for the known
 * scopes contained in a scope, and for how scopes are filtered by what the caller may describe or
 * alter.
 */
package io.confluent.rbacapi.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.rbacapi.authorizer.SecurityMetadataAuthorizer;
import io.confluent.rbacapi.services.RoleBindingProcessing.OperationGuidelines;
import io.confluent.rbacapi.services.RoleBindingProcessing.OperationsResult;
import io.confluent.rbacapi.utils.ScopeUtils;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.ResourcePattern;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.Operation;
import io.confluent.security.roledefinitions.RbacRoles;
import io.confluent.security.roledefinitions.ResourceType;

import jakarta.ws.rs.core.SecurityContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.errors.AuthorizationException;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.junit.jupiter.api.Test;

public class RoleBindingProcessingTest {
  private static final ResourceType TOPIC = new ResourceType("Topic");
  private static final Operation READ = new Operation("Read");
  /**
   * K1 and K2 differ only in their kafka-cluster id, so each binding below belongs to exactly one
   * of them.
   */
  private static final Scope K1 = new Scope(List.of(), Map.of("kafka-cluster", "k1"));
  private static final Scope K2 = new Scope(List.of(), Map.of("kafka-cluster", "k2"));
  private static final KafkaPrincipal ALICE = new KafkaPrincipal("User", "alice");
  private static final KafkaPrincipal BOB = new KafkaPrincipal("User", "bob");
  private static final KafkaPrincipal DEVS = new KafkaPrincipal("Group", "devs");

  private static ResourcePattern topic(String name, PatternType type) {
    return new ResourcePattern(TOPIC, name, type);
  }

  /**
   * Builds the cache every test starts from; tests mutate nothing after it returns.
   */
  private static AuthCache authCache() {
    AuthCache cache = new AuthCache(RbacRoles.loadDefaultPolicy());
    // ALICE reads topics by the orders prefix and by the literal payments, plus a Group resource
    // that a Topic query must not return.
    cache.addRoleBinding(new RoleBinding(ALICE, "DeveloperRead", K1, List.of(
        topic("orders", PatternType.PREFIXED), topic("payments", PatternType.LITERAL),
        new ResourcePattern(new ResourceType("Group"), "g", PatternType.LITERAL))));
    // Both DEVS topics start with orders, so ALICE's orders prefix covers them once her group is
    // merged in.
    cache.addRoleBinding(new RoleBinding(DEVS, "DeveloperRead", K1, List.of(
        topic("orders-eu", PatternType.PREFIXED), topic("orders-42", PatternType.LITERAL))));
    // BOB has patternless cluster roles: SystemAdmin on K1 and UserAdmin on K2.
    cache.addRoleBinding(new RoleBinding(BOB, "SystemAdmin", K1, List.of()));
    cache.addRoleBinding(new RoleBinding(BOB, "UserAdmin", K2, List.of()));
    // Makes DEVS a group of ALICE; without it her guidelines would not see the DEVS bindings.
    cache.setGroups(ALICE, Set.of(DEVS));
    return cache;
  }

  @Test
  public void squashesPatternsCoveredByAPrefix() {
    // The prefix ab covers the prefix abc and the literal abd, because both names start with ab;
    // only the ab prefix remains.
    assertEquals(List.of(topic("ab", PatternType.PREFIXED)), RoleBindingProcessing.squashPatterns(List.of(
        topic("ab", PatternType.PREFIXED), topic("abc", PatternType.PREFIXED), topic("abd", PatternType.LITERAL))));
  }

  @Test
  public void reportsOperationGuidelinesFromRoleBindingsOfTheUserAndItsGroups() throws Exception {
    AuthCache cache = authCache();
    RoleBindingProcessing processing = new RoleBindingProcessing(new Authorizer(cache), cache);
    // Asks for Topic Read on K1 as ALICE, who holds only pattern-scoped bindings there.
    OperationGuidelines some = processing.guidelines(ALICE, TOPIC, K1, READ);
    // The expected list keeps payments and orders in this order; orders-eu and orders-42 from DEVS
    // are absorbed by orders, and the Group pattern is absent because only Topic was asked for.
    assertEquals(new OperationGuidelines(OperationsResult.SOME, List.of(
        topic("payments", PatternType.LITERAL), topic("orders", PatternType.PREFIXED))), some);
    // BOB's SystemAdmin on K1 carries no patterns and yields ANY rather than a list.
    assertEquals(OperationsResult.ANY, processing.guidelines(BOB, TOPIC, K1, READ).operationsResult);
    // ALICE and DEVS have no binding on K2, so the result is NONE.
    assertEquals(OperationsResult.NONE, processing.guidelines(ALICE, TOPIC, K2, READ).operationsResult);
    ObjectMapper mapper = new ObjectMapper();
    // OperationGuidelines must serialize with Jackson and read back equal to the original.
    assertEquals(some, mapper.readValue(mapper.writeValueAsString(some), OperationGuidelines.class));
  }

  @Test
  public void scopeUtilsKeepsTheScopesTheCallerMayDescribe() {
    AuthCache cache = authCache();
    Scope root = new Scope(List.of(), Map.of());
    // The root scope names no cluster and contains both clusters known from the bindings; K1
    // contains only itself.
    assertEquals(Set.of(K1, K2), ScopeUtils.knownContainedScopes(root, cache));
    assertEquals(Set.of(K1), ScopeUtils.knownContainedScopes(K1, cache));

    SecurityMetadataAuthorizer authorizer = new SecurityMetadataAuthorizer(new Authorizer(cache));
    SecurityContext bob = mock(SecurityContext.class);
    // The lambda serves as a Principal whose getName returns bob.
    when(bob.getUserPrincipal()).thenReturn(() -> "bob");
    Operation alter = new Operation("Alter");
    // BOB, who holds roles on both clusters, altering ALICE's metadata is expected to keep both
    // scopes.
    assertEquals(Set.of(K1, K2),
        ScopeUtils.securityMetadataAuthorizedScopesAllowDescribeSelf(Set.of(K1, K2), ALICE, bob, alter, authorizer));
    SecurityContext alice = mock(SecurityContext.class);
    when(alice.getUserPrincipal()).thenReturn(() -> "alice");
    // ALICE describing herself keeps both scopes, including K2, where she has no binding at all.
    assertEquals(Set.of(K1, K2), ScopeUtils.securityMetadataAuthorizedScopesAllowDescribeSelf(
        Set.of(K1, K2), ALICE, alice, new Operation("Describe"), authorizer));
    // ALICE describing BOB's metadata throws AuthorizationException instead of returning an empty
    // set.
    assertThrows(AuthorizationException.class, () -> ScopeUtils.securityMetadataAuthorizedScopesAllowDescribeSelf(
        Set.of(K1, K2), BOB, alice, new Operation("Describe"), authorizer));
  }
}
