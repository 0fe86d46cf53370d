/*
 * Exposes the controller's cell state as Yammer gauges. The constructor registers the cluster-wide
 * gauges, which read atomic counters and a volatile migration state that the setters overwrite.
 * Per-cell values arrive as a whole map through setCellMetrics, after which
 * createCellMetricsIfNeeded must be called to register gauges for new cells and remove those of
 * cells that have gone. Gauges read the latest published values each time they are sampled.
 * Without a registry no gauges are created, but the setters still work. close removes every gauge
 * this object registered.
 */
package org.apache.kafka.controller.metrics;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import org.apache.kafka.common.CellMigrationState;
import org.apache.kafka.server.metrics.KafkaYammerMetrics;

/**
 * The controller's cell gauges: cluster-wide cell and stray-broker counts, the cell migration
 * state, and per cell (tag cellId) its tenant, broker and replica counts and the number of tenants
 * moving out of and into it. CellControllerMetricsPublisher sets the values; the gauges read the
 * latest ones.
 */
public final class CellControllerMetrics implements AutoCloseable {
    private static final String GROUP = "kafka.controller";
    private static final String TYPE = "KafkaController";
    private static final String CELL_ID_TAG = "cellId";

    /**
     * Per-cell counts; the tenant sets hold ids, so the moving-tenant gauges count distinct
     * tenants.
     */
    static final class CellMetrics {
        int tenantCount;
        int brokerCount;
        int replicaCount;
        final Set<String> outgoingTenants = new HashSet<>();
        final Set<String> incomingTenants = new HashSet<>();
    }

    /**
     * Insertion-ordered map from each per-cell gauge name to the way it reads its value from a
     * cell's record.
     */
    private static final Map<String, ToIntFunction<CellMetrics>> PER_CELL_GAUGES = new LinkedHashMap<>();
    static {
        PER_CELL_GAUGES.put("CellTenantCount", m -> m.tenantCount);
        PER_CELL_GAUGES.put("CellBrokerCount", m -> m.brokerCount);
        PER_CELL_GAUGES.put("CellReplicaCount", m -> m.replicaCount);
        PER_CELL_GAUGES.put("CellOutgoingTenantCount", m -> m.outgoingTenants.size());
        PER_CELL_GAUGES.put("CellIncomingTenantCount", m -> m.incomingTenants.size());
    }

    private final Optional<MetricsRegistry> registry;
    private final AtomicInteger readyCellCount = new AtomicInteger();
    private final AtomicInteger quarantinedCellCount = new AtomicInteger();
    private final AtomicInteger excludedCellCount = new AtomicInteger();
    private final AtomicInteger notTenantAssignableCellCount = new AtomicInteger();
    private final AtomicInteger strayBrokerCount = new AtomicInteger();
    private volatile CellMigrationState cellMigrationState = CellMigrationState.NOT_STARTED;
    /**
     * Replaced as a whole by setCellMetrics; volatile so that gauge reads on other threads see the
     * latest map.
     */
    private volatile Map<Integer, CellMetrics> cellMetrics = Map.of();
    // Cells whose gauges are registered; touched only from the publisher's event thread.
    private final Set<Integer> cellsWithGauges = new HashSet<>();
    private final List<MetricName> clusterGauges;

    public CellControllerMetrics(Optional<MetricsRegistry> registry) {
        this.registry = registry;
        // The names are kept so that close can remove these gauges. The migration state is
        // reported as its ordinal: 0 for NOT_STARTED, 1 for IN_PROGRESS, 2 for COMPLETED.
        this.clusterGauges = List.of(
            addGauge(metricName("ReadyCellCount"), readyCellCount::get),
            addGauge(metricName("QuarantinedCellCount"), quarantinedCellCount::get),
            addGauge(metricName("ExcludedCellCount"), excludedCellCount::get),
            addGauge(metricName("NotTenantAssignableCellCount"), notTenantAssignableCellCount::get),
            addGauge(metricName("StrayBrokerCount"), strayBrokerCount::get),
            addGauge(metricName("CellMigrationState"), () -> cellMigrationState.ordinal()));
    }

    static MetricName metricName(String name) {
        return KafkaYammerMetrics.getMetricName(GROUP, TYPE, name);
    }

    static MetricName cellMetricName(String name, int cellId) {
        LinkedHashMap<String, String> tags = new LinkedHashMap<>();
        tags.put(CELL_ID_TAG, String.valueOf(cellId));
        return KafkaYammerMetrics.getMetricName(GROUP, TYPE, name, tags);
    }

    /**
     * Returns the name whether or not a registry exists, so callers can keep it for removal either
     * way.
     */
    private <T> MetricName addGauge(MetricName name, Supplier<T> value) {
        registry.ifPresent(r -> r.newGauge(name, new Gauge<T>() {
            @Override
            public T value() {
                return value.get();
            }
        }));
        return name;
    }

    public void setReadyCellCount(int count) {
        readyCellCount.set(count);
    }

    public void setQuarantinedCellCount(int count) {
        quarantinedCellCount.set(count);
    }

    public void setExcludedCellCount(int count) {
        excludedCellCount.set(count);
    }

    public void setNotTenantAssignableCellCount(int count) {
        notTenantAssignableCellCount.set(count);
    }

    public void setStrayBrokerCount(int count) {
        strayBrokerCount.set(count);
    }

    public void setCellMigrationState(CellMigrationState state) {
        cellMigrationState = state;
    }

    void setCellMetrics(Map<Integer, CellMetrics> cellMetrics) {
        this.cellMetrics = cellMetrics;
    }

    /**
     * Registers the per-cell gauges of cells that have none yet and removes those of cells that are
     * gone from the latest per-cell metrics.
     */
    void createCellMetricsIfNeeded() {
        Map<Integer, CellMetrics> current = cellMetrics;
        // Removal and addition are both judged against a single read of the map. E.g. with gauges
        // for cells {1, 2} and a new map for {2, 3}: cell 1's five gauges are removed, cell 2 is
        // left alone, and cell 3 gets five new ones.
        cellsWithGauges.removeIf(cellId -> {
            if (current.containsKey(cellId)) {
                return false;
            }
            removeCellGauges(cellId);
            return true;
        });
        for (int cellId : current.keySet()) {
            // add returns false for a cell already tracked, which keeps its gauges from being
            // registered twice.
            if (cellsWithGauges.add(cellId)) {
                PER_CELL_GAUGES.forEach((name, field) -> addGauge(cellMetricName(name, cellId), () -> {
                    // Reads the field when sampled rather than the captured snapshot, so later
                    // maps show up without re-registering. A cell missing from the latest map
                    // reads 0 until the next call removes its gauges.
                    CellMetrics metrics = cellMetrics.get(cellId);
                    return metrics == null ? 0 : field.applyAsInt(metrics);
                }));
            }
        }
    }

    private void removeCellGauges(int cellId) {
        registry.ifPresent(r -> PER_CELL_GAUGES.keySet().forEach(name -> r.removeMetric(cellMetricName(name, cellId))));
    }

    @Override
    public void close() {
        registry.ifPresent(r -> clusterGauges.forEach(r::removeMetric));
        // Clearing the tracked set after removal lets a later createCellMetricsIfNeeded register
        // the per-cell gauges again.
        cellsWithGauges.forEach(this::removeCellGauges);
        cellsWithGauges.clear();
    }
}
