package kafka.tier.exceptions;

import kafka.tier.store.objects.metadata.ObjectStoreMetadata;

/**
 * An object's data no longer matches the checksum recorded for it, on disk or on the way to the
 * object store.
 */
public class E2EChecksumInvalidException extends RuntimeException {
    public E2EChecksumInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

    public E2EChecksumInvalidException(ObjectStoreMetadata metadata, Exception cause) {
        super("Checksum validation failed for " + metadata, cause);
    }
}
