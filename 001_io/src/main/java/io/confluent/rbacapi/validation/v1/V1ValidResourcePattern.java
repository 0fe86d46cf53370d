/*
 * Checks a ResourcePattern on any field or parameter that carries this annotation. It stops at the
 * first rule that fails and reports that rule through a custom violation message instead of the
 * default one. The rules run in a fixed order. The Cluster and KsqlCluster types each accept only
 * one literal name. A literal "*" is then accepted for any other type with no further checks.
 * Remaining names must fit length limits, and topic names must also match a character pattern. The
 * only shared state is a set of constants.
 */
package io.confluent.rbacapi.validation.v1;

import io.confluent.rbacapi.validator.StringValidator;
import io.confluent.security.authorizer.ResourcePattern;
import io.confluent.security.roledefinitions.ResourceType;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.regex.Pattern;

import org.apache.kafka.common.resource.PatternType;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = V1ValidResourcePattern.ResourcePatternValidator.class)
public @interface V1ValidResourcePattern {

  Class<?>[] groups() default { };

  Class<? extends Payload>[] payload() default { };

  String message() default "Not a valid Resource Pattern. Found: ${validatedValue}";

  // Holds no per-instance state, so initialize does nothing and one instance can check any number
  // of patterns.
  class ResourcePatternValidator implements ConstraintValidator<V1ValidResourcePattern, ResourcePattern> {
    private static final ResourceType KSQL_CLUSTER = new ResourceType("KsqlCluster");
    private static final ResourceType CLUSTER = new ResourceType("Cluster");
    private static final ResourceType TOPIC = new ResourceType("Topic");
    private static final int MAX_LENGTH_RESOURCEPATTERN_NAME = 1000;
    private static final int MIN_LENGTH_RESOURCEPATTERN_NAME = 1;
    private static final int TOPIC_MAX_NAME_LENGTH = 249;
    /**
     * Anchored at both ends and using '+', so the whole name must match and an empty name fails.
     * For example, orders.v1_raw-2 passes while orders/2 does not.
     */
    private static final Pattern VALID_TOPIC_NAME_REGEX = Pattern.compile("^[a-zA-Z0-9._-]+$");

    @Override
    public void initialize(V1ValidResourcePattern constraintAnnotation) {
    }

    @Override
    public boolean isValid(ResourcePattern resourcePattern, ConstraintValidatorContext context) {

      // disable the default message to use our customized message.
      context.disableDefaultConstraintViolation();

      // cluster resource pattern should be kafka-cluster
      if (CLUSTER.equals(resourcePattern.resourceType()) &&
              (!PatternType.LITERAL.equals(resourcePattern.patternType()) ||
                      !"kafka-cluster".equals(resourcePattern.name()))) {
        // Runs before the wildcard check, so a Cluster pattern named "*" is rejected here even
        // when it is literal. A prefixed kafka-cluster pattern is also rejected here.
        context.buildConstraintViolationWithTemplate(
                "Invalid resource pattern : " + escapeMessageParameter(resourcePattern)
        )
                .addConstraintViolation();
        return false;
      }

      // ksql cluster resource pattern should be ksql-cluster
      if (KSQL_CLUSTER.equals(resourcePattern.resourceType()) &&
              (!PatternType.LITERAL.equals(resourcePattern.patternType()) ||
                      !"ksql-cluster".equals(resourcePattern.name()))) {
        context.buildConstraintViolationWithTemplate(
                "Invalid resource pattern : " + escapeMessageParameter(resourcePattern)
        )
                .addConstraintViolation();
        return false;
      }

      // A literal "*" returns early and skips the topic and length checks. Without this, a Topic
      // named "*" would fail the character pattern, since '*' is not among the allowed characters.
      if (resourcePattern.name().equals("*")) {
        if (resourcePattern.patternType().equals(PatternType.LITERAL)) {
          return true;
        } else {
          context.buildConstraintViolationWithTemplate(
                  "Invalid resource pattern : "
                          + "to make a wildcard match, the pattern type should be Literal"
          )
                  .addConstraintViolation();
          return false;
        }
      }

      // Topic names get no separate minimum-length check; an empty topic name is caught by the
      // character pattern instead.
      if (TOPIC.equals(resourcePattern.resourceType())) {
        if (!StringValidator.isValidLength(resourcePattern.name(), TOPIC_MAX_NAME_LENGTH)) {
          context.buildConstraintViolationWithTemplate(
                  String.format(
                          "Invalid resource pattern: resource name should not be longer than %d bytes.",
                          TOPIC_MAX_NAME_LENGTH
                  )
          ).addConstraintViolation();
          return false;
        }

        if (!StringValidator.isValidDataPattern(resourcePattern.name(), VALID_TOPIC_NAME_REGEX)) {
          context.buildConstraintViolationWithTemplate(
                  "Invalid resource pattern: resource name should contain only ASCII alphanumerics, '.', '_' and '-'"
          ).addConstraintViolation();
          return false;
        }
      } else {

        // Non-topic names must pass the minimum of 1 and then the maximum of 1000, in that order,
        // so an empty name gets the minimum-length message.
        if (!StringValidator.isValidMinLength(resourcePattern.name())) {
          context.buildConstraintViolationWithTemplate(
                  "Invalid resource pattern : The length of name cannot be less than "
                          + MIN_LENGTH_RESOURCEPATTERN_NAME
                          + " characters"
          )
                  .addConstraintViolation();
          return false;
        }

        if (!StringValidator.isValidLength(resourcePattern.name(), MAX_LENGTH_RESOURCEPATTERN_NAME)) {
          context.buildConstraintViolationWithTemplate(
                  "Invalid resource pattern : "
                          + "The length of name cannot be over "
                          + MAX_LENGTH_RESOURCEPATTERN_NAME
                          + " characters"
          )
                  .addConstraintViolation();
          return false;
        }
      }

      return true;
    }

    /**
     * Puts a backslash before each backslash, brace and dollar sign so the validation message
     * interpolator prints them literally instead of reading them as expressions. For example, a
     * name like a{b} is shown as a\{b\}.
     */
    private static String escapeMessageParameter(Object value) {
      return String.valueOf(value).replaceAll("([\\\\{}$])", "\\\\$1");
    }
  }
}
