/*
 * Tests LicenseDeserializer, which filters a set of deployment attribute strings down to v1
 * license entries and turns them into LocalV1License objects. Valid entries are built with
 * toAttributeString so that each one round-trips through the deserializer. Unrelated strings must
 * be skipped. Strings that carry the license_v1_ prefix but fail to parse must be dropped without
 * stopping the rest. Null and empty inputs give an empty list. isV1LicenseAttribute is checked
 * separately as the prefix test that decides which strings are parsed.
 */
package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tests for LicenseDeserializer.
 */
public class LicenseDeserializerTest {

  @Test
  public void testDeserializeDeploymentAttributes_ValidAttributes() {
    // Create some valid LocalV1License attributes
    LocalV1License enterpriseLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    LocalV1License csfleLicense = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);
    LocalV1License trialLicense = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
    
    // A HashSet has no order, so the loop below searches by type and scope instead of reading the
    // licenses by index.
    Set<String> attributes = new HashSet<>(Arrays.asList(
        enterpriseLicense.toAttributeString(),
        csfleLicense.toAttributeString(),
        trialLicense.toAttributeString(),
        "some_other_attribute",
        "license_v0_old_format:data",
        "random_attribute"
    ));
    
    // Of the six strings, three are licenses and three lack the v1 prefix, so the expected count
    // is 3.
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertEquals("Should have three licenses", 3, licenses.size());
    
    boolean foundEnterprise = false, foundCsfle = false, foundTrial = false;
    // Each flag is set only by an exact type-and-scope match, so a license decoded with a wrong
    // scope leaves its flag false.
    for (LocalV1License license : licenses) {
      if (license.getLicenseType() == LicenseType.ENTERPRISE && 
          license.getDeploymentScope() == DeploymentScope.CP) {
        foundEnterprise = true;
      } else if (license.getLicenseType() == LicenseType.CSFLE && 
                 license.getDeploymentScope() == DeploymentScope.CP_FOR_CC) {
        foundCsfle = true;
      } else if (license.getLicenseType() == LicenseType.TRIAL && 
                 license.getDeploymentScope() == DeploymentScope.CP) {
        foundTrial = true;
      }
    }
    
    assertTrue("Should find ENTERPRISE/CP license", foundEnterprise);
    assertTrue("Should find CSFLE/CP_FOR_CC license", foundCsfle);
    assertTrue("Should find TRIAL/CP license", foundTrial);
  }

  @Test
  public void testDeserializeDeploymentAttributes_EmptyAttributes() {
    Set<String> attributes = new HashSet<>();
    
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertTrue("Should return empty list for empty attributes", licenses.isEmpty());
  }

  @Test
  public void testDeserializeDeploymentAttributes_NullAttributes() {
    Set<String> attributes = null;
    
    // A null set is accepted and yields an empty list rather than an exception.
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertTrue("Should return empty list for null attributes", licenses.isEmpty());
  }

  @Test
  public void testDeserializeDeploymentAttributes_NoV1LicenseAttributes() {
    // Test with only non-v1 license attributes
    Set<String> attributes = new HashSet<>(Arrays.asList(
        "some_other_attribute",
        "license_v0_old_format:data",
        "DeploymentScope:CP",
        "LicenseType:ENTERPRISE",
        "random_data"
    ));
    
    // Strings such as "DeploymentScope:CP" and "LicenseType:ENTERPRISE" contain license-like text
    // but lack the prefix, so recognition rests on the prefix and not on the content.
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertTrue("Should return empty list when no LocalV1License attributes found", licenses.isEmpty());
  }

  @Test
  public void testDeserializeDeploymentAttributes_InvalidV1LicenseFormat() {
    // Test various invalid LocalV1License formats
    Set<String> attributes = new HashSet<>(Arrays.asList(
        "license_v1_invalid_no_colon",
        "license_v1_:empty_key",
        "license_v1_validkey:invalid_json"
    ));
    
    // Each string passes the prefix check but cannot be parsed: one has no colon, one has an empty
    // key, and one has a payload that is not JSON. Each must be skipped without throwing.
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertTrue("Should return empty list for invalid LocalV1License formats", licenses.isEmpty());
  }

  @Test
  public void testDeserializeDeploymentAttributes_MixedValidInvalid() {
    // Test mix of valid and invalid attributes
    LocalV1License validLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    
    Set<String> attributes = new HashSet<>(Arrays.asList(
        validLicense.toAttributeString(),
        "license_v1_invalid_format",
        "some_other_attribute",
        "license_v1_badkey:invalid_json"
    ));
    
    // Only the string from toAttributeString survives, so a malformed neighbour must not stop the
    // valid entry from being decoded.
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    assertEquals("Should have one valid license", 1, licenses.size());
    // get(0) is meaningful only because the previous assertion fixes the size at exactly one.
    assertEquals("Should have correct license type", LicenseType.ENTERPRISE, licenses.get(0).getLicenseType());
    assertEquals("Should have correct deployment scope", DeploymentScope.CP, licenses.get(0).getDeploymentScope());
  }

  @Test
  public void testIsV1LicenseAttribute_ValidFormats() {
    // Test valid v1 license attributes
    LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    String validAttribute = license.toAttributeString();
    
    // A real toAttributeString output passes, which shows that the encoder and the recognizer
    // agree on the prefix.
    assertTrue("Should identify valid LocalV1License attribute", 
               LicenseDeserializer.isV1LicenseAttribute(validAttribute));
    
    // Test with prefix
    assertTrue("Should identify license_v1_ prefix", 
               LicenseDeserializer.isV1LicenseAttribute("license_v1_anything"));
  }

  @Test
  public void testIsV1LicenseAttribute_InvalidFormats() {
    // Test invalid formats
    assertFalse("Should reject null attribute", 
                LicenseDeserializer.isV1LicenseAttribute(null));
    
    // The empty string is rejected, as is null above, so callers can pass either without a prior
    // check.
    assertFalse("Should reject empty string", 
                LicenseDeserializer.isV1LicenseAttribute(""));
    
    // A similar v0 prefix is rejected, so older-format entries are never handed to the v1 parser.
    assertFalse("Should reject non-license_v1_ prefix", 
                LicenseDeserializer.isV1LicenseAttribute("license_v0_something"));
    
    assertFalse("Should reject other attributes", 
                LicenseDeserializer.isV1LicenseAttribute("DeploymentScope:CP"));
    
    assertFalse("Should reject random strings", 
                LicenseDeserializer.isV1LicenseAttribute("random_attribute"));
  }

  @Test
  public void testDeserializeDeploymentAttributes_AllLicenseTypes() {
    // Test all supported license types
    Set<String> attributes = new HashSet<>();
    
    // Add all license types and deployment scopes
    attributes.add(new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP).toAttributeString());
    // Every entry differs in type or scope, so the set keeps all seven; two identical licenses
    // would collapse into one string and lower the count.
    attributes.add(new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC).toAttributeString());
    attributes.add(new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP).toAttributeString());
    attributes.add(new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC).toAttributeString());
    attributes.add(new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP).toAttributeString());
    attributes.add(new LocalV1License(LicenseType.FREE_TIER, DeploymentScope.CP).toAttributeString());
    attributes.add(new LocalV1License(LicenseType.OPEN_SOURCE, DeploymentScope.CP).toAttributeString());
    
    List<LocalV1License> licenses = LicenseDeserializer.deserializeDeploymentAttributes(attributes);
    
    // All seven must decode, covering every type paired with CP and ENTERPRISE and CSFLE paired
    // with CP_FOR_CC.
    assertEquals("Should have seven licenses", 7, licenses.size());
    
    // Collect each type and scope
    Set<LicenseType> foundTypes = new HashSet<>();
    Set<DeploymentScope> foundScopes = new HashSet<>();
    
    for (LocalV1License license : licenses) {
      // Types and scopes are collected separately, so these checks prove that each value appears
      // somewhere, not which pairings were decoded.
      foundTypes.add(license.getLicenseType());
      foundScopes.add(license.getDeploymentScope());
    }
    
    assertTrue("Should find ENTERPRISE type", foundTypes.contains(LicenseType.ENTERPRISE));
    assertTrue("Should find CSFLE type", foundTypes.contains(LicenseType.CSFLE));
    assertTrue("Should find TRIAL type", foundTypes.contains(LicenseType.TRIAL));
    assertTrue("Should find FREE_TIER type", foundTypes.contains(LicenseType.FREE_TIER));
    assertTrue("Should find OPEN_SOURCE type", foundTypes.contains(LicenseType.OPEN_SOURCE));
    // Only the two scopes CP and CP_FOR_CC are exercised here.
    assertTrue("Should find CP scope", foundScopes.contains(DeploymentScope.CP));
    assertTrue("Should find CP_FOR_CC scope", foundScopes.contains(DeploymentScope.CP_FOR_CC));
  }
}
