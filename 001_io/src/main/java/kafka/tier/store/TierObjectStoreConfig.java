package kafka.tier.store;

import java.util.Optional;

/**
 * Settings every object store backend shares; each backend's config adds its own.
 */
public class TierObjectStoreConfig {
    public final Optional<String> clusterIdOpt;
    public final Optional<Integer> brokerIdOpt;

    public TierObjectStoreConfig(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        this.clusterIdOpt = clusterIdOpt;
        this.brokerIdOpt = brokerIdOpt;
    }
}
