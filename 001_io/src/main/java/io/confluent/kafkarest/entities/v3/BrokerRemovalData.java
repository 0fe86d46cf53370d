/*
 * Describes one broker removal as a JSON resource of kind KafkaBrokerRemoval. fromBrokerRemoval
 * starts a Builder that holds the removal, and setMetadata, setBrokerTask and setBroker add the
 * links. build then copies the cluster id, broker id and shutdown flag out of the removal.
 */
package io.confluent.kafkarest.entities.v3;

import com.fasterxml.jackson.annotation.JsonProperty;
import io.confluent.kafkarest.entities.BrokerRemoval;

/** A broker removal, with links to its broker and to the removal task. */
public final class BrokerRemovalData {
  @JsonProperty("kind")
  public final String kind = "KafkaBrokerRemoval";
  @JsonProperty("metadata")
  public final Resource.Metadata metadata;
  @JsonProperty("cluster_id")
  public final String clusterId;
  @JsonProperty("broker_id")
  public final int brokerId;
  @JsonProperty("should_shutdown")
  public final boolean shouldShutdown;
  @JsonProperty("broker_task")
  public final Resource.Relationship brokerTask;
  @JsonProperty("broker")
  public final Resource.Relationship broker;

  /**
   * A setter not called before build leaves metadata, brokerTask or broker null. The removal's
   * values are read here, at build time, not when the builder is made.
   */
  private BrokerRemovalData(Builder builder) {
    this.metadata = builder.metadata;
    this.clusterId = builder.removal.getClusterId();
    this.brokerId = builder.removal.getBrokerId();
    this.shouldShutdown = builder.removal.isShouldShutdown();
    this.brokerTask = builder.brokerTask;
    this.broker = builder.broker;
  }

  public static Builder fromBrokerRemoval(BrokerRemoval removal) {
    return new Builder(removal);
  }

  /**
   * Builder is mutable and each setter returns it, so the calls can be chained in any order before
   * build.
   */
  public static final class Builder {
    private final BrokerRemoval removal;
    private Resource.Metadata metadata;
    private Resource.Relationship brokerTask;
    private Resource.Relationship broker;

    private Builder(BrokerRemoval removal) {
      this.removal = removal;
    }

    public Builder setMetadata(Resource.Metadata metadata) {
      this.metadata = metadata;
      return this;
    }

    public Builder setBrokerTask(Resource.Relationship brokerTask) {
      this.brokerTask = brokerTask;
      return this;
    }

    public Builder setBroker(Resource.Relationship broker) {
      this.broker = broker;
      return this;
    }

    public BrokerRemovalData build() {
      return new BrokerRemovalData(this);
    }
  }
}
