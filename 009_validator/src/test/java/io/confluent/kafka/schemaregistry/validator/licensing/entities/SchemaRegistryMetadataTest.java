/*
 * Unit tests pin down the value behaviour of SchemaRegistryMetadata, which holds a list of
 * LocalV1License entries and a version string. Each test builds instances through the two-argument
 * constructor and then checks the getters, equals, hashCode and toString against fixed
 * expectations. The tests share no state and need no run order, and every license comes from the
 * LocalV1License(LicenseType, DeploymentScope) constructor. Together they require that either
 * field may be null, that equality compares both fields with element-wise list comparison, and
 * that toString has a fixed prefix and a quoted version.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SchemaRegistryMetadataTest {

    @Test
    public void testConstructorAndGetters() {
        LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License license2 = new LocalV1License(LicenseType.CSFLE, DeploymentScope.CP_FOR_CC);
        // Arrays.asList gives a fixed-size list whose order matters to List.equals, so the getter
        // must hand back these two elements in this order.
        List<LocalV1License> licenses = Arrays.asList(license1, license2);
        String version = "7.5.0";

        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, version);

        assertNotNull("Metadata should not be null", metadata);
        // assertEquals uses List.equals here, so this passes for any list with equal elements in
        // the same order, not only the same instance.
        assertEquals("Should have correct licenses", licenses, metadata.getLicenses());
        assertEquals("Should have correct version", version, metadata.getVersion());
        assertEquals("Should have two licenses", 2, metadata.getLicenses().size());
    }

    @Test
    public void testConstructorWithEmptyLicenses() {
        List<LocalV1License> licenses = Collections.emptyList();
        String version = "7.5.0";

        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, version);

        assertNotNull("Metadata should not be null", metadata);
        // An empty list must come back as an empty list rather than being replaced by null.
        assertEquals("Should have empty licenses list", licenses, metadata.getLicenses());
        assertEquals("Should have correct version", version, metadata.getVersion());
        assertEquals("Should have zero licenses", 0, metadata.getLicenses().size());
    }

    @Test
    public void testConstructorWithNullValues() {
        List<LocalV1License> licenses = null;
        String version = null;

        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, version);

        assertNotNull("Metadata should not be null", metadata);
        // The constructor must store nulls as given, neither rejecting them nor swapping in an
        // empty list or a default version.
        assertEquals("Should have null licenses", null, metadata.getLicenses());
        assertEquals("Should have null version", null, metadata.getVersion());
    }

    @Test
    public void testEquals_SameObject() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);
        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, "7.5.0");

        // Reflexive case: the same reference compared with itself must report equal.
        assertEquals("Metadata should equal itself", metadata, metadata);
    }

    @Test
    public void testEquals_EqualObjects() {
        LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License license2 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses1 = Arrays.asList(license1);
        List<LocalV1License> licenses2 = Arrays.asList(license2);
        String version = "7.5.0";

        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(licenses1, version);
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses2, version);

        // The two lists hold distinct LocalV1License instances, so this passes only if
        // LocalV1License equality compares type and scope rather than identity.
        assertEquals("Metadata objects with same data should be equal", metadata1, metadata2);
        // Equal objects must also give equal hash codes; this line checks that part of the
        // equals/hashCode contract for these inputs.
        assertEquals("Hash codes should be equal", metadata1.hashCode(), metadata2.hashCode());
    }

    @Test
    public void testEquals_DifferentLicenses() {
        LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License license2 = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
        List<LocalV1License> licenses1 = Arrays.asList(license1);
        List<LocalV1License> licenses2 = Arrays.asList(license2);
        String version = "7.5.0";

        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(licenses1, version);
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses2, version);

        // ENTERPRISE against TRIAL with the same scope and version, so the license list is the
        // only field that can make these unequal.
        assertNotEquals("Metadata objects with different licenses should not be equal", metadata1, metadata2);
    }

    @Test
    public void testEquals_DifferentVersions() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);

        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(licenses, "7.5.0");
        // Both objects share the very same list instance, so the version string alone must make
        // them unequal.
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses, "7.4.0");

        assertNotEquals("Metadata objects with different versions should not be equal", metadata1, metadata2);
    }

    @Test
    public void testEquals_Null() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);
        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, "7.5.0");

        // equals is called directly with null so the metadata's own method runs; it must return
        // false and not throw.
        assertFalse("Metadata should not equal null", metadata.equals(null));
    }

    @Test
    public void testEquals_DifferentClass() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);
        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, "7.5.0");

        String differentObject = "not metadata";

        // A String argument checks that equals rejects objects of another type instead of failing
        // on a cast.
        assertFalse("Metadata should not equal different class", metadata.equals(differentObject));
    }

    @Test
    public void testEquals_NullFields() {
        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(null, null);
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(null, null);

        // With both fields null on each side, equals and hashCode must handle nulls without
        // throwing and still treat the pair as equal.
        assertEquals("Metadata objects with null fields should be equal", metadata1, metadata2);
        assertEquals("Hash codes should be equal", metadata1.hashCode(), metadata2.hashCode());
    }

    @Test
    public void testEquals_OneNullOneFilled() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);
        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(null, null);
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses, "7.5.0");

        // Only one side has nulls here, so a null field compared with a filled one must count as a
        // mismatch in either field.
        assertNotEquals("Metadata with null and filled fields should not be equal", metadata1, metadata2);
    }

    @Test
    public void testToString() {
        LocalV1License license = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses = Arrays.asList(license);
        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(licenses, "7.5.0");

        String result = metadata.toString();

        assertNotNull("toString should not return null", result);
        // The prefix "SchemaRegistryMetadata{" is 23 characters, so substring(0, 23) compares the
        // start of the output; a shorter result would throw instead of failing the assertion.
        assertEquals("Should start with class name", "SchemaRegistryMetadata{", result.substring(0, "SchemaRegistryMetadata{".length()));
        assertEquals("Should contain licenses", Boolean.valueOf(true), Boolean.valueOf(result.contains("licenses=")));
        // The version is expected inside single quotes while the licenses value is not quoted,
        // matching the two separate contains checks.
        assertEquals("Should contain version", Boolean.valueOf(true), Boolean.valueOf(result.contains("version='7.5.0'")));
    }

    @Test
    public void testToString_NullFields() {
        SchemaRegistryMetadata metadata = new SchemaRegistryMetadata(null, null);

        String result = metadata.toString();

        assertNotNull("toString should not return null", result);
        // A null list prints as the bare word null after licenses=, with no quotes.
        assertEquals("Should contain null licenses", Boolean.valueOf(true), Boolean.valueOf(result.contains("licenses=null")));
        // A null version still sits inside the quotes, so the output reads version='null' rather
        // than version=null.
        assertEquals("Should contain null version", Boolean.valueOf(true), Boolean.valueOf(result.contains("version='null'")));
    }

    @Test
    public void testHashCode() {
        LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License license2 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        List<LocalV1License> licenses1 = Arrays.asList(license1);
        List<LocalV1License> licenses2 = Arrays.asList(license2);
        String version = "7.5.0";

        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(licenses1, version);
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses2, version);

        // Same inputs as the equals test, checked once more on their own so a hashCode change
        // fails here even if equals still passes.
        assertEquals("Hash codes should be equal for equal objects", metadata1.hashCode(), metadata2.hashCode());
    }

    @Test
    public void testHashCode_DifferentData() {
        LocalV1License license1 = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP);
        LocalV1License license2 = new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP);
        List<LocalV1License> licenses1 = Arrays.asList(license1);
        List<LocalV1License> licenses2 = Arrays.asList(license2);

        SchemaRegistryMetadata metadata1 = new SchemaRegistryMetadata(licenses1, "7.5.0");
        SchemaRegistryMetadata metadata2 = new SchemaRegistryMetadata(licenses2, "7.4.0");

        // Both the license type and the version differ, so a hash built from either field is
        // enough to tell these two objects apart.
        assertNotEquals("Hash codes should likely be different for different objects", metadata1.hashCode(), metadata2.hashCode());
    }
}
