/*
 * Bean Validation constraint requiring a transaction ID string that is neither null nor empty; its
 * format is not checked. The validator keeps no state.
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

@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = ValidTransactionId.TransactionIdValidator.class)
public @interface ValidTransactionId {
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Not reported, since isValid disables the default violation and uses its own text.
    String message() default "Not a valid Transaction ID.";

    class TransactionIdValidator implements ConstraintValidator<ValidTransactionId, String> {
        @Override
        public void initialize(ValidTransactionId constraintAnnotation) {
        }

        // We don't require a transaction id that looks a particular way, we just need a non-null, non-empty string
        @Override
        public boolean isValid(String organizationId, ConstraintValidatorContext context) {
            context.disableDefaultConstraintViolation();
            // isEmpty checks only the length, so a value made of spaces passes.
            if (organizationId == null || organizationId.isEmpty()) {
                // The message does not echo the value, so unlike the other validators nothing
                // needs escaping here.
                context.buildConstraintViolationWithTemplate("Invalid transaction ID : must not be empty").addConstraintViolation();
                return false;
            }
            return true;
        }
    }
}
