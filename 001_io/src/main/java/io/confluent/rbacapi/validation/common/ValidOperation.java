/*
 * Bean Validation constraint that accepts a string only if it is an operation name found in the
 * loaded role definitions. loadOperations fills a static set, shared by all validator instances,
 * from every role's flattened access policies. isValid checks membership and reports its own
 * message with the rejected value escaped.
 */
package io.confluent.rbacapi.validation.common;

import io.confluent.security.roledefinitions.RbacRoles;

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
@Constraint(validatedBy = ValidOperation.OperationValidator.class)
public @interface ValidOperation {
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    String message() default "Not a valid Operation. Found: ${validatedValue}";

    class OperationValidator implements ConstraintValidator<ValidOperation, String> {
        /**
         * Empty until loadOperations runs, so every value fails before then; loading only adds
         * entries, so repeated loads accumulate.
         */
        private static final Set<String> VALID_OPERATIONS = new HashSet<>();

        public static void loadOperations(RbacRoles rbacRoles) {
            rbacRoles.roles().stream()
                    .flatMap(r -> r.flatAccessPolicies().stream())
                    .flatMap(ap -> ap.allowedOperations().stream())
                    .flatMap(ro -> ro.operations().stream())
                    .forEach(VALID_OPERATIONS::add);
        }

        @Override
        public void initialize(ValidOperation constraintAnnotation) {
        }

        @Override
        public boolean isValid(String operation, ConstraintValidatorContext context) {
            // With the default message disabled, only the violation built below is reported.
            context.disableDefaultConstraintViolation();

            // Null is not in the set and fails, and its message then ends in "null".
            if (!VALID_OPERATIONS.contains(operation)) {
                context.buildConstraintViolationWithTemplate("Invalid operation : " + escapeTemplate(operation)).addConstraintViolation();
                return false;
            }

            return true;
        }

        /**
         * Puts a backslash before \, {, } and $ so the value appears literally instead of being
         * read as a message parameter or expression; e.g. a${x} becomes a\$\{x\}.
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
