package io.confluent.kafka.multitenant;

/**
 * The metadata of one logical cluster (tenant), as read from the metadata topic.
 */
public interface LogicalClusterMetadata {
  String logicalClusterId();

  /** Whether the tenant is active; an inactive tenant is waiting to be deleted. */
  boolean isActive();
}
