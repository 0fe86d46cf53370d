package kafka.tier.store.objects;

/**
 * Where a fragment lies: an object's key and the byte range in it (no end: to the object's end).
 */
public final class FragmentLocation {
    private final String objectPath;
    private final ObjectType objectType;
    private final long startByteOffset;
    private final Long endByteOffsetExclusive;

    public FragmentLocation(String objectPath, ObjectType objectType, long startByteOffset, Long endByteOffsetExclusive) {
        this.objectPath = objectPath;
        this.objectType = objectType;
        this.startByteOffset = startByteOffset;
        this.endByteOffsetExclusive = endByteOffsetExclusive;
    }

    public String objectPath() {
        return objectPath;
    }

    public ObjectType objectType() {
        return objectType;
    }

    public long startByteOffset() {
        return startByteOffset;
    }

    public Long endByteOffsetExclusive() {
        return endByteOffsetExclusive;
    }
}
