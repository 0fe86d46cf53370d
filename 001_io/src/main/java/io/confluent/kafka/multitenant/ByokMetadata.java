package io.confluent.kafka.multitenant;

/**
 * A tenant's "bring your own key" settings: the key-management key its data keys are wrapped with.
 */
public final class ByokMetadata {
    private final String keyId;

    public ByokMetadata(String keyId) {
        this.keyId = keyId;
    }

    /** The key-management key's id or ARN. */
    public String keyId() {
        return keyId;
    }
}
