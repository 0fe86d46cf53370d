/*
 * Each store operation carries a phrase for error messages, read back through action(); for
 * example PUT_SEGMENT gives "putting segment".
 */
package kafka.tier.store;

/**
 * The store operations, named in error messages.
 */
public enum TierObjectStoreAction {
    LIST_OBJECT("listing objects"),
    LIST_LIVE_OBJECTS("listing live objects"),
    PUT_OBJECT("putting object"),
    PUT_BUFFER("putting buffer"),
    PUT_SEGMENT("putting segment"),
    RESTORE_OBJECT("restoring object"),
    DELETE_SEGMENT("deleting segment"),
    DELETE_VERSIONED_OBJECTS("deleting versioned objects");

    private final String action;

    TierObjectStoreAction(String action) {
        this.action = action;
    }

    /**
     * Returns the phrase, not the constant name.
     */
    public String action() {
        return action;
    }
}
