/*
 * Pins down the DeploymentScope enum: exactly three constants, CP, CP_FOR_CC and UNKNOWN, in that
 * declaration order, with name, toString and valueOf all agreeing. The tests use only the methods
 * every Java enum has, so renaming, reordering or adding a constant makes them fail. The ordinal
 * checks fail whenever a constant is inserted before one that already exists, and the count check
 * fails for any added constant.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DeploymentScopeTest {

    @Test
    public void testAllExpectedValuesExist() {
        assertNotNull("CP should exist", DeploymentScope.CP);
        assertNotNull("CP_FOR_CC should exist", DeploymentScope.CP_FOR_CC);
        assertNotNull("UNKNOWN should exist", DeploymentScope.UNKNOWN);
    }

    /**
     * Adding a scope means changing the expected count of 3 here as well as the ordinal test.
     */
    @Test
    public void testEnumValueCount() {
        DeploymentScope[] values = DeploymentScope.values();
        assertEquals("Should have exactly 3 deployment scopes", 3, values.length);
    }

    @Test
    public void testEnumValueNames() {
        assertEquals("CP", DeploymentScope.CP.name());
        assertEquals("CP_FOR_CC", DeploymentScope.CP_FOR_CC.name());
        assertEquals("UNKNOWN", DeploymentScope.UNKNOWN.name());
    }

    @Test
    public void testValueOf() {
        assertEquals(DeploymentScope.CP, DeploymentScope.valueOf("CP"));
        assertEquals(DeploymentScope.CP_FOR_CC, DeploymentScope.valueOf("CP_FOR_CC"));
        assertEquals(DeploymentScope.UNKNOWN, DeploymentScope.valueOf("UNKNOWN"));
    }

    /**
     * Enum valueOf needs an exact, case-sensitive constant name and throws
     * IllegalArgumentException for any other string.
     */
    @Test
    public void testValueOfWithInvalidValue() {
        try {
            DeploymentScope.valueOf("INVALID_SCOPE");
            // fail is reached only if valueOf returns normally, and that turns a missing exception
            // into a test failure.
            fail("Should throw IllegalArgumentException for invalid deployment scope");
        } catch (IllegalArgumentException e) {
            // Expected behavior
        }
    }

    @Test
    public void testEnumEquality() {
        // Test that enum values are equal to themselves
        assertTrue("Same enum values should be equal", DeploymentScope.CP.equals(DeploymentScope.CP));
        assertTrue("Same enum values should be identical", DeploymentScope.CP == DeploymentScope.CP);
        
        // Test that different enum values are not equal
        assertFalse("Different enum values should not be equal", DeploymentScope.CP.equals(DeploymentScope.CP_FOR_CC));
        assertFalse("Different enum values should not be identical", DeploymentScope.CP == DeploymentScope.CP_FOR_CC);
    }

    /**
     * Ordinals follow declaration order, so moving a constant changes these expected numbers.
     */
    @Test
    public void testEnumOrdinals() {
        // Test that enum values have consistent ordinals
        assertEquals("CP should have ordinal 0", 0, DeploymentScope.CP.ordinal());
        assertEquals("CP_FOR_CC should have ordinal 1", 1, DeploymentScope.CP_FOR_CC.ordinal());
        assertEquals("UNKNOWN should have ordinal 2", 2, DeploymentScope.UNKNOWN.ordinal());
    }

    /**
     * toString is expected to give the same text as name(); if an override returned other text,
     * these checks would fail.
     */
    @Test
    public void testToString() {
        assertEquals("CP", DeploymentScope.CP.toString());
        assertEquals("CP_FOR_CC", DeploymentScope.CP_FOR_CC.toString());
        assertEquals("UNKNOWN", DeploymentScope.UNKNOWN.toString());
    }

    /**
     * Checks the names as text: CP is at most 10 characters long, and CP_FOR_CC contains both the
     * substring "CP" and the substring "CC".
     */
    @Test
    public void testMeaningfulNames() {
        // Test that the enum values have meaningful names
        assertTrue("CP name should be short and clear", DeploymentScope.CP.name().length() <= 10);
        assertTrue("CP_FOR_CC should indicate it's CP for Confluent Cloud", 
                   DeploymentScope.CP_FOR_CC.name().contains("CP") && DeploymentScope.CP_FOR_CC.name().contains("CC"));
        assertEquals("UNKNOWN should be the fallback value", "UNKNOWN", DeploymentScope.UNKNOWN.name());
    }
}
