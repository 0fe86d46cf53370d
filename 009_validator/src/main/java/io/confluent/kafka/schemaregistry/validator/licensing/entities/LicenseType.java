/*
 * Licence types; privilegeLevel in DestinationLicenseValidator maps each one to a privilege level.
 */
package io.confluent.kafka.schemaregistry.validator.licensing.entities;

public enum LicenseType {
  ENTERPRISE,
  CSFLE,
  TRIAL,
  FREE_TIER,
  OPEN_SOURCE,
  UNKNOWN
}
