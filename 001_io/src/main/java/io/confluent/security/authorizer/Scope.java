package io.confluent.security.authorizer;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Where a role binding or an action applies: cluster ids by cluster type (for example
 * kafka-cluster and connect-cluster) and a path of enclosing levels.
 */
public class Scope {
  private final List<String> path;
  private final Map<String, String> clusters;

  @JsonCreator
  public Scope(@JsonProperty("path") List<String> path,
               @JsonProperty("clusters") Map<String, String> clusters) {
    this.path = path == null ? Collections.emptyList() : path;
    this.clusters = clusters == null ? Collections.emptyMap() : clusters;
  }

  @JsonProperty
  public List<String> path() {
    return path;
  }

  @JsonProperty
  public Map<String, String> clusters() {
    return clusters;
  }

  /**
   * True when the other scope is this one or lies inside it: its path starts with this path and
   * its clusters hold all of this scope's clusters.
   */
  public boolean containsScope(Scope other) {
    return other.path.size() >= path.size()
        && other.path.subList(0, path.size()).equals(path)
        && other.clusters.entrySet().containsAll(clusters.entrySet());
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Scope && path.equals(((Scope) o).path)
        && clusters.equals(((Scope) o).clusters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path, clusters);
  }

  @Override
  public String toString() {
    return "Scope(path=" + path + ", clusters=" + clusters + ")";
  }
}
