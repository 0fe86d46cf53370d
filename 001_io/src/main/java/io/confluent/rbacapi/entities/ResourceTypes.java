/*
 * Fixed table from each cluster type's value string to the resource type names allowed in its
 * scopes.
 */
package io.confluent.rbacapi.entities;

import io.confluent.rbacapi.utils.ClusterType;

import java.util.Map;
import java.util.Set;

/**
 * The resource types that can be bound in a scope of each cluster type.
 */
public final class ResourceTypes {
  /**
   * Map.of rejects duplicate keys, so two ClusterType values with equal value() would fail class
   * initialization; an unlisted type gets null from get.
   */
  private static final Map<String, Set<String>> RESOURCE_TYPES_PER_CLUSTER_TYPE = Map.of(
      ClusterType.KAFKA_CLUSTER.value(), Set.of("Cluster", "Topic", "Group", "TransactionalId"),
      ClusterType.CMF_CLUSTER.value(), Set.of("FlinkEnvironment"),
      ClusterType.FLINK_ENVIRONMENT.value(), Set.of("FlinkApplication"),
      ClusterType.CONNECT_CLUSTER.value(), Set.of("Connector"),
      ClusterType.KSQL_CLUSTER.value(), Set.of("KsqlCluster"),
      ClusterType.SCHEMA_REGISTRY_CLUSTER.value(), Set.of("Subject"));

  private ResourceTypes() {
  }

  public static Map<String, Set<String>> getResourceTypesPerClusterType() {
    // Immutable, so any change throws UnsupportedOperationException.
    return RESOURCE_TYPES_PER_CLUSTER_TYPE;
  }
}
