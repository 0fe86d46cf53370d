/*
 * Tests the static validateDestination check, which reads a registry client's deployment
 * attributes, interprets the license strings among them, and returns a ValidationResult holding a
 * valid flag, an error message and a privilege level. Each test stubs a Mockito client so that
 * getSchemaRegistryDeployment returns a mocked deployment whose getAttributes yields strings built
 * by LocalV1License.toAttributeString. The expectations put the levels in the order COMMUNITY
 * below CP_FOR_CC below ENTERPRISE. A destination is rejected only when CP_FOR_CC is the highest
 * level found. No attributes gives COMMUNITY, and a client that throws gives a valid result at
 * UNKNOWN. The last three tests check ValidationResult's constructor, getters and toString
 * directly.
 */
package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicensePrivilegeLevel;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Tests for DestinationLicenseValidator.
 * 
 * These tests ensure that the destination validator correctly enforces the
 * CP_FOR_CC license restriction.
 */
public class DestinationLicenseValidatorTest {

  @Test
  public void testValidateDestination_EnterpriseLicense_Valid() throws Exception {
    // Both collaborators are mocks, so any call that is not stubbed returns Mockito's default;
    // each test stubs the deployment lookup and the attribute list it returns.
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create an Enterprise license for CP deployment
    LocalV1License enterpriseLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    // The attribute string comes from toAttributeString rather than a literal, so the test keeps
    // working with whatever encoding LocalV1License defines for the validator to decode.
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(enterpriseLicense.toAttributeString()));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    // An ENTERPRISE type with CP scope must pass, with a null message and the ENTERPRISE level
    // reported.
    assertTrue("Should be valid for Enterprise license", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have Enterprise privilege level", 
                 LicensePrivilegeLevel.ENTERPRISE, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_CpForCcLicense_Invalid() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create an Enterprise license with CP_FOR_CC scope (rejected as a destination)
    LocalV1License cpForCcLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC);
    
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    // The type is still ENTERPRISE and only the scope changes, so the expected rejection and
    // CP_FOR_CC level show that the scope, not the type, decides the level here.
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(cpForCcLicense.toAttributeString()));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertFalse("Should be invalid for CP_FOR_CC license", result.isValid());
    assertNotNull("Should have error message", result.getErrorMessage());
    // This is a substring match on the message text, so rewording the validator's error message
    // can break this assertion.
    assertTrue("Error message should mention CP_FOR_CC restriction", 
               result.getErrorMessage().contains("Confluent Platform for Confluent Cloud"));
    // A rejected result still reports the level that caused the rejection, not a neutral value.
    assertEquals("Should have CP_FOR_CC privilege level", 
                 LicensePrivilegeLevel.CP_FOR_CC, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_TrialLicense_Valid() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create a Trial license that maps to COMMUNITY
    LocalV1License trialLicense = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
    
    // A TRIAL type with CP scope is expected to come back as COMMUNITY, which is allowed as a
    // destination.
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(trialLicense.toAttributeString()));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Should be valid for Trial license", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have Community privilege level", 
                 LicensePrivilegeLevel.COMMUNITY, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_CsfleCpForCcLicense_Invalid() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create a CSFLE CP_FOR_CC license (also rejected as a destination)
    LocalV1License csfleCpForCcLicense = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);
    
    // A CSFLE type with CP_FOR_CC scope is also expected to be rejected, so rejection follows the
    // CP_FOR_CC scope across more than one license type.
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(csfleCpForCcLicense.toAttributeString()));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertFalse("Should be invalid for CSFLE CP_FOR_CC license", result.isValid());
    assertNotNull("Should have error message", result.getErrorMessage());
    // No message text is checked here, only that a message exists alongside the CP_FOR_CC level.
    assertEquals("Should have CP_FOR_CC privilege level", 
                 LicensePrivilegeLevel.CP_FOR_CC, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_MixedLicenses_HighestPrivilegeWins() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create mixed licenses - Enterprise should win over CP_FOR_CC
    LocalV1License enterpriseLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
    // This is a TRIAL type with CP_FOR_CC scope. With ENTERPRISE/CP beside it, the expected
    // ENTERPRISE result means the highest level among all licenses is chosen and ENTERPRISE
    // outranks CP_FOR_CC.
    LocalV1License cpForCcLicense = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP_FOR_CC);
    
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    // The enterprise string is listed first; this test alone does not show that the outcome is
    // independent of list order.
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(
        enterpriseLicense.toAttributeString(),
        cpForCcLicense.toAttributeString()
    ));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Should be valid when Enterprise license present", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have Enterprise privilege level", 
                 LicensePrivilegeLevel.ENTERPRISE, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_MixedLicenses_CpForCcHigher() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create mixed licenses - CP_FOR_CC should win over Trial
    LocalV1License trialLicense = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
    // A FREE_TIER type with CP_FOR_CC scope is paired with TRIAL/CP, which maps to COMMUNITY. The
    // expected CP_FOR_CC result ranks CP_FOR_CC above COMMUNITY, so the mix is rejected.
    LocalV1License cpForCcLicense = new LocalV1License(LicenseType.FREE_TIER, DeploymentScope.CP_FOR_CC);
    
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(
        trialLicense.toAttributeString(),
        cpForCcLicense.toAttributeString()
    ));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    // Unlike the enterprise mix, no higher license masks the CP_FOR_CC one, so the whole
    // destination fails.
    assertFalse("Should be invalid when CP_FOR_CC is highest privilege", result.isValid());
    assertNotNull("Should have error message", result.getErrorMessage());
    assertEquals("Should have CP_FOR_CC privilege level", 
                 LicensePrivilegeLevel.CP_FOR_CC, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_NoLicenses_Valid() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // No licenses - should default to open source behavior
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    // The list is empty, not null, so this covers a deployment that reports attributes but has no
    // license among them.
    when(mockDeployment.getAttributes()).thenReturn(Collections.emptyList());
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Should be valid with open source default", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    // An empty attribute list yields COMMUNITY. This is distinct from the UNKNOWN level reported
    // when the lookup itself fails.
    assertEquals("Should have Community privilege level for open source", 
                 LicensePrivilegeLevel.COMMUNITY, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_ClientException_ValidFallback() throws Exception {
    // No deployment mock is needed because the first call already throws.
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    
    // Simulate client exception
    when(mockClient.getSchemaRegistryDeployment()).thenThrow(new RuntimeException("Connection failed"));
    
    // The test method declares throws Exception, so if the RuntimeException escaped
    // validateDestination the test would fail; the validator must catch it and return a result.
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    // A failed lookup is treated as allowed rather than rejected. The level is UNKNOWN, which
    // separates it from a successful lookup with no licenses.
    assertTrue("Should be valid on exception (graceful fallback)", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have NONE privilege level on exception", 
                 LicensePrivilegeLevel.UNKNOWN, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_OpenSourceLicense_Valid() throws Exception {
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
    
    // Create an Open Source license for CP deployment
    LocalV1License openSourceLicense = new LocalV1License(LicenseType.OPEN_SOURCE, DeploymentScope.CP);
    
    when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
    // An OPEN_SOURCE type with CP scope is expected to map to COMMUNITY, the same as TRIAL.
    when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(openSourceLicense.toAttributeString()));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Should be valid for Open Source license", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have Community privilege level", 
                 LicensePrivilegeLevel.COMMUNITY, result.getPrivilegeLevel());
  }

  @Test
  public void testValidateDestination_UnknownLicense_Valid() throws Exception {
    // The assertions match the connection-failure test exactly, so the outcome does not depend on
    // the exception's message text.
    SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
    
    // Simulate 404 - should result in UNKNOWN license
    when(mockClient.getSchemaRegistryDeployment()).thenThrow(new RuntimeException("404 Not Found"));
    
    DestinationLicenseValidator.ValidationResult result = 
        DestinationLicenseValidator.validateDestination(mockClient);
    
    assertNotNull("Result should not be null", result);
    assertTrue("Should be valid for unknown license", result.isValid());
    assertNull("Should have no error message", result.getErrorMessage());
    assertEquals("Should have NONE privilege level for unknown", 
                 LicensePrivilegeLevel.UNKNOWN, result.getPrivilegeLevel());
  }

  @Test
  public void testValidationResult_Constructor() {
    // Test ValidationResult constructor and getters
    boolean valid = false;
    // The constructor takes the valid flag, the message and the level in that order, and each
    // getter must return its value unchanged.
    String errorMessage = "Test error";
    LicensePrivilegeLevel privilegeLevel = LicensePrivilegeLevel.CP_FOR_CC;
    
    DestinationLicenseValidator.ValidationResult result = 
        new DestinationLicenseValidator.ValidationResult(valid, errorMessage, privilegeLevel);
    
    // An invalid result can be built directly with any message and level; the constructor applies
    // no checks tied to the flag.
    assertEquals("Should have correct valid flag", valid, result.isValid());
    assertEquals("Should have correct error message", errorMessage, result.getErrorMessage());
    assertEquals("Should have correct privilege level", privilegeLevel, result.getPrivilegeLevel());
  }

  @Test
  public void testValidationResult_ToString() {
    DestinationLicenseValidator.ValidationResult result = 
        new DestinationLicenseValidator.ValidationResult(false, "Test error", LicensePrivilegeLevel.CP_FOR_CC);
    
    // toString is checked only through substrings, so field order and separators can change as
    // long as these fragments remain.
    String resultString = result.toString();
    
    assertNotNull("toString should not return null", resultString);
    assertTrue("Should contain class name", resultString.contains("ValidationResult"));
    assertTrue("Should contain valid flag", resultString.contains("valid=false"));
    // The message is expected inside single quotes, and the level appears by its enum name.
    assertTrue("Should contain error message", resultString.contains("errorMessage='Test error'"));
    assertTrue("Should contain privilege level", resultString.contains("privilegeLevel=CP_FOR_CC"));
  }

  @Test
  public void testValidationResult_ValidCase() {
    // Test valid result creation
    DestinationLicenseValidator.ValidationResult result = 
        new DestinationLicenseValidator.ValidationResult(true, null, LicensePrivilegeLevel.ENTERPRISE);
    
    // A null message is accepted for a valid result, matching what validateDestination returns
    // when it passes.
    assertTrue("Should be valid", result.isValid());
    assertNull("Should have null error message for valid case", result.getErrorMessage());
    assertEquals("Should have Enterprise privilege level", 
                 LicensePrivilegeLevel.ENTERPRISE, result.getPrivilegeLevel());
  }
}
