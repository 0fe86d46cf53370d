package kafka.tier.store.encryption;

import java.util.HashMap;

/**
 * A data key and the object metadata that records it (its sha, wrapped form and creation time).
 */
public final class KeyContext {
    public final CleartextDataKey cleartextDataKey;
    public final HashMap<String, String> metadata;

    public KeyContext(CleartextDataKey cleartextDataKey, HashMap<String, String> metadata) {
        this.cleartextDataKey = cleartextDataKey;
        this.metadata = metadata;
    }
}
