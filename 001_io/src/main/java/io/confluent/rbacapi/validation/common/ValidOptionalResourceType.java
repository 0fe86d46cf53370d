/*
 * Bean Validation constraint for an optional resource type. Null passes, and any other value must
 * be a resource type named in at least one loaded role's flattened access policies.
 * loadResourceType fills a static set shared by all validator instances, and isValid checks
 * membership and reports its own message.
 */
package io.confluent.rbacapi.validation.common;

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
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidOptionalResourceType.OptionalResourceTypeValidator.class)
public @interface ValidOptionalResourceType {
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Never shown, because isValid disables the default violation and supplies its own text.
    String message() default "This message is not used.";

    class OptionalResourceTypeValidator implements ConstraintValidator<ValidOptionalResourceType, String> {
        /**
         * Empty until loadResourceType runs, which makes every non-null value fail; loading only
         * adds entries.
         */
        private static final Set<String> VALID_RESOURCE_TYPES = new HashSet<>();

        public static void loadResourceType(RbacRoles rbacRoles) {
            rbacRoles.roles().stream()
                    .flatMap(r -> r.flatAccessPolicies().stream())
                    .map(AccessPolicy::allowedOperations)
                    .flatMap(Collection::stream)
                    .map(AccessPolicy.ResourceOperations::resourceType)
                    .forEach(VALID_RESOURCE_TYPES::add);
        }

        @Override
        public void initialize(ValidOptionalResourceType constraintAnnotation) {
        }

        @Override
        public boolean isValid(String resourceType, ConstraintValidatorContext context) {
            context.disableDefaultConstraintViolation();

            // Accepting null is the only difference from ValidResourceType.ResourceTypeValidator;
            // an empty string is not null and is still checked against the set.
            if (resourceType == null) {
                return true;
            }

            if (!VALID_RESOURCE_TYPES.contains(resourceType)) {
                context.buildConstraintViolationWithTemplate("Invalid resource type : " + escapeTemplate(resourceType)).addConstraintViolation();
                return false;
            }

            return true;
        }

        /**
         * A backslash goes before each \, {, } and $ so the rejected value is printed as written
         * rather than interpolated; e.g. {x} becomes \{x\}.
         */
        private static String escapeTemplate(String value) {
            if (value == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder(value.length());
            for (char c : value.toCharArray()) {
                if (c == '\\' || c == '{' || c == '}' || c == '$') {
                    sb.append('\\');
                }
                sb.append(c);
            }
            return sb.toString();
        }
    }
}
