package kafka.tier.store;

import java.util.Optional;

public class MockInMemoryTierObjectStoreConfig extends TierObjectStoreConfig {
    /** The key prefix; the in-memory stores of one JVM share their objects under it. */
    public final String prefix;

    public MockInMemoryTierObjectStoreConfig(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt, String prefix) {
        super(clusterIdOpt, brokerIdOpt);
        this.prefix = prefix;
    }
}
