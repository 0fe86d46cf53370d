package io.confluent.kafka.storage.checksum;

/**
 * The kinds of uploaded object whose checksum travels with them to the object store. Most have
 * their checksum recorded as they are written; the rest are summed just before upload.
 */
public enum E2EChecksumProtectedObjectType {
    SEGMENT(false),
    OFFSET_INDEX(false),
    TIMESTAMP_INDEX(false),
    PRODUCER_STATE(true),
    SEGMENT_WITH_METADATA(false),
    OTHER(true);

    private final boolean calculateBeforeUpload;

    E2EChecksumProtectedObjectType(boolean calculateBeforeUpload) {
        this.calculateBeforeUpload = calculateBeforeUpload;
    }

    public boolean shouldCalculateBeforeUpload() {
        return calculateBeforeUpload;
    }
}
