/*
 * Checks that a resource type may be used under the kind of cluster a scope names. The validator
 * derives a cluster type from the wrapped MdsScope and looks up the resource-type names allowed
 * for it in the map from ResourceTypes. It accepts the pair only if the resource type's name is in
 * that set. Otherwise it reports both values in a custom violation.
 */
package io.confluent.rbacapi.validation.v1;

import io.confluent.rbacapi.entities.MdsScope;
import io.confluent.rbacapi.entities.ResourceTypes;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.roledefinitions.ResourceType;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.Set;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = V1ValidScopeResourceType.ScopeResourceTypeValidator.class)
public @interface V1ValidScopeResourceType {

  Class<?>[] groups() default { };

  Class<? extends Payload>[] payload() default { };

  String message() default "Not a valid Scope Resource Type binding. Found: ${validatedValue}";

  class ScopeResourceType {
    private final MdsScope scope;
    private final ResourceType resourceType;

    public ScopeResourceType(MdsScope scope, ResourceType resourceType) {
      this.scope = scope;
      this.resourceType = resourceType;
    }

    public MdsScope getScope() {
      return scope;
    }

    public ResourceType getResourceType() {
      return resourceType;
    }
  }

  class ScopeResourceTypeValidator implements ConstraintValidator<V1ValidScopeResourceType, ScopeResourceType> {

    @Override
    public void initialize(V1ValidScopeResourceType constraintAnnotation) {
    }

    @Override
    public boolean isValid(ScopeResourceType scopeResourceType, ConstraintValidatorContext context) {
      // Fetched on each call, so the check uses whatever map ResourceTypes returns at that time.
      Map<String, Set<String>> resourceTypesPerClusterTypeMap = ResourceTypes.getResourceTypesPerClusterType();

      // disable the default message to use our customized message.
      context.disableDefaultConstraintViolation();

      final MdsScope mdsScope = scopeResourceType.getScope();
      // Resource types are compared by their name() against the string sets in the map.
      final String resourceType = scopeResourceType.getResourceType().name();
      final String clusterType = getClusterType(mdsScope.scope());

      // A cluster type with no entry in the map falls through to the violation. An example is the
      // empty string returned when no cluster type matched, provided the map holds no such key.
      if (resourceTypesPerClusterTypeMap.get(clusterType) != null
              && resourceTypesPerClusterTypeMap.get(clusterType).contains(resourceType)) {
        return true;
      }

      context.buildConstraintViolationWithTemplate(
              "Invalid scope resource type binding with cluster type : " + escapeMessageParameter(clusterType)
                      + " and resource type : " + escapeMessageParameter(resourceType)
      ).addConstraintViolation();
      return false;
    }

    private static String escapeMessageParameter(Object value) {
      return String.valueOf(value).replaceAll("([\\\\{}$])", "\\\\$1");
    }

    /**
     * Tries the ClusterType constants in declaration order and returns the value of the first
     * whose filter accepts the scope, so if several match the earliest wins. If none match, it
     * returns an empty string.
     */
    private static String getClusterType(Scope scope) {
      for (final ClusterType clusterType : ClusterType.values()) {
        if (ClusterType.filterScopeBy(clusterType).test(scope)) {
          return clusterType.value();
        }
      }
      return "";
    }
  }
}
