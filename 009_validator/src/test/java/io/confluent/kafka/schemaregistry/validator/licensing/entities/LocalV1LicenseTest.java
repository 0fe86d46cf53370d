/*
 * Exercises LocalV1License, a value object built from a LicenseType and a DeploymentScope that
 * carries a key derived from those two fields. The tests check that the key is deterministic and
 * prefixed, and that JSON written by toJson with the properties licenseType and deploymentScope
 * reads back through fromJson. They check the same for the key-colon-JSON attribute string from
 * toAttributeString and fromAttributeString, along with the error types and messages for malformed
 * input and equals/hashCode. The JSON given to fromJson carries no key, yet the parsed object has
 * the expected one, so the key is rebuilt from the two fields. That rebuild is why every round
 * trip here also compares keys.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for the LocalV1License class.
 */
public class LocalV1LicenseTest {

  /**
   * The constructor takes only the two enums. The key is never passed in, so its presence and
   * prefix here show that the constructor computes it.
   */
  @Test
  public void testConstructor() {
    // Test that constructor sets all fields correctly
    LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);

    Assert.assertNotNull("Key should be generated", license.getKey());
    Assert.assertTrue("Key should start with license_v1_", license.getKey().startsWith("license_v1_"));
    Assert.assertEquals("License type should match", LicenseType.ENTERPRISE, license.getLicenseType());
    Assert.assertEquals("Deployment scope should match", DeploymentScope.CP, license.getDeploymentScope());
  }

  /**
   * Two separate instances built from the same pair must share a key. Changing either field alone
   * must change the key, so both fields must feed the key's derivation.
   */
  @Test
  public void testKeyGeneration() {
    // Test that key generation is deterministic and unique
    LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    LocalV1License license2 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);

    // Same inputs should generate the same key
    Assert.assertEquals("Same inputs should generate same key", license1.getKey(), license2.getKey());

    // Different inputs should generate different keys
    LocalV1License enterpriseCp = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    LocalV1License enterpriseCpForCc = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC);
    LocalV1License csfleCp = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP);

    Assert.assertNotEquals("Different deployment scopes should have different keys",
        enterpriseCp.getKey(), enterpriseCpForCc.getKey());
    Assert.assertNotEquals("Different license types should have different keys",
        enterpriseCp.getKey(), csfleCp.getKey());

    // Verify key format
    Assert.assertTrue("Enterprise CP key should start with license_v1_",
        enterpriseCp.getKey().startsWith("license_v1_"));
    Assert.assertTrue("Enterprise CP_FOR_CC key should start with license_v1_",
        enterpriseCpForCc.getKey().startsWith("license_v1_"));
    Assert.assertTrue("CSFLE CP key should start with license_v1_",
        csfleCp.getKey().startsWith("license_v1_"));

    // Verify keys are reasonably long (hash-based)
    Assert.assertTrue("Keys should be reasonably long (hash-based)",
        enterpriseCp.getKey().length() > 20);
  }

  @Test
  public void testJsonSerialization() throws JsonProcessingException {
    // Test that object can be serialized to JSON
    LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC);

    // The contains checks look for exact substrings such as "licenseType":"ENTERPRISE" with no
    // space after the colon. Output with pretty printing or a different property name would fail
    // even if it were valid JSON.
    String json = license.toJson();
    Assert.assertNotNull("JSON should not be null", json);
    Assert.assertTrue("JSON should contain license type", json.contains("\"licenseType\":\"ENTERPRISE\""));
    Assert.assertTrue("JSON should contain deployment scope", json.contains("\"deploymentScope\":\"CP_FOR_CC\""));
  }

  @Test
  public void testJsonDeserialization() throws JsonProcessingException {
    // Test that object can be deserialized from JSON
    String json = "{\"licenseType\":\"TRIAL\",\"deploymentScope\":\"CP\"}";

    // The input JSON holds only the two enum names and no key, so the key asserted below must be
    // computed during deserialization.
    LocalV1License license = LocalV1License.fromJson(json);
    Assert.assertNotNull("License should not be null", license);
    Assert.assertEquals("License type should match", LicenseType.TRIAL, license.getLicenseType());
    Assert.assertEquals("Deployment scope should match", DeploymentScope.CP, license.getDeploymentScope());
    // The exact key for TRIAL with CP is pinned here. Any change to how the key is derived from
    // the two fields breaks this assert, while the other key tests only check the prefix, length
    // and uniqueness.
    Assert.assertEquals(
        "Key should be generated correctly",
        "license_v1_3196d80c8c592df08ccf3404fe38380968427cd170389598c53747aeb16a4990",
        license.getKey());
  }

  @Test
  public void testJsonRoundTrip() throws JsonProcessingException {
    // Test that object can be serialized and deserialized without loss
    LocalV1License originalLicense = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);

    // After the JSON round trip the keys match, which holds only because fromJson rebuilds the key
    // from the same two fields that toJson wrote.
    String json = originalLicense.toJson();
    LocalV1License deserializedLicense = LocalV1License.fromJson(json);

    Assert.assertEquals("License types should match", originalLicense.getLicenseType(), deserializedLicense.getLicenseType());
    Assert.assertEquals("Deployment scopes should match", originalLicense.getDeploymentScope(), deserializedLicense.getDeploymentScope());
    Assert.assertEquals("Keys should match", originalLicense.getKey(), deserializedLicense.getKey());
  }

  @Test
  public void testAttributeStringSerialization() {
    // Test that object can be serialized to attribute string
    LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    
    // The expected layout is the key, one colon, then the same JSON that toJson produces. That
    // JSON is why the type and scope substrings appear inside the attribute string.
    String attributeString = license.toAttributeString();
    Assert.assertNotNull("Attribute string should not be null", attributeString);
    Assert.assertTrue("Attribute string should contain the key", 
        attributeString.contains(license.getKey()));
    Assert.assertTrue("Attribute string should contain colon separator", 
        attributeString.contains(":"));
    Assert.assertTrue("Attribute string should contain JSON", 
        attributeString.contains("\"licenseType\":\"ENTERPRISE\""));
    Assert.assertTrue("Attribute string should contain deployment scope", 
        attributeString.contains("\"deploymentScope\":\"CP\""));
    
    // Verify the format is key:json
    String[] parts = attributeString.split(":", 2);
    // The split limit of 2 cuts only at the first colon, because the JSON half contains colons of
    // its own, for example "licenseType":"ENTERPRISE". A split with no limit would give several
    // parts. Taking the first colon as the separator works only because the key itself holds no
    // colon, which the next assert confirms.
    Assert.assertEquals("Should have exactly 2 parts separated by colon", 2, parts.length);
    Assert.assertEquals("First part should be the key", license.getKey(), parts[0]);
    // Checking only the braces at both ends confirms that the split left the whole JSON object
    // intact in the second part.
    Assert.assertTrue("Second part should be valid JSON", parts[1].startsWith("{") && parts[1].endsWith("}"));
  }

  @Test
  public void testAttributeStringDeserialization() {
    // Test that object can be deserialized from attribute string
    LocalV1License originalLicense = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
    String attributeString = originalLicense.toAttributeString();
    
    // Parsing the attribute string back must give the same type, scope and key as the instance
    // that produced it.
    LocalV1License license = LocalV1License.fromAttributeString(attributeString);
    Assert.assertNotNull("License should not be null", license);
    Assert.assertEquals("License type should match", LicenseType.TRIAL, license.getLicenseType());
    Assert.assertEquals("Deployment scope should match", DeploymentScope.CP, license.getDeploymentScope());
    Assert.assertEquals("Key should match", originalLicense.getKey(), license.getKey());
  }

  @Test
  public void testAttributeStringRoundTrip() {
    // Test that object can be serialized and deserialized as attribute string without loss
    LocalV1License originalLicense = new LocalV1License(LicenseType.FREE_TIER, DeploymentScope.CP_FOR_CC);
    
    String attributeString = originalLicense.toAttributeString();
    LocalV1License deserializedLicense = LocalV1License.fromAttributeString(attributeString);
    
    Assert.assertEquals("License types should match", originalLicense.getLicenseType(), deserializedLicense.getLicenseType());
    Assert.assertEquals("Deployment scopes should match", originalLicense.getDeploymentScope(), deserializedLicense.getDeploymentScope());
    Assert.assertEquals("Keys should match", originalLicense.getKey(), deserializedLicense.getKey());
  }

  @Test
  public void testAttributeStringFormat() {
    // Test that the attribute string format is key:json
    LocalV1License license = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);
    
    String attributeString = license.toAttributeString();
    
    // Should start with license_v1_
    Assert.assertTrue("Attribute string should start with license_v1_", 
        attributeString.startsWith("license_v1_"));
    
    // Should split into key and JSON at the first colon
    String[] parts = attributeString.split(":", 2);
    // This uses the same first-colon split as the earlier attribute-string test. With CSFLE and
    // CP_FOR_CC the JSON still holds colons, so the limit is required here too.
    Assert.assertEquals("Should have key and JSON parts", 2, parts.length);
    
    String keyPart = parts[0];
    String jsonPart = parts[1];
    
    // Key part should match the license key
    Assert.assertEquals("Key part should match license key", license.getKey(), keyPart);
    
    // JSON part should contain the license fields
    Assert.assertTrue("JSON part should contain license type", 
        jsonPart.contains("\"licenseType\":\"CSFLE\""));
    Assert.assertTrue("JSON part should contain deployment scope", 
        jsonPart.contains("\"deploymentScope\":\"CP_FOR_CC\""));
  }

  @Test
  public void testFromAttributeStringWithInvalidFormat() {
    // Test that fromAttributeString throws exception for invalid formats
    try {
      // The input has a colon but lacks the license_v1_ prefix. It fails the prefix check, which
      // has its own message.
      LocalV1License.fromAttributeString("invalid_prefix_KEY:{}");
      Assert.fail("Should throw IllegalArgumentException for invalid prefix");
    } catch (IllegalArgumentException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Not a v1License attribute string"));
    }
    
    try {
      // The input has the right prefix but no colon, so there is no key/JSON boundary. It is
      // rejected with the format message, not the prefix message.
      LocalV1License.fromAttributeString("license_v1_KEY");
      Assert.fail("Should throw IllegalArgumentException for missing colon");
    } catch (IllegalArgumentException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Invalid attribute string format"));
    }
    
    try {
      // Null and the empty string also get the format message, not the prefix message, even though
      // neither starts with license_v1_. So the null, empty and missing-colon cases must be caught
      // before the prefix is checked.
      LocalV1License.fromAttributeString(null);
      Assert.fail("Should throw IllegalArgumentException for null input");
    } catch (IllegalArgumentException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Invalid attribute string format"));
    }
    
    try {
      LocalV1License.fromAttributeString("");
      Assert.fail("Should throw IllegalArgumentException for empty string");
    } catch (IllegalArgumentException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Invalid attribute string format"));
    }
  }

  @Test
  public void testFromAttributeStringWithInvalidJson() {
    // Test that fromAttributeString throws exception for invalid JSON
    LocalV1License validLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    // A real key plus broken JSON passes the prefix and colon checks and reaches JSON parsing. The
    // parse failure must surface as a RuntimeException with the deserialize message, so a
    // JsonProcessingException must not escape unwrapped.
    String attributeString = validLicense.getKey() + ":{invalid json}";
    
    try {
      LocalV1License.fromAttributeString(attributeString);
      Assert.fail("Should throw RuntimeException for invalid JSON");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }
  }

  @Test
  public void testFromJsonWithInvalidJson() {
    // Test that fromJson throws exception for invalid JSON
    try {
      // Null is handled apart from parse errors. It must raise IllegalArgumentException with a
      // message containing "is null", not the wrapped deserialize message the other cases expect.
      LocalV1License.fromJson(null);
      Assert.fail("Should throw RuntimeException for null JSON");
    } catch (IllegalArgumentException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("is null"));
    }
    
    try {
      // An empty string is not treated like null. It goes through parsing and fails with the
      // wrapped deserialize message.
      LocalV1License.fromJson("");
      Assert.fail("Should throw RuntimeException for empty JSON");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }
    
    try {
      LocalV1License.fromJson("{invalid}");
      Assert.fail("Should throw RuntimeException for malformed JSON");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }
    
    try {
      // JSON with only licenseType must be rejected, so deploymentScope is required. A missing
      // scope must not be left null or defaulted.
      LocalV1License.fromJson("{\"licenseType\":\"ENTERPRISE\"}");
      Assert.fail("Should throw RuntimeException for incomplete JSON");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }
  }

  @Test
  public void testFromJsonWithUnknownEnumValues() {
    // Test that fromJson throws exception when unknown enum values are present
    String jsonWithUnknownLicenseType = "{\"licenseType\":\"SOME_NEW_TYPE\",\"deploymentScope\":\"CP\"}";
    String jsonWithUnknownDeploymentScope = "{\"licenseType\":\"ENTERPRISE\",\"deploymentScope\":\"SOME_NEW_SCOPE\"}";

    try {
      // An enum name that LicenseType does not declare fails deserialization. It is not mapped to
      // LicenseType.UNKNOWN, and an unknown deployment scope is rejected the same way.
      LocalV1License.fromJson(jsonWithUnknownLicenseType);
      Assert.fail("Should throw RuntimeException for unknown license type");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }

    try {
      LocalV1License.fromJson(jsonWithUnknownDeploymentScope);
      Assert.fail("Should throw RuntimeException for unknown deployment scope");
    } catch (RuntimeException e) {
      Assert.assertTrue("Should have meaningful error message", 
          e.getMessage().contains("Failed to deserialize LocalV1License from JSON"));
    }
  }

  @Test
  public void testEqualsAndHashCode() {
    // Test that equals and hashCode work correctly
    LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    LocalV1License license2 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    LocalV1License license3 = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
    LocalV1License license4 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC);

    // Same licenses should be equal
    Assert.assertEquals("Same licenses should be equal", license1, license2);

    // Different licenses should not be equal
    Assert.assertNotEquals("Different license types should not be equal", license1, license3);
    Assert.assertNotEquals("Different deployment scopes should not be equal", license1, license4);

    // Null and different types should not be equal
    Assert.assertNotEquals("License should not equal null", license1, null);
    Assert.assertNotEquals("License should not equal different type", license1, "string");

    // Same licenses should have same hash code
    Assert.assertEquals("Same licenses should have same hash code", license1.hashCode(), license2.hashCode());
  }

  @Test
  public void testToString() {
    // Test that toString returns a meaningful representation
    LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC);
    
    // The checks need only the two enum names somewhere in the output, so the layout of toString
    // can change freely while both names still appear.
    String toString = license.toString();
    Assert.assertNotNull("toString should not be null", toString);
    Assert.assertTrue("toString should contain license type", toString.contains("ENTERPRISE"));
    Assert.assertTrue("toString should contain deployment scope", toString.contains("CP_FOR_CC"));
  }

  @Test
  public void testAllLicenseTypesAndScopeCombinations() {
    // Test that all combinations of LicenseType and DeploymentScope work correctly
    for (LicenseType licenseType : LicenseType.values()) {
      for (DeploymentScope deploymentScope : DeploymentScope.values()) {
        
        // Test constructor
        LocalV1License license = new LocalV1License(licenseType, deploymentScope);
        Assert.assertNotNull("License should not be null", license);
        Assert.assertEquals("License type should match", licenseType, license.getLicenseType());
        Assert.assertEquals("Deployment scope should match", deploymentScope, license.getDeploymentScope());
        Assert.assertNotNull("Key should not be null", license.getKey());
        Assert.assertTrue("Key should start with license_v1_", license.getKey().startsWith("license_v1_"));
        
        // Test JSON and attribute string serialization/deserialization
        try {
          String json = license.toJson();
          LocalV1License deserializedLicense = LocalV1License.fromJson(json);
          Assert.assertEquals("Deserialized license should match original", license, deserializedLicense);
          String attributeString = license.toAttributeString();
          LocalV1License attributeDeserialized = LocalV1License.fromAttributeString(attributeString);
          Assert.assertEquals("Attribute deserialized license should match original", license, attributeDeserialized);
        } catch (Exception e) {
          Assert.fail("Serialization should not fail for " + licenseType + "_" + deploymentScope + ": " + e.getMessage());
        }
      }
    }
  }

}
