/*
 * Pins down LicensePrivilegeLevel as four constants, ENTERPRISE, CP_FOR_CC, COMMUNITY and UNKNOWN,
 * and treats their declaration order as a privilege ranking where a lower ordinal means more
 * privilege. Besides the name, toString and valueOf checks, several tests compare ordinals
 * directly or through compareTo, so the order of the constants is part of what is tested. A new
 * level has to be placed at its rank, and then the asserted ordinals, the count of 4 and the
 * endpoint checks have to be updated to match.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class LicensePrivilegeLevelTest {

    @Test
    public void testAllExpectedValuesExist() {
        assertNotNull("ENTERPRISE should exist", LicensePrivilegeLevel.ENTERPRISE);
        assertNotNull("CP_FOR_CC should exist", LicensePrivilegeLevel.CP_FOR_CC);
        assertNotNull("COMMUNITY should exist", LicensePrivilegeLevel.COMMUNITY);
        assertNotNull("NONE should exist", LicensePrivilegeLevel.UNKNOWN);
    }

    /**
     * Adding a privilege level means changing this expected count of 4 as well as the ordinal
     * assertions below.
     */
    @Test
    public void testEnumValueCount() {
        LicensePrivilegeLevel[] values = LicensePrivilegeLevel.values();
        assertEquals("Should have exactly 4 privilege levels", 4, values.length);
    }

    @Test
    public void testEnumValueNames() {
        assertEquals("ENTERPRISE", LicensePrivilegeLevel.ENTERPRISE.name());
        assertEquals("CP_FOR_CC", LicensePrivilegeLevel.CP_FOR_CC.name());
        assertEquals("COMMUNITY", LicensePrivilegeLevel.COMMUNITY.name());
        assertEquals("UNKNOWN", LicensePrivilegeLevel.UNKNOWN.name());
    }

    @Test
    public void testValueOf() {
        assertEquals(LicensePrivilegeLevel.ENTERPRISE, LicensePrivilegeLevel.valueOf("ENTERPRISE"));
        assertEquals(LicensePrivilegeLevel.CP_FOR_CC, LicensePrivilegeLevel.valueOf("CP_FOR_CC"));
        assertEquals(LicensePrivilegeLevel.COMMUNITY, LicensePrivilegeLevel.valueOf("COMMUNITY"));
        assertEquals(LicensePrivilegeLevel.UNKNOWN, LicensePrivilegeLevel.valueOf("UNKNOWN"));
    }

    /**
     * valueOf accepts only the exact, case-sensitive name of a declared constant and throws
     * IllegalArgumentException for any other string.
     */
    @Test
    public void testValueOfWithInvalidValue() {
        try {
            LicensePrivilegeLevel.valueOf("INVALID_PRIVILEGE");
            fail("Should throw IllegalArgumentException for invalid privilege level");
        } catch (IllegalArgumentException e) {
            // Expected behavior
        }
    }

    @Test
    public void testEnumEquality() {
        // Test that enum values are equal to themselves
        assertTrue("Same enum values should be equal", 
                   LicensePrivilegeLevel.ENTERPRISE.equals(LicensePrivilegeLevel.ENTERPRISE));
        assertTrue("Same enum values should be identical", 
                   LicensePrivilegeLevel.ENTERPRISE == LicensePrivilegeLevel.ENTERPRISE);
        
        // Test that different enum values are not equal
        assertFalse("Different enum values should not be equal", 
                    LicensePrivilegeLevel.ENTERPRISE.equals(LicensePrivilegeLevel.COMMUNITY));
        assertFalse("Different enum values should not be identical", 
                    LicensePrivilegeLevel.ENTERPRISE == LicensePrivilegeLevel.COMMUNITY);
    }

    /**
     * Ordinal 0 is the highest privilege and 3 the lowest; for example, ENTERPRISE (0) outranks
     * COMMUNITY (2) because 0 < 2.
     */
    @Test
    public void testPrivilegeOrdering() {
        // Test that enum values have consistent ordinals representing privilege hierarchy
        assertEquals("ENTERPRISE should have ordinal 0 (highest privilege)", 0, LicensePrivilegeLevel.ENTERPRISE.ordinal());
        assertEquals("CP_FOR_CC should have ordinal 1 (middle privilege)", 1, LicensePrivilegeLevel.CP_FOR_CC.ordinal());
        assertEquals("COMMUNITY should have ordinal 2 (lowest privilege)", 2, LicensePrivilegeLevel.COMMUNITY.ordinal());
        assertEquals("NONE should have ordinal 3 (no privileges)", 3, LicensePrivilegeLevel.UNKNOWN.ordinal());
    }

    /**
     * All six pairs of the four levels are checked, and each is a strict less-than on ordinals, so
     * no two levels may share a rank.
     */
    @Test
    public void testPrivilegeComparison() {
        // Test that we can compare privilege levels using ordinals
        assertTrue("ENTERPRISE should have higher privilege than CP_FOR_CC", 
                   LicensePrivilegeLevel.ENTERPRISE.ordinal() < LicensePrivilegeLevel.CP_FOR_CC.ordinal());
        assertTrue("ENTERPRISE should have higher privilege than COMMUNITY", 
                   LicensePrivilegeLevel.ENTERPRISE.ordinal() < LicensePrivilegeLevel.COMMUNITY.ordinal());
        assertTrue("ENTERPRISE should have higher privilege than NONE", 
                   LicensePrivilegeLevel.ENTERPRISE.ordinal() < LicensePrivilegeLevel.UNKNOWN.ordinal());
        
        assertTrue("CP_FOR_CC should have higher privilege than COMMUNITY", 
                   LicensePrivilegeLevel.CP_FOR_CC.ordinal() < LicensePrivilegeLevel.COMMUNITY.ordinal());
        assertTrue("CP_FOR_CC should have higher privilege than NONE", 
                   LicensePrivilegeLevel.CP_FOR_CC.ordinal() < LicensePrivilegeLevel.UNKNOWN.ordinal());
        
        assertTrue("COMMUNITY should have higher privilege than NONE", 
                   LicensePrivilegeLevel.COMMUNITY.ordinal() < LicensePrivilegeLevel.UNKNOWN.ordinal());
    }

    @Test
    public void testToString() {
        assertEquals("ENTERPRISE", LicensePrivilegeLevel.ENTERPRISE.toString());
        assertEquals("CP_FOR_CC", LicensePrivilegeLevel.CP_FOR_CC.toString());
        assertEquals("COMMUNITY", LicensePrivilegeLevel.COMMUNITY.toString());
        assertEquals("UNKNOWN", LicensePrivilegeLevel.UNKNOWN.toString());
    }

    /**
     * values() returns the constants in declaration order, so for n levels the loop compares n-1
     * adjacent pairs, which is three for the current four.
     */
    @Test
    public void testPrivilegeHierarchyConsistency() {
        // Test that the privilege hierarchy is consistent and total
        LicensePrivilegeLevel[] levels = LicensePrivilegeLevel.values();
        
        // Verify that ordinals are increasing
        for (int i = 0; i < levels.length - 1; i++) {
            assertTrue("Privilege levels should be ordered from highest to lowest", 
                       levels[i].ordinal() < levels[i + 1].ordinal());
        }
        
        // Verify that ENTERPRISE has the lowest ordinal (highest privilege)
        assertTrue("ENTERPRISE should be the highest privilege level", 
                   LicensePrivilegeLevel.ENTERPRISE.ordinal() == 0);
        
        // Verify that UNKNOWN has the highest ordinal (lowest privilege)
        assertTrue("NONE should be the lowest privilege level", 
                   LicensePrivilegeLevel.UNKNOWN.ordinal() == levels.length - 1);
    }

    /**
     * Enum compareTo subtracts ordinals, so a negative result means the left level ranks higher;
     * for example, ENTERPRISE against CP_FOR_CC gives 0 - 1 = -1, and a level compared with itself
     * gives 0.
     */
    @Test
    public void testCompareTo() {
        // Test that enum values can be compared using compareTo method
        assertTrue("ENTERPRISE should come before CP_FOR_CC", 
                   LicensePrivilegeLevel.ENTERPRISE.compareTo(LicensePrivilegeLevel.CP_FOR_CC) < 0);
        assertTrue("CP_FOR_CC should come before COMMUNITY", 
                   LicensePrivilegeLevel.CP_FOR_CC.compareTo(LicensePrivilegeLevel.COMMUNITY) < 0);
        assertTrue("COMMUNITY should come before NONE", 
                   LicensePrivilegeLevel.COMMUNITY.compareTo(LicensePrivilegeLevel.UNKNOWN) < 0);
        
        // Test equal values
        assertEquals("Same privilege levels should be equal in comparison", 
                   0, LicensePrivilegeLevel.ENTERPRISE.compareTo(LicensePrivilegeLevel.ENTERPRISE));
    }
}
