/*
 * Holds one tenant's keys by sha in an access-ordered map, all under the instance lock. add evicts
 * from the least recently used end when the map is over maxSize, and maybeEvictEntriesTimeBased
 * drops entries by their last access time; both skip the active key.
 */
package kafka.tier.store.encryption;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.kafka.common.utils.Time;

/**
 * One tenant's data keys, at most maxSize of them, least recently used evicted first. The active
 * key is never evicted.
 */
class TenantKeyCache {
    private final Time time;
    private final String logicalClusterId;
    private final int maxSize;
    /**
     * Access order (the true flag) makes even get move an entry to the tail, so reads change the
     * map and every method holds the lock.
     */
    private final LinkedHashMap<KeySha, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
    private KeySha activeKeySha;

    private static final class Entry {
        final DataEncryptionKeyHolder holder;
        long lastAccessMs;

        Entry(DataEncryptionKeyHolder holder, long lastAccessMs) {
            this.holder = holder;
            this.lastAccessMs = lastAccessMs;
        }
    }

    TenantKeyCache(Time time, String logicalClusterId, int maxSize) {
        this.time = time;
        this.logicalClusterId = logicalClusterId;
        this.maxSize = maxSize;
    }

    synchronized KeySha activeKeySha() {
        return activeKeySha;
    }

    synchronized DataEncryptionKeyHolder get(KeySha keySha) {
        Entry entry = entries.get(keySha);
        if (entry == null) {
            return null;
        }
        entry.lastAccessMs = time.milliseconds();
        return entry.holder;
    }

    synchronized void add(DataEncryptionKeyHolder holder) {
        entries.put(holder.keySha, new Entry(holder, time.milliseconds()));
        Iterator<KeySha> eldest = entries.keySet().iterator();
        // Walks from the least recently used entry. Example: maxSize 2 with entries A (active)
        // then B; adding C skips A and removes B, leaving A and C.
        while (entries.size() > maxSize && eldest.hasNext()) {
            if (!eldest.next().equals(activeKeySha)) {
                eldest.remove();
            }
        }
    }

    synchronized void replaceActiveKey(DataEncryptionKeyHolder holder) {
        // The active sha is set before add so the new key is already protected from add's
        // eviction; the old active key becomes an ordinary entry.
        activeKeySha = holder.keySha;
        add(holder);
    }

    synchronized void clear() {
        entries.clear();
        activeKeySha = null;
    }

    /**
     * Drops the keys, other than the active one, not used for evictionTimeSeconds.
     */
    synchronized void maybeEvictEntriesTimeBased(long evictionTimeSeconds) {
        // Example: evictionTimeSeconds 600 at time 1,000,000 ms gives 400,000, and entries last
        // used before that go.
        long oldest = time.milliseconds() - evictionTimeSeconds * 1000;
        entries.entrySet().removeIf(e -> !e.getKey().equals(activeKeySha) && e.getValue().lastAccessMs < oldest);
    }

    @Override
    public synchronized String toString() {
        return "TenantKeyCache(" + logicalClusterId + ", " + entries.size() + " keys)";
    }
}
