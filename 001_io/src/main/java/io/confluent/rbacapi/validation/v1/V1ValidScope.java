/*
 * Checks that a Scope names one or two clusters and has no path, reporting the first broken rule
 * as a custom violation. The rules run in this order: the scope must exist, and its path must be
 * null or empty. Its clusters map must hold one or two entries, and one key must be the Kafka or
 * CMF cluster key. Every key must be one of six known cluster keys, and no cluster id may be
 * blank.
 */
package io.confluent.rbacapi.validation.v1;

import com.google.common.collect.ImmutableSet;

import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.authorizer.Scope;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = V1ValidScope.ScopeValidator.class)
public @interface V1ValidScope {

  Class<?>[] groups() default { };

  Class<? extends Payload>[] payload() default { };

  String message() default "Invalid Scope";

  class ScopeValidator implements ConstraintValidator<V1ValidScope, Scope> {

    private static final String KAFKA_CLUSTER = ClusterType.KAFKA_CLUSTER.value();
    private static final String CMF_CLUSTER = ClusterType.CMF_CLUSTER.value();
    private static final String FLINK_ENVIRONMENT = ClusterType.FLINK_ENVIRONMENT.value();
    private static final String CONNECT_CLUSTER = ClusterType.CONNECT_CLUSTER.value();
    private static final String KSQL_CLUSTER = ClusterType.KSQL_CLUSTER.value();
    private static final String SCHEMA_REGISTRY_CLUSTER = ClusterType.SCHEMA_REGISTRY_CLUSTER.value();
    /**
     * The six keys accepted in a clusters map, taken from the values of the ClusterType constants
     * above.
     */
    private static final Set<String> validClusterKeys = ImmutableSet.of(
            KAFKA_CLUSTER,
            CMF_CLUSTER,
            FLINK_ENVIRONMENT,
            CONNECT_CLUSTER,
            KSQL_CLUSTER,
            SCHEMA_REGISTRY_CLUSTER
    );

    @Override
    public void initialize(V1ValidScope constraintAnnotation) {
    }

    @Override
    public boolean isValid(Scope scope, ConstraintValidatorContext context) {

      // disable the default message to use our customized message.
      context.disableDefaultConstraintViolation();

      // A null scope is rejected here with its own message rather than being accepted.
      if (scope == null) {
        context.buildConstraintViolationWithTemplate(
                "Invalid Scope : scope should be included in the request body"
        ).addConstraintViolation();
        return false;
      }

      if (scope.path() != null && !scope.path().isEmpty()) {
        context.buildConstraintViolationWithTemplate("Invalid Scope : path should be empty").addConstraintViolation();
        return false;
      }

      // The null test comes first so size() is never called on null. Three or more entries fail,
      // for example a Kafka, a Connect and a KSQL key together.
      if (scope.clusters() == null || scope.clusters().size() == 0 || scope.clusters().size() > 2) {
        context.buildConstraintViolationWithTemplate(
                "Invalid Scope : clusters should only contain one or two cluster id keys"
        ).addConstraintViolation();
        return false;
      }

      // A Connect key alone fails here, while a Kafka key with a Connect key passes on to the next
      // checks. Because this runs before the key check, a map with neither required key gets this
      // message even if its keys are also unknown.
      if (!scope.clusters().keySet().contains(KAFKA_CLUSTER)
              && !scope.clusters().keySet().contains(CMF_CLUSTER)) {
        context.buildConstraintViolationWithTemplate(
                String.format(
                        "Invalid Scope : Either %s or %s should always be defined",
                        KAFKA_CLUSTER,
                        CMF_CLUSTER
                )
        ).addConstraintViolation();
        return false;
      }

      if (scope.clusters().keySet().stream().anyMatch(key -> !validClusterKeys.contains(key))) {
        context.buildConstraintViolationWithTemplate(
                "Invalid Scope : invalid cluster key found"
        ).addConstraintViolation();
        return false;
      }

      // isBlank treats null, empty and whitespace-only ids as blank, so an id of "  " is rejected.
      if (scope.clusters().values().stream().anyMatch(StringUtils::isBlank)) {
        context.buildConstraintViolationWithTemplate("Invalid Scope : cluster value cannot be blank").addConstraintViolation();
        return false;
      }
      return true;
    }
  }
}
