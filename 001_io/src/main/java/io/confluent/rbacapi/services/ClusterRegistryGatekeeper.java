/*
 * Checks cluster registry access through the authorizer. Each check is a single action on the
 * Cluster resource named kafka-cluster within a scope, and it passes only when the result is
 * ALLOWED. Reads filter a cluster list by Describe, and writes test Alter.
 */
package io.confluent.rbacapi.services;

import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.security.authorizer.Action;
import io.confluent.security.authorizer.AuthorizeResult;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.roledefinitions.Operation;
import io.confluent.security.roledefinitions.ResourceType;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * Access to the cluster registry: a cluster is read with Describe and written with Alter on the
 * Cluster resource of its scope.
 */
public class ClusterRegistryGatekeeper {
  private static final ResourceType CLUSTER = new ResourceType("Cluster");
  private static final Operation DESCRIBE = new Operation("Describe");
  private static final Operation ALTER = new Operation("Alter");

  private final Authorizer authorizer;

  public ClusterRegistryGatekeeper(Authorizer authorizer) {
    this.authorizer = authorizer;
  }

  public List<ClusterInfo> filterClusterInfosBasedOnReadAuthorization(KafkaPrincipal principal,
                                                                      List<ClusterInfo> clusters) {
    // One authorizer call per cluster; order is kept, denied clusters are dropped silently, and an
    // empty input gives an empty list.
    return clusters.stream()
        .filter(c -> allowed(principal, c.getScope(), DESCRIBE))
        .collect(Collectors.toList());
  }

  public boolean canWrite(KafkaPrincipal principal, Scope scope) {
    return allowed(principal, scope, ALTER);
  }

  private boolean allowed(KafkaPrincipal principal, Scope scope, Operation operation) {
    Action action = new Action(scope, CLUSTER, "kafka-cluster", operation);
    // One action goes in, so get(0) is its result; the host is empty, and any result besides
    // ALLOWED counts as refused.
    return authorizer.authorize(principal, "", Collections.singletonList(action)).get(0)
        == AuthorizeResult.ALLOWED;
  }
}
