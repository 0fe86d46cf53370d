/*
 * Publishes three gauges in one metrics group, each reading an AtomicLong at sample time, so the
 * update methods only set or step a value and never touch the registry. The constructor registers
 * the gauges and close removes the same names.
 */
package kafka.tier.store.encryption;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.metrics.Measurable;
import org.apache.kafka.common.metrics.Metrics;

/**
 * Gauges of the per-tenant key manager: the tenants with keys, the key age limit and when the last
 * active key was made.
 */
class TenantAwareEncryptionKeyManagerMetrics {
    private static final String GROUP = "TenantAwareEncryptionKeyManager";

    private final Metrics metrics;
    private final AtomicLong byokTenants = new AtomicLong();
    private final AtomicLong maxKeyAgeMs = new AtomicLong();
    private final AtomicLong activeKeyCreationTimeMs = new AtomicLong();
    private final List<MetricName> names;

    TenantAwareEncryptionKeyManagerMetrics(Metrics metrics) {
        this.metrics = metrics;
        // The names are kept so close can remove exactly the metrics this instance added.
        this.names = List.of(gauge("byok-tenant-count", byokTenants), gauge("max-key-age-ms", maxKeyAgeMs),
            gauge("active-key-creation-time-ms", activeKeyCreationTimeMs));
    }

    private MetricName gauge(String name, AtomicLong value) {
        MetricName metricName = metrics.metricName(name, GROUP);
        // The gauge holds the AtomicLong itself, not a copy, so each sample sees the latest value
        // set.
        metrics.addMetric(metricName, (Measurable) (config, now) -> value.get());
        return metricName;
    }

    void updateMaxKeyAge(Duration maxKeyAge) {
        // The age is reported in whole milliseconds; any finer part of the duration is dropped.
        maxKeyAgeMs.set(maxKeyAge.toMillis());
    }

    void incrementNumberOfByokTenants() {
        byokTenants.incrementAndGet();
    }

    void decrementNumberOfByokTenants() {
        byokTenants.decrementAndGet();
    }

    void updateActiveKeyCreationTime(Instant creationTime) {
        // Stored as epoch milliseconds.
        activeKeyCreationTimeMs.set(creationTime.toEpochMilli());
    }

    void close() {
        names.forEach(metrics::removeMetric);
    }
}
