// Stands in for the broker fork's MirrorTopicError: why a mirror topic failed. A mirror that is not failed has
// NO_ERROR whatever code it carries; a failed one with a code this stand-in does not know has UNKNOWN_ERROR.
package org.apache.kafka.common;

public enum MirrorTopicError {
    NO_ERROR((short) 0),
    UNKNOWN_ERROR((short) 1),
    SOURCE_TOPIC_DELETED((short) 2),
    SOURCE_PARTITIONS_REDUCED((short) 3);

    private final short code;

    MirrorTopicError(short code) {
        this.code = code;
    }

    public short code() {
        return code;
    }

    public static MirrorTopicError forCode(short code, boolean failed) {
        if (!failed) {
            return NO_ERROR;
        }
        for (MirrorTopicError error : values()) {
            if (error.code == code && error != NO_ERROR) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
