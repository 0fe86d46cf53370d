package kafka.tier;

import java.util.concurrent.ExecutionException;

import kafka.tier.exceptions.E2EChecksumInvalidException;
import kafka.tier.exceptions.TierObjectStoreFatalException;
import kafka.tier.exceptions.TierObjectStoreRetriableException;

public final class S3TierObjectStoreUtils {
    private S3TierObjectStoreUtils() {
    }

    /**
     * Rethrows the failure of an SDK v2 call: the store's own exceptions as they are, anything
     * else as fatal. It always throws.
     */
    public static void handleAwsSdkV2Exception(String message, ExecutionException e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        if (cause instanceof TierObjectStoreRetriableException) {
            throw (TierObjectStoreRetriableException) cause;
        } else if (cause instanceof TierObjectStoreFatalException) {
            throw (TierObjectStoreFatalException) cause;
        } else if (cause instanceof E2EChecksumInvalidException) {
            throw (E2EChecksumInvalidException) cause;
        }
        throw new TierObjectStoreFatalException(message, cause);
    }
}
