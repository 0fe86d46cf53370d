/*
 * Bean Validation constraint accepting a role by either its name or its display name, as found in
 * the loaded role definitions. loadRoles fills a static set shared by all validator instances.
 * isValid checks membership and reports its own message with the rejected value escaped.
 */
package io.confluent.rbacapi.validation.common;

import io.confluent.security.roledefinitions.RbacRoles;
import io.confluent.security.roledefinitions.Role;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashSet;
import java.util.Set;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidRole.RoleValidator.class)
public @interface ValidRole {
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    String message() default "Not a valid Role. Found: ${validatedValue}";

    class RoleValidator implements ConstraintValidator<ValidRole, String> {
        /**
         * Names and display names share one set, so either form passes and nothing records which
         * form was given; the set is empty until loadRoles runs.
         */
        private static final Set<String> VALID_ROLE_NAMES = new HashSet<>();

        public static void loadRoles(RbacRoles rbacRoles) {
            rbacRoles.roles().stream()
                    .map(Role::name)
                    .forEach(VALID_ROLE_NAMES::add);
            rbacRoles.roles().stream().map(Role::displayName)
                    .forEach(VALID_ROLE_NAMES::add);
        }

        @Override
        public void initialize(ValidRole constraintAnnotation) {
        }

        @Override
        public boolean isValid(String roleName, ConstraintValidatorContext context) {
            context.disableDefaultConstraintViolation();

            // The match is exact and case-sensitive, and null fails.
            if (!VALID_ROLE_NAMES.contains(roleName)) {
                context.buildConstraintViolationWithTemplate("Invalid role name : " + escapeTemplate(roleName)).addConstraintViolation();
                return false;
            }
            return true;
        }

        /**
         * Escapes \, {, } and $ with a backslash so the role name is shown as given rather than
         * interpolated.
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
