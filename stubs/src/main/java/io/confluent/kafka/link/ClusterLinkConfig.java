// Stands in for the broker's ClusterLinkConfig, here only its link modes: which side of a link a cluster acts as.
package io.confluent.kafka.link;

import java.util.Locale;

public final class ClusterLinkConfig {

  private ClusterLinkConfig() {
  }

  public enum LinkMode {
    DESTINATION(true, false),
    SOURCE(false, true),
    BIDIRECTIONAL(true, true);

    private final boolean destination;
    private final boolean source;

    LinkMode(boolean destination, boolean source) {
      this.destination = destination;
      this.source = source;
    }

    public boolean mayActAsDestination() {
      return destination;
    }

    public boolean mayActAsSource() {
      return source;
    }

    /** Case-insensitive; an unknown name throws IllegalArgumentException. */
    public static LinkMode fromString(String name) {
      return valueOf(name.toUpperCase(Locale.ROOT));
    }
  }
}
