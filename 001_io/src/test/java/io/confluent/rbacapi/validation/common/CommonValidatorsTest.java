/*
 * Validates principal, organization ID and transaction ID strings through their Bean Validation
 * constraints and compares the set of messages produced.
 */
package io.confluent.rbacapi.validation.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

public class CommonValidatorsTest {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    static class Request {
        @ValidPrincipal
        String principal;
        @ValidOrganizationId
        String organizationId;
        @ValidTransactionId
        String transactionId;

        Request(String principal, String organizationId, String transactionId) {
            this.principal = principal;
            this.organizationId = organizationId;
            this.transactionId = transactionId;
        }
    }

    /**
     * Collects only the message texts into a set, so the tests check which messages appear, not
     * which field raised them or how often.
     */
    private static Set<String> messages(Request request) {
        return VALIDATOR.validate(request).stream()
            .map(ConstraintViolation::getMessage)
            .collect(Collectors.toSet());
    }

    @Test
    public void acceptsGoodValues() {
        // Principals of type User and Group with a non-empty name, together with a UUID
        // organization ID, raise no violation.
        assertTrue(messages(new Request("User:alice", "0f8fad5b-d9cb-469f-a165-70867728950e", "t1")).isEmpty());
        assertTrue(messages(new Request("Group:admins", "0f8fad5b-d9cb-469f-a165-70867728950e", "t1")).isEmpty());
    }

    @Test
    public void rejectsBadValuesWithTheProjectMessages() {
        // Each of the three fields fails once, and each message echoes the rejected value or
        // states the reason.
        assertEquals(
            Set.of("Invalid principal : Bogus:${x}",
                "Invalid organization ID, should be a UUID : not-a-uuid",
                "Invalid transaction ID : must not be empty"),
            messages(new Request("Bogus:${x}", "not-a-uuid", "")));
        // A type with nothing after the colon is rejected.
        assertEquals(Set.of("Invalid principal : User:"),
            messages(new Request("User:", "0f8fad5b-d9cb-469f-a165-70867728950e", "t1")));
        // A bare name with no type prefix is rejected.
        assertEquals(Set.of("Invalid principal : alice"),
            messages(new Request("alice", "0f8fad5b-d9cb-469f-a165-70867728950e", "t1")));
    }
}
