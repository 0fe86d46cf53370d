/*
 * Registers fifteen sensors on a shared Metrics registry at construction and hands them out
 * through getters, so store code records values without knowing metric names. Six sensors time
 * list, get, put, delete, object-exists and bucket-health calls. Nine count fetched segment parts,
 * uploaded segment objects and deleted object versions. Sensor names carry the group as a prefix,
 * which keeps them apart from other sensors in the same registry.
 */
package kafka.tier.store;

import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.Avg;
import org.apache.kafka.common.metrics.stats.CumulativeSum;
import org.apache.kafka.common.metrics.stats.Max;
import org.apache.kafka.common.metrics.stats.Rate;

/**
 * The object store's sensors, in group TierObjectStoreMetrics: each latency sensor has -avg and
 * -max metrics (ms); each count sensor a -rate and a -total.
 */
public class TierObjectStoreMetrics {
    /**
     * Serves both as the metric group and as the sensor-name prefix.
     */
    private static final String GROUP = "TierObjectStoreMetrics";

    private final Sensor listLatency;
    private final Sensor getLatency;
    private final Sensor putLatency;
    private final Sensor deleteLatency;
    private final Sensor objectExistsLatency;
    private final Sensor checkBucketHealthLatency;
    private final Sensor segmentFetched;
    private final Sensor offsetIndexFetched;
    private final Sensor timestampIndexFetched;
    private final Sensor transactionIndexFetched;
    private final Sensor producerStateFetched;
    private final Sensor epochStateFetched;
    private final Sensor tierStateFetched;
    private final Sensor segmentObjectsUploaded;
    private final Sensor objectVersionsDeleted;

    public TierObjectStoreMetrics(Metrics metrics) {
        listLatency = latency(metrics, "list-latency");
        getLatency = latency(metrics, "get-latency");
        putLatency = latency(metrics, "put-latency");
        deleteLatency = latency(metrics, "delete-latency");
        objectExistsLatency = latency(metrics, "object-exists-latency");
        checkBucketHealthLatency = latency(metrics, "check-bucket-health-latency");
        segmentFetched = count(metrics, "segment-fetched");
        offsetIndexFetched = count(metrics, "offset-index-fetched");
        timestampIndexFetched = count(metrics, "timestamp-index-fetched");
        transactionIndexFetched = count(metrics, "transaction-index-fetched");
        producerStateFetched = count(metrics, "producer-state-fetched");
        epochStateFetched = count(metrics, "epoch-state-fetched");
        tierStateFetched = count(metrics, "tier-state-fetched");
        segmentObjectsUploaded = count(metrics, "segment-objects-uploaded");
        objectVersionsDeleted = count(metrics, "object-versions-deleted");
    }

    /**
     * For "list-latency" this makes sensor "TierObjectStoreMetrics-list-latency" with metrics
     * "list-latency-avg" and "list-latency-max" in the group.
     */
    private static Sensor latency(Metrics metrics, String name) {
        Sensor sensor = metrics.sensor(GROUP + "-" + name);
        sensor.add(metrics.metricName(name + "-avg", GROUP), new Avg());
        sensor.add(metrics.metricName(name + "-max", GROUP), new Max());
        return sensor;
    }

    /**
     * For "segment-fetched" this makes sensor "TierObjectStoreMetrics-segment-fetched" with
     * "segment-fetched-rate", a per-second rate, and "segment-fetched-total", which sums every
     * recorded value, so recording 2 adds 2 to the total.
     */
    private static Sensor count(Metrics metrics, String name) {
        Sensor sensor = metrics.sensor(GROUP + "-" + name);
        sensor.add(metrics.metricName(name + "-rate", GROUP), new Rate());
        sensor.add(metrics.metricName(name + "-total", GROUP), new CumulativeSum());
        return sensor;
    }

    /**
     * The getters return the live sensors, so recording on one updates its registered metrics
     * directly.
     */
    public Sensor listLatency() {
        return listLatency;
    }

    public Sensor getLatency() {
        return getLatency;
    }

    public Sensor putLatency() {
        return putLatency;
    }

    public Sensor deleteLatency() {
        return deleteLatency;
    }

    public Sensor objectExistsLatency() {
        return objectExistsLatency;
    }

    public Sensor checkBucketHealthLatency() {
        return checkBucketHealthLatency;
    }

    public Sensor segmentFetched() {
        return segmentFetched;
    }

    public Sensor offsetIndexFetched() {
        return offsetIndexFetched;
    }

    public Sensor timestampIndexFetched() {
        return timestampIndexFetched;
    }

    public Sensor transactionIndexFetched() {
        return transactionIndexFetched;
    }

    public Sensor producerStateFetched() {
        return producerStateFetched;
    }

    public Sensor epochStateFetched() {
        return epochStateFetched;
    }

    public Sensor tierStateFetched() {
        return tierStateFetched;
    }

    public Sensor segmentObjectsUploaded() {
        return segmentObjectsUploaded;
    }

    public Sensor objectVersionsDeleted() {
        return objectVersionsDeleted;
    }
}
