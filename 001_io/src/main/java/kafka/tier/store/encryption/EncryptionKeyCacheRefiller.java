package kafka.tier.store.encryption;

import kafka.tier.TopicIdPartition;

/**
 * Loads into the key manager's cache a data key an object needs and the cache does not hold.
 */
public interface EncryptionKeyCacheRefiller {
    void refill(TenantAwareEncryptionKeyManager keyManager, TopicIdPartition topicIdPartition, KeySha keySha);
}
