package io.confluent.rbacapi.utils;

import io.confluent.security.authorizer.Scope;

import java.util.function.Predicate;

/**
 * The kind of cluster a scope names. A Kafka or CMF scope holds only its own cluster key; the
 * other kinds are nested under one of those two. NOT_SPECIFIED matches every scope, so it must stay
 * last.
 */
public enum ClusterType {
  KAFKA_CLUSTER("kafka-cluster", false),
  CMF_CLUSTER("cmf", false),
  FLINK_ENVIRONMENT("flink-environment", true),
  CONNECT_CLUSTER("connect-cluster", true),
  KSQL_CLUSTER("ksql-cluster", true),
  SCHEMA_REGISTRY_CLUSTER("schema-registry-cluster", true),
  NOT_SPECIFIED("", true);

  private final String value;
  private final boolean nested;

  ClusterType(String value, boolean nested) {
    this.value = value;
    this.nested = nested;
  }

  public String value() {
    return value;
  }

  public static Predicate<Scope> filterScopeBy(ClusterType clusterType) {
    if (clusterType == NOT_SPECIFIED) {
      return scope -> true;
    }
    return scope -> scope.clusters().containsKey(clusterType.value)
        && (clusterType.nested || scope.clusters().size() == 1);
  }
}
