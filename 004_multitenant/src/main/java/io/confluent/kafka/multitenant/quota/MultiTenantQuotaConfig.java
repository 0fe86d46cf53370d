package io.confluent.kafka.multitenant.quota;

import org.apache.kafka.server.quota.ClientQuotaType;

/**
 * The quotas of one tenant. A limit left null takes the config's default.
 */
public final class MultiTenantQuotaConfig {
  /** The limit that does not restrict. */
  public static final double UNLIMITED_QUOTA = Double.MAX_VALUE;

  private final Long producerByteRate;
  private final Long consumerByteRate;
  private final double requestPercentage;
  private final Double controllerMutationRate;
  private final double defaultQuota;

  /**
   * @param producerByteRate bytes per second the tenant may produce
   * @param consumerByteRate bytes per second the tenant may fetch
   * @param requestPercentage percentage of a request thread's time the tenant may use
   * @param controllerMutationRate partition mutations per second the tenant may request
   * @param maxPartitions a limit that a client quota callback does not enforce; not kept
   * @param maxConnections a limit that a client quota callback does not enforce; not kept
   * @param connectionRate a limit that a client quota callback does not enforce; not kept
   * @param defaultQuota the limit of each quota left null
   */
  public MultiTenantQuotaConfig(Long producerByteRate, Long consumerByteRate, double requestPercentage,
                                Double controllerMutationRate, Integer maxPartitions,
                                Integer maxConnections, Double connectionRate, double defaultQuota) {
    this.producerByteRate = producerByteRate;
    this.consumerByteRate = consumerByteRate;
    this.requestPercentage = requestPercentage;
    this.controllerMutationRate = controllerMutationRate;
    this.defaultQuota = defaultQuota;
  }

  /** The tenant's limit of one quota type. */
  public double quota(ClientQuotaType type) {
    Number limit;
    switch (type) {
      case PRODUCE:
        limit = producerByteRate;
        break;
      case FETCH:
        limit = consumerByteRate;
        break;
      case REQUEST:
        limit = requestPercentage;
        break;
      default:
        limit = controllerMutationRate;
    }
    return limit != null ? limit.doubleValue() : defaultQuota;
  }

  @Override
  public String toString() {
    return "MultiTenantQuotaConfig(producerByteRate=" + producerByteRate
        + ", consumerByteRate=" + consumerByteRate + ", requestPercentage=" + requestPercentage
        + ", controllerMutationRate=" + controllerMutationRate + ")";
  }
}
