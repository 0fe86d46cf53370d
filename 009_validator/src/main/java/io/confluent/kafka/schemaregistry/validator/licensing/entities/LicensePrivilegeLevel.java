package io.confluent.kafka.schemaregistry.validator.licensing.entities;

/**
 * Privilege levels, from the highest to the lowest: a lower ordinal means more privilege.
 */
public enum LicensePrivilegeLevel {
  ENTERPRISE,
  CP_FOR_CC,
  COMMUNITY,
  UNKNOWN
}
