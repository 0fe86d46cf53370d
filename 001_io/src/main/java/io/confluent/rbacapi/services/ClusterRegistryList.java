/*
 * Holds registered clusters and looks them up by type, name or scope, each lookup being a linear
 * scan in list order.
 */
package io.confluent.rbacapi.services;

import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.rbacapi.validation.v1.V1ValidationUtil;
import io.confluent.security.authorizer.Scope;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * An immutable list of registered clusters; building one validates every entry and throws
 * ConstraintViolationException for the first invalid one.
 */
public class ClusterRegistryList {
  /**
   * One validator instance, shared by every list.
   */
  private static final V1ValidationUtil VALIDATION_UTIL = new V1ValidationUtil();

  private final List<ClusterInfo> clusters;

  public ClusterRegistryList(List<ClusterInfo> clusters) {
    // Validation runs before copying, so an invalid entry means no list is built; a null list
    // throws NullPointerException here.
    clusters.forEach(VALIDATION_UTIL::verifyClusterInfo);
    // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list are not
    // seen.
    this.clusters = List.copyOf(clusters);
  }

  public List<ClusterInfo> clusters() {
    return clusters;
  }

  public List<ClusterInfo> clustersByType(ClusterType clusterType) {
    return clusters.stream()
        .filter(c -> ClusterType.filterScopeBy(clusterType).test(c.getScope()))
        .collect(Collectors.toList());
  }

  public Optional<ClusterInfo> clusterByName(String clusterName) {
    // With duplicate names the first in list order wins; no match gives Optional.empty().
    return clusters.stream().filter(c -> c.getClusterName().equals(clusterName)).findFirst();
  }

  /**
   * Returns at most one cluster, the first whose scope is equal.
   */
  public Optional<ClusterInfo> clustersByScope(Scope scope) {
    return clusters.stream().filter(c -> c.getScope().equals(scope)).findFirst();
  }

  @Override
  public boolean equals(Object o) {
    // Equal when both hold equal clusters in the same order.
    return o instanceof ClusterRegistryList && clusters.equals(((ClusterRegistryList) o).clusters);
  }

  @Override
  public int hashCode() {
    return clusters.hashCode();
  }
}
