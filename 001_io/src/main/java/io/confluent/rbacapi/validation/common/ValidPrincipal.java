/*
 * Bean Validation constraint for principal strings. The value is parsed with Kafka's
 * SecurityUtils.parseKafkaPrincipal and must have the type User or Group and a non-empty name. The
 * validator keeps no state and reports its own message with the rejected value escaped.
 */
package io.confluent.rbacapi.validation.common;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Set;

import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.SecurityUtils;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidPrincipal.PrincipalValidator.class)
public @interface ValidPrincipal {
    // Interface fields are implicitly public static final, so this is a shared constant; matching
    // is case-sensitive, so "user:alice" fails.
    Set<String> validPrincipalTypes = Set.of("User", "Group");

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    String message() default "Not a valid Principal. Found: ${validatedValue}";

    class PrincipalValidator implements ConstraintValidator<ValidPrincipal, String> {
        @Override
        public void initialize(ValidPrincipal constraintAnnotation) {
        }

        @Override
        public boolean isValid(String principal, ConstraintValidatorContext context) {
            context.disableDefaultConstraintViolation();

            boolean valid = true;

            try {
                // A parse failure surfaces as IllegalArgumentException and makes the value
                // invalid; any other exception is not caught here.
                KafkaPrincipal parsedPrincipal = SecurityUtils.parseKafkaPrincipal(principal);
                if (!validPrincipalTypes.contains(parsedPrincipal.getPrincipalType())) {
                    valid = false;
                } else if (parsedPrincipal.getName().isEmpty()) {
                    valid = false;
                }
            } catch (IllegalArgumentException iae) {
                valid = false;
            }

            if (!valid) {
                context.buildConstraintViolationWithTemplate("Invalid principal : " + escapeTemplate(principal)).addConstraintViolation();
            }
            return valid;
        }

        /**
         * Escapes \, {, } and $ with a backslash so the echoed principal cannot be read as a
         * message parameter or expression.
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
