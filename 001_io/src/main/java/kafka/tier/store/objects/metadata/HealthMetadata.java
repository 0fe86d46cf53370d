/*
 * Builds the health-check key from the cluster and broker ids, so each broker has one fixed key
 * that every check reuses.
 */
package kafka.tier.store.objects.metadata;

import java.util.Optional;

import kafka.tier.store.TierObjectStore;
import kafka.tier.store.objects.ObjectType;

/**
 * The object a broker writes, reads back and deletes to check the bucket.
 */
public class HealthMetadata implements ObjectStoreMetadata {
    private final Optional<String> clusterIdOpt;
    private final Optional<Integer> brokerIdOpt;

    public HealthMetadata(Optional<String> clusterIdOpt, Optional<Integer> brokerIdOpt) {
        this.clusterIdOpt = clusterIdOpt;
        this.brokerIdOpt = brokerIdOpt;
    }

    @Override
    public String objectPath(String keyPrefix, ObjectType objectType) {
        // Missing ids become unknown-cluster and unknown-broker, so all brokers without ids share
        // one key. Example: cluster c1 and broker 5 give <prefix><type>/c1/5.<suffix>.
        return String.format("%s%s/%s/%s.%s", keyPrefix, TierObjectStore.DataTypePathPrefix.HEALTH_CHECK.prefix(),
            clusterIdOpt.orElse("unknown-cluster"), brokerIdOpt.map(String::valueOf).orElse("unknown-broker"),
            objectType.suffix());
    }

    @Override
    public String toString() {
        return "HealthMetadata(" + clusterIdOpt + ", " + brokerIdOpt + ")";
    }
}
