/*
 * Registers the KRaft snapshot tiering metrics on a shared Metrics registry when it is
 * constructed, and gives callers small hooks for updating them. Two latency sensors each carry an
 * average and a max stat, and three count sensors each carry a cumulative count. Two gauges read
 * volatile fields whenever the registry samples them, so an update from any thread shows at the
 * next read without locking. Callers record latencies directly on the returned sensors; counts and
 * gauge values go through the increment and update methods.
 */
package kafka.tier.raft;

import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.metrics.Gauge;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.Avg;
import org.apache.kafka.common.metrics.stats.CumulativeCount;
import org.apache.kafka.common.metrics.stats.Max;

/**
 * Metrics of KRaft snapshot tiering, in group "kraft-snapshot-metrics": upload and delete
 * latencies, the time of the last upload, counts of uploads and of corrupt snapshots, and whether
 * the last snapshot read failed.
 */
public class KRaftSnapshotMetrics {
    static final String GROUP = "kraft-snapshot-metrics";

    private final Metrics metrics;
    private final Sensor putLatencySensor;
    private final Sensor deleteLatencySensor;
    private final Sensor successfulUploadSensor;
    private final Sensor onDiskCorruptionSensor;
    private final Sensor onNetworkCorruptionSensor;
    /**
     * Read by the last-upload-ms gauge, which reports -1 until updateLastUploadMs is first called.
     */
    private volatile long lastUploadMs = -1;
    private volatile boolean error = false;

    public KRaftSnapshotMetrics(Metrics metrics) {
        this.metrics = metrics;
        this.putLatencySensor = latencySensor("put");
        this.deleteLatencySensor = latencySensor("delete");
        this.successfulUploadSensor = countSensor("successful-upload-count");
        this.onDiskCorruptionSensor = countSensor("on-disk-corruption-count");
        this.onNetworkCorruptionSensor = countSensor("on-network-corruption-count");
        metrics.addMetric(name("last-upload-ms"), (Gauge<Long>) (config, now) -> lastUploadMs);
        // The gauge reports a number, so the error flag is exported as 1 when set and 0 otherwise.
        metrics.addMetric(name("error"), (Gauge<Integer>) (config, now) -> error ? 1 : 0);
    }

    MetricName name(String name) {
        return metrics.metricName(name, GROUP);
    }

    private Sensor latencySensor(String operation) {
        // For "put" this creates the sensor kraft-snapshot-put-latency, with the metrics
        // put-latency-avg and put-latency-max in GROUP.
        Sensor sensor = metrics.sensor("kraft-snapshot-" + operation + "-latency");
        sensor.add(name(operation + "-latency-avg"), new Avg());
        sensor.add(name(operation + "-latency-max"), new Max());
        return sensor;
    }

    private Sensor countSensor(String name) {
        Sensor sensor = metrics.sensor("kraft-snapshot-" + name);
        sensor.add(name(name), new CumulativeCount());
        return sensor;
    }

    public Sensor putLatencySensor() {
        return putLatencySensor;
    }

    public Sensor deleteLatencySensor() {
        return deleteLatencySensor;
    }

    public void updateLastUploadMs(long lastUploadMs) {
        this.lastUploadMs = lastUploadMs;
    }

    public void incrementKraftSnapshotSuccessfulUploadCount() {
        successfulUploadSensor.record();
    }

    public void incrementOnDiskCorruption() {
        onDiskCorruptionSensor.record();
    }

    public void incrementOnNetworkCorruption() {
        onNetworkCorruptionSensor.record();
    }

    public void updateError(boolean error) {
        this.error = error;
    }
}
