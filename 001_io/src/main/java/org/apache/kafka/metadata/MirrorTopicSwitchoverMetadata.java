package org.apache.kafka.metadata;

import java.util.Objects;

/**
 * What the last switchover (failover or truncate-and-restore) left on a mirror topic: its error code and message,
 * and how many messages it truncated. The mirror records carry it as their last_switchover_metadata struct.
 */
public final class MirrorTopicSwitchoverMetadata {
    private static final MirrorTopicSwitchoverMetadata EMPTY = new MirrorTopicSwitchoverMetadata((short) 0, "", 0L);

    private final short errorCode;
    private final String errorMessage;
    private final long messagesTruncated;

    public MirrorTopicSwitchoverMetadata(short errorCode, String errorMessage, long messagesTruncated) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.messagesTruncated = messagesTruncated;
    }

    /** No switchover yet: no error, an empty message (the record's field is not nullable) and nothing truncated. */
    public static MirrorTopicSwitchoverMetadata empty() {
        return EMPTY;
    }

    public short errorCode() {
        return errorCode;
    }

    public String errorMessage() {
        return errorMessage;
    }

    public long messagesTruncated() {
        return messagesTruncated;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MirrorTopicSwitchoverMetadata)) return false;
        MirrorTopicSwitchoverMetadata that = (MirrorTopicSwitchoverMetadata) o;
        return errorCode == that.errorCode && messagesTruncated == that.messagesTruncated
                && Objects.equals(errorMessage, that.errorMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(errorCode, errorMessage, messagesTruncated);
    }

    @Override
    public String toString() {
        return "MirrorTopicSwitchoverMetadata{errorCode=" + errorCode + ", errorMessage=" + errorMessage
                + ", messagesTruncated=" + messagesTruncated + '}';
    }
}
