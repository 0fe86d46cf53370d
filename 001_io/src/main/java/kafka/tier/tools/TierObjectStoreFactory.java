/*
 * Keeps one object store per backend for the process. The first getObjectStoreInstance call for a
 * backend builds the store with its own Metrics and wraps it so that its calls are measured; later
 * calls return that same instance whatever config they pass. closeBackendInstance closes and
 * forgets both the store and its Metrics, so the next get builds a fresh one. Both methods
 * synchronize on the class, which guards the two maps.
 */
package kafka.tier.tools;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import kafka.tier.store.MockInMemoryTierObjectStore;
import kafka.tier.store.MockInMemoryTierObjectStoreConfig;
import kafka.tier.store.S3TierObjectStore;
import kafka.tier.store.S3TierObjectStoreConfig;
import kafka.tier.store.TierObjectStore;
import kafka.tier.store.TierObjectStoreConfig;
import kafka.tier.store.TierObjectStoreMetricsEnabled;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.Time;

/**
 * One object store per backend for the process, built on first use and recording its calls'
 * metrics.
 */
public final class TierObjectStoreFactory {
    /**
     * The two maps always hold the same backends, since entries are put and removed together.
     */
    private static final Map<TierObjectStore.Backend, TierObjectStore> INSTANCES = new EnumMap<>(TierObjectStore.Backend.class);
    private static final Map<TierObjectStore.Backend, Metrics> METRICS = new EnumMap<>(TierObjectStore.Backend.class);

    private TierObjectStoreFactory() {
    }

    public static synchronized TierObjectStore getObjectStoreInstance(Time time, TierObjectStore.Backend backend,
                                                                      TierObjectStoreConfig config) {
        TierObjectStore store = INSTANCES.get(backend);
        if (store == null) {
            Metrics metrics = new Metrics(time);
            // Every backend other than S3 gets the in-memory store; the config must be of the
            // matching subtype or the cast throws ClassCastException.
            TierObjectStore inner = backend == TierObjectStore.Backend.S3
                ? new S3TierObjectStore((S3TierObjectStoreConfig) config, Optional.empty(), time, metrics)
                : new MockInMemoryTierObjectStore(time, (MockInMemoryTierObjectStoreConfig) config);
            store = new TierObjectStoreMetricsEnabled(inner, metrics, time);
            INSTANCES.put(backend, store);
            METRICS.put(backend, metrics);
        }
        return store;
    }

    public static synchronized void closeBackendInstance(TierObjectStore.Backend backend) {
        TierObjectStore store = INSTANCES.remove(backend);
        if (store != null) {
            store.close();
            METRICS.remove(backend).close();
        }
    }
}
