/*
 * Pins the public shape of the LicenseType enum: exactly six constants, their names, their
 * declaration order through ordinals, the valueOf and toString mappings by name, and
 * identity-based equality. Any added, renamed or reordered constant makes at least one of these
 * tests fail. The count, ordinal and name tests list the same six constants and must be edited
 * together.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for the LicenseType enum.
 */
public class LicenseTypeTest {

  @Test
  public void testAllExpectedValuesExist() {
    // Test that all expected enum values exist
    Assert.assertNotNull("ENTERPRISE should exist", LicenseType.ENTERPRISE);
    Assert.assertNotNull("CSFLE should exist", LicenseType.CSFLE);
    Assert.assertNotNull("TRIAL should exist", LicenseType.TRIAL);
    Assert.assertNotNull("FREE_TIER should exist", LicenseType.FREE_TIER);
    Assert.assertNotNull("OPEN_SOURCE should exist", LicenseType.OPEN_SOURCE);
    Assert.assertNotNull("UNKNOWN should exist", LicenseType.UNKNOWN);
  }

  /**
   * Adding a constant to LicenseType requires raising this count and extending the ordinal list
   * below. The combination test in LocalV1LicenseTest then covers the new constant without any
   * edit.
   */
  @Test
  public void testEnumValueCount() {
    LicenseType[] values = LicenseType.values();
    Assert.assertEquals("Should have exactly 6 license types", 6, values.length);
  }

  @Test
  public void testEnumValueNames() {
    // Test that enum values have the expected names
    Assert.assertEquals("ENTERPRISE", LicenseType.ENTERPRISE.name());
    Assert.assertEquals("CSFLE", LicenseType.CSFLE.name());
    Assert.assertEquals("TRIAL", LicenseType.TRIAL.name());
    Assert.assertEquals("FREE_TIER", LicenseType.FREE_TIER.name());
    Assert.assertEquals("OPEN_SOURCE", LicenseType.OPEN_SOURCE.name());
    Assert.assertEquals("UNKNOWN", LicenseType.UNKNOWN.name());
  }

  /**
   * Enum.valueOf matches the exact declared name, including case, so each literal here must match
   * a constant spelled as shown.
   */
  @Test
  public void testValueOf() {
    // Test that valueOf works correctly for all enum values
    Assert.assertEquals(LicenseType.ENTERPRISE, LicenseType.valueOf("ENTERPRISE"));
    Assert.assertEquals(LicenseType.CSFLE, LicenseType.valueOf("CSFLE"));
    Assert.assertEquals(LicenseType.TRIAL, LicenseType.valueOf("TRIAL"));
    Assert.assertEquals(LicenseType.FREE_TIER, LicenseType.valueOf("FREE_TIER"));
    Assert.assertEquals(LicenseType.OPEN_SOURCE, LicenseType.valueOf("OPEN_SOURCE"));
    Assert.assertEquals(LicenseType.UNKNOWN, LicenseType.valueOf("UNKNOWN"));
  }

  /**
   * Enum.valueOf throws IllegalArgumentException for any name that no constant declares. If no
   * exception is thrown, the test fails. The empty catch is the passing path.
   */
  @Test
  public void testValueOfWithInvalidValue() {
    // valueOf rejects names that are not declared in the enum
    try {
      LicenseType.valueOf("INVALID_LICENSE_TYPE");
      Assert.fail("Should throw IllegalArgumentException for invalid license type");
    } catch (IllegalArgumentException e) {
      // Expected exception
    }
  }

  /**
   * Enum constants are singletons, so equals and == agree here. The test checks both to show that
   * comparing with == is valid for this type.
   */
  @Test
  public void testEnumEquality() {
    // Test that enum values are equal to themselves and different from other values
    Assert.assertTrue("Same enum values should be equal", 
        LicenseType.ENTERPRISE.equals(LicenseType.ENTERPRISE));
    Assert.assertTrue("Same enum values should be identical", 
        LicenseType.ENTERPRISE == LicenseType.ENTERPRISE);
    
    Assert.assertFalse("Different enum values should not be equal", 
        LicenseType.ENTERPRISE.equals(LicenseType.TRIAL));
    Assert.assertFalse("Different enum values should not be identical", 
        LicenseType.ENTERPRISE == LicenseType.TRIAL);
  }

  /**
   * An ordinal is the constant's position in the declaration, counted from 0. Moving UNKNOWN above
   * TRIAL, for example, would give it ordinal 2 and fail two of these asserts.
   */
  @Test
  public void testEnumOrdinals() {
    // Test that enum ordinals are as expected (based on declaration order)
    Assert.assertEquals("ENTERPRISE should have ordinal 0", 0, LicenseType.ENTERPRISE.ordinal());
    Assert.assertEquals("CSFLE should have ordinal 1", 1, LicenseType.CSFLE.ordinal());
    Assert.assertEquals("TRIAL should have ordinal 2", 2, LicenseType.TRIAL.ordinal());
    Assert.assertEquals("FREE_TIER should have ordinal 3", 3, LicenseType.FREE_TIER.ordinal());
    Assert.assertEquals("OPEN_SOURCE should have ordinal 4", 4, LicenseType.OPEN_SOURCE.ordinal());
    Assert.assertEquals("UNKNOWN should have ordinal 5", 5, LicenseType.UNKNOWN.ordinal());
  }

  /**
   * An enum's toString returns name() unless it is overridden. These asserts fail if someone gives
   * LicenseType a toString that returns anything other than the constant name.
   */
  @Test
  public void testToString() {
    // Test that toString returns the enum name
    Assert.assertEquals("ENTERPRISE", LicenseType.ENTERPRISE.toString());
    Assert.assertEquals("CSFLE", LicenseType.CSFLE.toString());
    Assert.assertEquals("TRIAL", LicenseType.TRIAL.toString());
    Assert.assertEquals("FREE_TIER", LicenseType.FREE_TIER.toString());
    Assert.assertEquals("OPEN_SOURCE", LicenseType.OPEN_SOURCE.toString());
    Assert.assertEquals("UNKNOWN", LicenseType.UNKNOWN.toString());
  }
}
