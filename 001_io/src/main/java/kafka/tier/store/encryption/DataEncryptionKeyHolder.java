package kafka.tier.store.encryption;

import java.time.Instant;
import java.util.Optional;

/**
 * A data key in both forms, with its sha and, for a key made active, its creation time.
 */
public final class DataEncryptionKeyHolder {
    public final KeySha keySha;
    public final EncryptedDataKey encryptedDataKey;
    public final CleartextDataKey cleartextDataKey;
    public final Optional<Instant> keyCreationTimeOpt;

    public DataEncryptionKeyHolder(EncryptedDataKey encryptedDataKey, CleartextDataKey cleartextDataKey,
                                   Optional<Instant> keyCreationTimeOpt) {
        this.keySha = KeySha.of(cleartextDataKey);
        this.encryptedDataKey = encryptedDataKey;
        this.cleartextDataKey = cleartextDataKey;
        this.keyCreationTimeOpt = keyCreationTimeOpt;
    }
}
