/*
 * A store failure that retrying will not cure; handleAwsSdkV2Exception wraps any unrecognized SDK
 * failure in it.
 */
package kafka.tier.exceptions;

public class TierObjectStoreFatalException extends RuntimeException {
    public TierObjectStoreFatalException(String message) {
        super(message);
    }

    public TierObjectStoreFatalException(String message, Throwable cause) {
        super(message, cause);
    }
}
