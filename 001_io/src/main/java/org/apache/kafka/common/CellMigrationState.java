package org.apache.kafka.common;

/**
 * How far the cluster has come in moving its tenants onto cells.
 */
public enum CellMigrationState {
  NOT_STARTED,
  IN_PROGRESS,
  COMPLETED
}
