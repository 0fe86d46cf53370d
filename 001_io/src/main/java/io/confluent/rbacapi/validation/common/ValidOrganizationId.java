/*
 * Bean Validation constraint that accepts null or any string UUID.fromString parses, and otherwise
 * reports a message naming the rejected value. The validator keeps no state.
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
import java.util.UUID;

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidOrganizationId.OrganizationIdValidator.class)
public @interface ValidOrganizationId {
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Not reported, since isValid disables the default violation.
    String message() default "Not a valid Organization ID.";

    class OrganizationIdValidator implements ConstraintValidator<ValidOrganizationId, String> {
        @Override
        public void initialize(ValidOrganizationId constraintAnnotation) {
        }

        @Override
        public boolean isValid(String organizationId, ConstraintValidatorContext context) {
            context.disableDefaultConstraintViolation();

            if (organizationId == null) {
                return true;
            }
            try {
                // A null value is accepted above, as absence is left to a separate null
                // constraint.
                UUID.fromString(organizationId);
                return true;
            } catch (IllegalArgumentException ille) {
                context.buildConstraintViolationWithTemplate("Invalid organization ID, should be a UUID : " + escapeTemplate(organizationId)).addConstraintViolation();
                return false;
            }
        }

        /**
         * Backslash-escapes \, {, } and $ so the value echoed in the message is not interpolated
         * as a template.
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
