/*
 * Unit tests for MetadataUtils that swap the registry client for Mockito mocks and check how
 * deployment attributes and the server version become license lists and metadata. Each test stubs
 * the client calls it needs, then calls one static MetadataUtils method and asserts on the
 * returned value. License inputs are built from real LocalV1License objects serialized with
 * toAttributeString, so the tests check that what is written as an attribute is read back as the
 * same type and scope. The failure cases stub a RuntimeException and expect a fallback value to
 * come back instead of an exception.
 */
package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryServerVersion;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.SchemaRegistryMetadata;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class MetadataUtilsTest {

    /**
     * Both endpoints answer here, so getMetadata is expected to carry the stubbed version string
     * and the single license read from the single attribute.
     */
    @Test
    public void testGetMetadata_Success() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
        SchemaRegistryServerVersion mockVersion = mock(SchemaRegistryServerVersion.class);
        
        // A real license is serialized rather than writing the attribute text by hand, so the test
        // keeps working if the attribute format changes; getMetadata is expected to yield
        // ENTERPRISE again.
        LocalV1License v1License = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        String attributeString = v1License.toAttributeString();
        
        // Two-level stubbing: the client hands back the deployment mock, and that mock's attribute
        // list holds only the one serialized license.
        when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
        when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(attributeString));
        // getMetadata also reads the version, so this call needs its own stub; an unstubbed
        // Mockito method returning an object gives null.
        when(mockClient.getSchemaRegistryServerVersion()).thenReturn(mockVersion);
        when(mockVersion.getVersion()).thenReturn("7.5.0");

        // Test
        SchemaRegistryMetadata metadata = MetadataUtils.getMetadata(mockClient);

        // Verify
        assertNotNull("Metadata should not be null", metadata);
        assertEquals("Should have correct version", "7.5.0", metadata.getVersion());
        assertEquals("Should have one license", 1, metadata.getLicenses().size());
        assertEquals("Should have correct license type", 
                    LicenseType.ENTERPRISE, metadata.getLicenses().get(0).getLicenseType());
    }

    /**
     * Only the version call fails here while the license lookup succeeds, so the test checks that
     * one failed endpoint does not throw away the other's result.
     */
    @Test
    public void testGetMetadata_VersionFailure() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
        
        LocalV1License v1License = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        String attributeString = v1License.toAttributeString();
        
        when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
        when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(attributeString));
        // thenThrow makes every call to the stubbed method throw this unchecked exception.
        when(mockClient.getSchemaRegistryServerVersion()).thenThrow(new RuntimeException("Version endpoint unavailable"));

        // Test
        SchemaRegistryMetadata metadata = MetadataUtils.getMetadata(mockClient);

        // Verify
        assertNotNull("Metadata should not be null", metadata);
        // For a failed version lookup, getMetadata is expected to put the text "unknown" in the
        // metadata; testGetVersion_Failure expects getVersion itself to return null in the same
        // situation.
        assertEquals("Should have unknown version", "unknown", metadata.getVersion());
        assertEquals("Should have one license", 1, metadata.getLicenses().size());
    }

    /**
     * The attribute list mixes two serialized licenses with two strings that are not license
     * entries, and only the two licenses are expected back.
     */
    @Test
    public void testGetLicenses_Success() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
        
        LocalV1License enterpriseLicense = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License csfleLicense = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);
        
        when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
        when(mockDeployment.getAttributes()).thenReturn(Arrays.asList(
            enterpriseLicense.toAttributeString(),
            csfleLicense.toAttributeString(),
            "some_other_attribute",
            "license_v1_invalid_format" // This should be ignored
        ));

        // Test
        List<LocalV1License> licenses = MetadataUtils.getLicenses(mockClient);

        // Verify
        assertEquals("Should have two licenses", 2, licenses.size());
        
        // Matching on type and scope together, instead of by index, keeps the test independent of
        // the order in which getLicenses returns the licenses.
        boolean foundEnterprise = false;
        boolean foundCsfle = false;
        for (LocalV1License license : licenses) {
            if (license.getLicenseType() == LicenseType.ENTERPRISE && 
                license.getDeploymentScope() == DeploymentScope.CP) {
                foundEnterprise = true;
            } else if (license.getLicenseType() == LicenseType.CSFLE && 
                      license.getDeploymentScope() == DeploymentScope.CP_FOR_CC) {
                foundCsfle = true;
            }
        }
        
        assertTrue("Should find ENTERPRISE/CP license", foundEnterprise);
        assertTrue("Should find CSFLE/CP_FOR_CC license", foundCsfle);
    }

    /**
     * An empty attribute list is not treated as an error: the expected result is one OPEN_SOURCE
     * license with CP scope, not an empty list.
     */
    @Test
    public void testGetLicenses_EmptyAttributes() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        SchemaRegistryDeployment mockDeployment = mock(SchemaRegistryDeployment.class);
        
        when(mockClient.getSchemaRegistryDeployment()).thenReturn(mockDeployment);
        // Arrays.asList() with no arguments gives an empty list, which is the input this test is
        // about.
        when(mockDeployment.getAttributes()).thenReturn(Arrays.asList());

        // Test
        List<LocalV1License> licenses = MetadataUtils.getLicenses(mockClient);

        // Verify - should return default open source license
        assertEquals("Should have one default license", 1, licenses.size());
        assertEquals("Should have open source license type", 
                    LicenseType.OPEN_SOURCE, licenses.get(0).getLicenseType());
        assertEquals("Should have CP deployment scope", 
                    DeploymentScope.CP, licenses.get(0).getDeploymentScope());
    }

    /**
     * A deployment lookup that throws with a 404 message is expected to give a one-element
     * fallback list with UNKNOWN type and UNKNOWN scope.
     */
    @Test
    public void testGetLicenses_404Error() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        
        when(mockClient.getSchemaRegistryDeployment())
            .thenThrow(new RuntimeException("HTTP 404 Not Found"));

        // Test
        List<LocalV1License> licenses = MetadataUtils.getLicenses(mockClient);

        // Verify - should return unknown license on 404
        assertEquals("Should have one fallback license", 1, licenses.size());
        assertEquals("Should have unknown license type", 
                    LicenseType.UNKNOWN, licenses.get(0).getLicenseType());
        assertEquals("Should have unknown deployment scope", 
                    DeploymentScope.UNKNOWN, licenses.get(0).getDeploymentScope());
    }

    /**
     * The message has no status code here, yet the expected fallback is the same UNKNOWN/UNKNOWN
     * license as in the 404 case.
     */
    @Test
    public void testGetLicenses_GeneralError() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        
        when(mockClient.getSchemaRegistryDeployment())
            .thenThrow(new RuntimeException("Connection failed"));

        // Test
        List<LocalV1License> licenses = MetadataUtils.getLicenses(mockClient);

        // Verify - should return unknown license on error
        assertEquals("Should have one fallback license", 1, licenses.size());
        assertEquals("Should have unknown license type", 
                    LicenseType.UNKNOWN, licenses.get(0).getLicenseType());
        assertEquals("Should have unknown deployment scope", 
                    DeploymentScope.UNKNOWN, licenses.get(0).getDeploymentScope());
    }

    /**
     * getVersion is expected to return the version string from the server version object
     * unchanged.
     */
    @Test
    public void testGetVersion_Success() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        SchemaRegistryServerVersion mockVersion = mock(SchemaRegistryServerVersion.class);
        
        when(mockClient.getSchemaRegistryServerVersion()).thenReturn(mockVersion);
        when(mockVersion.getVersion()).thenReturn("7.5.0");

        // Test
        String version = MetadataUtils.getVersion(mockClient);

        // Verify
        assertEquals("Should return correct version", "7.5.0", version);
    }

    /**
     * Unlike getMetadata, which reports "unknown", getVersion is expected to return null when the
     * version call throws.
     */
    @Test
    public void testGetVersion_Failure() throws Exception {
        // Setup mocks
        SchemaRegistryClient mockClient = mock(SchemaRegistryClient.class);
        
        when(mockClient.getSchemaRegistryServerVersion()).thenThrow(new RuntimeException("Version endpoint unavailable"));

        // Test
        String version = MetadataUtils.getVersion(mockClient);

        // Verify
        assertEquals("Should return null for failed version", null, version);
    }
}
