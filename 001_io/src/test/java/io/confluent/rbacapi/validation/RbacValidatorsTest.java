/*
 * Runs Jakarta Bean Validation over a bean that carries one RBAC constraint annotation per field
 * and compares the violation messages by field name. The first test passes values taken from the
 * default policy and expects no violations; the second breaks each constraint once and expects the
 * validator's exact message. The validators learn roles, operations and resource types through
 * static loaders, which a BeforeAll method calls once before any test validates.
 */
package io.confluent.rbacapi.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.confluent.rbacapi.entities.MdsScope;
import io.confluent.rbacapi.validation.common.ValidOperation;
import io.confluent.rbacapi.validation.common.ValidOptionalResourceType;
import io.confluent.rbacapi.validation.common.ValidResourceType;
import io.confluent.rbacapi.validation.common.ValidRole;
import io.confluent.rbacapi.validation.v1.V1ValidResourcePattern;
import io.confluent.rbacapi.validation.v1.V1ValidRoleResourceType;
import io.confluent.rbacapi.validation.v1.V1ValidRoleResourceType.RoleResourceType;
import io.confluent.rbacapi.validation.v1.V1ValidScope;
import io.confluent.rbacapi.validation.v1.V1ValidScopeResourceType;
import io.confluent.rbacapi.validation.v1.V1ValidScopeResourceType.ScopeResourceType;
import io.confluent.security.authorizer.ResourcePattern;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.roledefinitions.RbacRoles;
import io.confluent.security.roledefinitions.ResourceType;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.common.resource.PatternType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class RbacValidatorsTest {
  /**
   * The default factory finds each constraint's validator through its annotation, so a shared
   * Validator serves both tests.
   */
  private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
  private static final Scope KAFKA = new Scope(List.of(), Map.of("kafka-cluster", "k1"));

  @BeforeAll
  static void loadRoles() {
    RbacRoles roles = RbacRoles.loadDefaultPolicy();
    ValidRole.RoleValidator.loadRoles(roles);
    ValidOperation.OperationValidator.loadOperations(roles);
    ValidResourceType.ResourceTypeValidator.loadResourceType(roles);
    ValidOptionalResourceType.OptionalResourceTypeValidator.loadResourceType(roles);
    V1ValidRoleResourceType.RoleResourceTypeValidator.loadRoleResourceType(roles);
  }

  /**
   * One field per constraint under test; the field name becomes the property path that keys the
   * messages map.
   */
  static class Request {
    @ValidRole String role;
    @ValidOperation String operation;
    @ValidResourceType String resourceType;
    @ValidOptionalResourceType String optionalResourceType;
    @V1ValidResourcePattern ResourcePattern pattern;
    @V1ValidRoleResourceType RoleResourceType roleResourceType;
    @V1ValidScope Scope scope;
    @V1ValidScopeResourceType ScopeResourceType scopeResourceType;

    Request(String role, String operation, String resourceType, String optionalResourceType,
            ResourcePattern pattern, RoleResourceType roleResourceType, Scope scope,
            ScopeResourceType scopeResourceType) {
      this.role = role;
      this.operation = operation;
      this.resourceType = resourceType;
      this.optionalResourceType = optionalResourceType;
      this.pattern = pattern;
      this.roleResourceType = roleResourceType;
      this.scope = scope;
      this.scopeResourceType = scopeResourceType;
    }
  }

  /**
   * Collectors.toMap throws IllegalStateException if a field has two violations, so each field may
   * fail at most one constraint here.
   */
  private static Map<String, String> messages(Request request) {
    return VALIDATOR.validate(request).stream().collect(Collectors.toMap(
        v -> v.getPropertyPath().toString(), ConstraintViolation::getMessage));
  }

  @Test
  public void acceptsValuesOfTheLoadedRoleDefinitions() {
    // The connect-cluster scope is nested under kafka-cluster k1, and paired with the Connector
    // type it is accepted.
    Scope connect = new Scope(List.of(), Map.of("kafka-cluster", "k1", "connect-cluster", "c1"));
    // The role field is given the name with a space while RoleResourceType uses DeveloperRead, and
    // both pass; a null optional resource type is also accepted.
    assertEquals(Map.of(), messages(new Request("Developer Read", "Read", "Topic", null,
        new ResourcePattern(new ResourceType("Topic"), "orders", PatternType.PREFIXED),
        new RoleResourceType("DeveloperRead", "Topic"), KAFKA,
        new ScopeResourceType(new MdsScope(connect), new ResourceType("Connector")))));
  }

  @Test
  public void rejectsOthersWithTheProjectMessages() {
    // Each message is a fixed prefix followed by the rejected input or the reason.
    Map<String, String> expected = Map.of(
        "role", "Invalid role name : Boss${x}",
        "operation", "Invalid operation : Fly",
        "resourceType", "Invalid resource type : Planet",
        "optionalResourceType", "Invalid resource type : Moon",
        "pattern", "Invalid resource pattern : The length of name cannot be over 1000 characters",
        "roleResourceType", "Invalid role resource type binding with role : DeveloperRead and resource type : Cluster",
        "scope", "Invalid Scope : Either kafka-cluster or cmf should always be defined",
        "scopeResourceType", "Invalid scope resource type binding with cluster type : kafka-cluster and resource type : Connector");
    // A 1001-character name exceeds the 1000-character limit, the scope lacks kafka-cluster, and
    // Connector is rejected on a scope that has only kafka-cluster.
    assertEquals(expected, messages(new Request("Boss${x}", "Fly", "Planet", "Moon",
        new ResourcePattern(new ResourceType("Group"), "g".repeat(1001), PatternType.LITERAL),
        new RoleResourceType("DeveloperRead", "Cluster"),
        new Scope(List.of(), Map.of("connect-cluster", "c1")),
        new ScopeResourceType(new MdsScope(KAFKA), new ResourceType("Connector")))));
  }
}
