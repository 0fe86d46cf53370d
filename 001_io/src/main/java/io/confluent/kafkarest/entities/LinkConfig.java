/*
 * Value object for one link config as LinkConfigManagerImpl reads it from the admin client: the
 * owning cluster and link, the config name and value, and its sensitive and read-only flags. All
 * fields are final and set once in the constructor.
 */
package io.confluent.kafkarest.entities;

/** One config of a cluster link. */
public final class LinkConfig {
  private final String clusterId;
  private final String linkName;
  private final String name;
  private final String value;
  private final boolean sensitive;
  private final boolean readOnly;

  public LinkConfig(String clusterId, String linkName, String name, String value, boolean sensitive, boolean readOnly) {
    this.clusterId = clusterId;
    this.linkName = linkName;
    this.name = name;
    this.value = value;
    this.sensitive = sensitive;
    this.readOnly = readOnly;
  }

  public String getClusterId() {
    return clusterId;
  }

  public String getLinkName() {
    return linkName;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public boolean isSensitive() {
    return sensitive;
  }

  public boolean isReadOnly() {
    return readOnly;
  }
}
