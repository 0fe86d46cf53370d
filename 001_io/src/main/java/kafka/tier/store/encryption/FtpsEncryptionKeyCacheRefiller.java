package kafka.tier.store.encryption;

import java.util.Map;

import kafka.server.ReplicaManager;
import kafka.tier.TopicIdPartition;

/**
 * Refills a tenant's keys from the key it last made active, which any broker of the cluster may
 * have written to the well-known path since this broker filled its cache.
 */
public class FtpsEncryptionKeyCacheRefiller implements EncryptionKeyCacheRefiller {
    /**
     * The replica manager is where the broker finds its partitions' tier state; the keys this
     * refiller reads are the tenant's, so it does not need it.
     */
    public FtpsEncryptionKeyCacheRefiller(ReplicaManager replicaManager) {
    }

    @Override
    public void refill(TenantAwareEncryptionKeyManager keyManager, TopicIdPartition topicIdPartition, KeySha keySha) {
        String logicalClusterId = TenantAwareEncryptionKeyManager.getLogicalClusterIdOrThrow(topicIdPartition);
        Map<String, String> metadata = keyManager.fetchWellKnownPathMetadata(logicalClusterId);
        if (metadata != null && !metadata.isEmpty()) {
            keyManager.registerKeyFromObjectMetadata(logicalClusterId, metadata);
        }
    }
}
