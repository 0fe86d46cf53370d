package io.confluent.kafka.schemaregistry.validator.licensing.entities;

/**
 * Where a licence may be deployed: Confluent Platform, Confluent Platform for Confluent Cloud, or
 * not known.
 */
public enum DeploymentScope {
  CP,
  CP_FOR_CC,
  UNKNOWN
}
