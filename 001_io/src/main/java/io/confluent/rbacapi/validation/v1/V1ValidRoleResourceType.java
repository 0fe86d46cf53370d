/*
 * Checks that a role name and a resource type, carried together in RoleResourceType, form a pair
 * the loaded role definitions allow. loadRoleResourceType fills a static map from each role name
 * to the resource types its access policies grant operations on. Every validator instance reads
 * that same map. The load must run before validation, because with an empty map every pair is
 * rejected.
 */
package io.confluent.rbacapi.validation.v1;

import io.confluent.security.roledefinitions.AccessPolicy;
import io.confluent.security.roledefinitions.RbacRoles;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = V1ValidRoleResourceType.RoleResourceTypeValidator.class)
public @interface V1ValidRoleResourceType {

  Class<?>[] groups() default { };

  Class<? extends Payload>[] payload() default { };

  String message() default "Not a valid Resource Type. Found: ${validatedValue}";

  class RoleResourceType {

    private final String role;
    private final String resourceType;

    public RoleResourceType(final String role, final String resourceType) {
      this.role = role;
      this.resourceType = resourceType;
    }

    public String getRole() {
      return role;
    }

    public String getResourceType() {
      return resourceType;
    }
  }

  class RoleResourceTypeValidator implements ConstraintValidator<V1ValidRoleResourceType, RoleResourceType> {

    /**
     * Shared by all validator instances. A later load overwrites entries for roles with the same
     * name but keeps roles that the new definitions lack.
     */
    private static final Map<String, Set<String>> VALID_ROLE_RESOURCE_TYPES = new HashMap<>();

    public static void loadRoleResourceType(RbacRoles rbacRoles) {
      rbacRoles.roles().stream().forEach(r -> {
        // Collects the resource type of every allowed operation across the role's flattened
        // policies. The set collapses repeats, so a role granting several operations on one type
        // stores that type once.
        final Set<String> resourceTypes = r.flatAccessPolicies()
                .stream()
                .flatMap(ap -> ap.allowedOperations().stream())
                .map(AccessPolicy.ResourceOperations::resourceType)
                .collect(Collectors.toSet());
        VALID_ROLE_RESOURCE_TYPES.put(r.name(), resourceTypes);
      });
    }

    @Override
    public void initialize(V1ValidRoleResourceType constraintAnnotation) {
    }

    @Override
    public boolean isValid(RoleResourceType roleResourceType, ConstraintValidatorContext context) {

      // disable the default message to use our customized message.
      context.disableDefaultConstraintViolation();

      final String role = roleResourceType.getRole();
      final String resourceType = roleResourceType.getResourceType();

      // An unknown role and a known role without this resource type both fall through to the same
      // violation below.
      if (VALID_ROLE_RESOURCE_TYPES.containsKey(role) && VALID_ROLE_RESOURCE_TYPES.get(role).contains(resourceType)) {
        return true;
      }

      context.buildConstraintViolationWithTemplate(
              "Invalid role resource type binding with role : " + escapeMessageParameter(role)
                      + " and resource type : " + escapeMessageParameter(resourceType)
      ).addConstraintViolation();
      return false;
    }

    /**
     * Puts a backslash before each backslash, brace and dollar sign so the role and type text is
     * printed as-is rather than interpolated.
     */
    private static String escapeMessageParameter(Object value) {
      return String.valueOf(value).replaceAll("([\\\\{}$])", "\\\\$1");
    }
  }
}
