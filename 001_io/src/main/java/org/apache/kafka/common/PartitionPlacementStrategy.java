package org.apache.kafka.common;

/**
 * Where new partitions go: within the cells assigned to their tenant, or within any one cell.
 */
public enum PartitionPlacementStrategy {
  TENANT_IN_CELL,
  PARTITION_IN_CELL
}
