package kafka.tier.store.objects;

/**
 * A kind of data kept for a tiered segment or partition; each is stored as an object of its own
 * {@link ObjectType} or as a byte range of a combined object.
 */
public enum FragmentType {
    SEGMENT,
    OFFSET_INDEX,
    TIMESTAMP_INDEX,
    TRANSACTION_INDEX,
    PRODUCER_STATE,
    EPOCH_STATE,
    TIER_STATE_SNAPSHOT,
    TIER_PARTITION_STATE_METADATA_SNAPSHOT,
    HEALTH_CHECK,
    DA_OFFSET_MAP;

    /**
     * True when getSnapshot cannot serve the type: only the two tier state snapshots and the
     * producer state are snapshots.
     */
    public static boolean checkGetSnapshotSupported(FragmentType fragmentType) {
        return fragmentType != TIER_PARTITION_STATE_METADATA_SNAPSHOT
            && fragmentType != TIER_STATE_SNAPSHOT
            && fragmentType != PRODUCER_STATE;
    }
}
