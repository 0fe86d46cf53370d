package kafka.tier.state;

/**
 * The state of a partition's tiered data, kept in its tier state file's header.
 */
public enum TierPartitionStatus {
    INIT,
    ONLINE,
    FROZEN_LOG_START_OFFSET,
    ERROR
}
