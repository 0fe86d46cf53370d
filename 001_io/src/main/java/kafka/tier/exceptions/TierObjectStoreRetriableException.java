/*
 * A store failure worth retrying; handleAwsSdkV2Exception rethrows it unwrapped from an SDK call's
 * ExecutionException.
 */
package kafka.tier.exceptions;

public class TierObjectStoreRetriableException extends RuntimeException {
    public TierObjectStoreRetriableException(String message) {
        super(message);
    }

    public TierObjectStoreRetriableException(String message, Throwable cause) {
        super(message, cause);
    }
}
