/*
 * Decides from a registry's reported licences whether it may serve as a validation destination.
 * validateDestination fetches the licences through MetadataUtils.getLicenses and maps each one to
 * a privilege level with privilegeLevel. It keeps the most privileged level and rejects only when
 * that level is CP_FOR_CC. The returned ValidationResult carries the verdict, a message on
 * rejection and the level found.
 */
package io.confluent.kafka.schemaregistry.validator.licensing;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicensePrivilegeLevel;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;

/**
 * Decides whether a registry may serve as a validation destination: one whose highest licence is
 * a Confluent Platform for Confluent Cloud licence may not.
 */
public final class DestinationLicenseValidator {

  private DestinationLicenseValidator() {
  }

  public static ValidationResult validateDestination(SchemaRegistryClient client) {
    // UNKNOWN is the least privileged level, so any other level replaces it; with no licences it
    // stays, and the result is valid.
    LicensePrivilegeLevel highest = LicensePrivilegeLevel.UNKNOWN;
    for (LocalV1License license : MetadataUtils.getLicenses(client)) {
      LicensePrivilegeLevel level = privilegeLevel(license);
      // Enum compareTo follows declaration order, and a lower ordinal means more privilege.
      // Licences CP_FOR_CC and ENTERPRISE give ENTERPRISE (ordinal 0), which passes. CP_FOR_CC and
      // COMMUNITY give CP_FOR_CC (1 beats 2), which fails.
      if (level.compareTo(highest) < 0) {
        highest = level;
      }
    }
    if (highest == LicensePrivilegeLevel.CP_FOR_CC) {
      return new ValidationResult(false, "Schema validation is not allowed against a Schema Registry "
          + "licensed as Confluent Platform for Confluent Cloud", highest);
    }
    return new ValidationResult(true, null, highest);
  }

  private static LicensePrivilegeLevel privilegeLevel(LocalV1License license) {
    // Scope is checked before type, so a CP_FOR_CC scope gives that level whatever the licence
    // type is.
    if (license.getDeploymentScope() == DeploymentScope.CP_FOR_CC) {
      return LicensePrivilegeLevel.CP_FOR_CC;
    }
    if (license.getDeploymentScope() != DeploymentScope.CP) {
      return LicensePrivilegeLevel.UNKNOWN;
    }
    switch (license.getLicenseType()) {
      case ENTERPRISE:
      case CSFLE:
        return LicensePrivilegeLevel.ENTERPRISE;
      case TRIAL:
      case FREE_TIER:
      case OPEN_SOURCE:
        return LicensePrivilegeLevel.COMMUNITY;
      default:
        return LicensePrivilegeLevel.UNKNOWN;
    }
  }

  public static class ValidationResult {
    private final boolean valid;
    private final String errorMessage;
    private final LicensePrivilegeLevel privilegeLevel;

    public ValidationResult(boolean valid, String errorMessage, LicensePrivilegeLevel privilegeLevel) {
      this.valid = valid;
      this.errorMessage = errorMessage;
      this.privilegeLevel = privilegeLevel;
    }

    public boolean isValid() {
      return valid;
    }

    public String getErrorMessage() {
      return errorMessage;
    }

    public LicensePrivilegeLevel getPrivilegeLevel() {
      return privilegeLevel;
    }

    @Override
    public String toString() {
      return "ValidationResult{valid=" + valid + ", errorMessage='" + errorMessage
          + "', privilegeLevel=" + privilegeLevel + '}';
    }
  }
}
