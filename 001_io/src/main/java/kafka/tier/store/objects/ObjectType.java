/*
 * Maps each object kind to its key suffix and to a checksum protection type, and maps a
 * FragmentType to the object kind with the same constant name.
 */
package kafka.tier.store.objects;

import io.confluent.kafka.storage.checksum.E2EChecksumProtectedObjectType;

import java.util.Optional;

/**
 * A kind of object in the store; the suffix ends its key.
 */
public enum ObjectType {
    SEGMENT("segment"),
    OFFSET_INDEX("offset-index"),
    TIMESTAMP_INDEX("timestamp-index"),
    TRANSACTION_INDEX("transaction-index"),
    PRODUCER_STATE("producer-state"),
    EPOCH_STATE("epoch-state"),
    SEGMENT_WITH_METADATA("segment-with-metadata"),
    TIER_STATE_SNAPSHOT("tier-state-snapshot"),
    TIER_PARTITION_STATE_METADATA_SNAPSHOT("tier-partition-state-metadata-snapshot"),
    HEALTH_CHECK("health-check"),
    DA_OFFSET_MAP("da-offset-map"),
    /**
     * KRAFT_SNAPSHOT has no FragmentType of the same name, so no fragment maps to it.
     */
    KRAFT_SNAPSHOT("kraft-snapshot");

    private final String suffix;

    ObjectType(String suffix) {
        this.suffix = suffix;
    }

    public String suffix() {
        return suffix;
    }

    public E2EChecksumProtectedObjectType toE2EChecksumProtectedObjectType() {
        // Only these five kinds have a protection type of their own; the rest, such as transaction
        // indexes and snapshots, map to OTHER.
        switch (this) {
            case SEGMENT:
                return E2EChecksumProtectedObjectType.SEGMENT;
            case OFFSET_INDEX:
                return E2EChecksumProtectedObjectType.OFFSET_INDEX;
            case TIMESTAMP_INDEX:
                return E2EChecksumProtectedObjectType.TIMESTAMP_INDEX;
            case PRODUCER_STATE:
                return E2EChecksumProtectedObjectType.PRODUCER_STATE;
            case SEGMENT_WITH_METADATA:
                return E2EChecksumProtectedObjectType.SEGMENT_WITH_METADATA;
            default:
                return E2EChecksumProtectedObjectType.OTHER;
        }
    }

    /**
     * The object a fragment is stored in when it is stored on its own.
     */
    public static Optional<ObjectType> getDefaultObjectTypeForFragmentType(FragmentType fragmentType) {
        try {
            // This relies on both enums using the same constant names. Every current FragmentType
            // has a match, so the empty case is reached only if a name is renamed or added in one
            // enum alone.
            return Optional.of(ObjectType.valueOf(fragmentType.name()));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }
}
