/*
 * Keeps the latest load value per cell and exposes it as Yammer gauges. There is one Load gauge
 * per cell, tagged by cell id, and one CellLoadFresh gauge that reports 1 while the last update
 * time is within CellAssignor's fresh window. updateCellLoads reconciles the map with a new set,
 * dropping gauges for vanished cells, registering gauges for new ones, and recording the update
 * time. With an empty registry, loads are still tracked but no gauge is registered. close removes
 * every gauge and clears the map.
 */
package org.apache.kafka.controller.metrics;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.kafka.common.CellLoad;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.metadata.placement.CellAssignor;
import org.apache.kafka.server.metrics.KafkaYammerMetrics;

public class CellLoadMetrics implements AutoCloseable {
    private static final MetricName CELL_LOAD_FRESH = KafkaYammerMetrics
        .getMetricName("kafka.controller", "KafkaController", "CellLoadFresh");

    private static final String CELL_ID_TAG = "cellId";

    private final Optional<MetricsRegistry> registry;

    private final Time time;

    /**
     * Guards against registering the freshness gauge twice; it turns true even when no registry is
     * present.
     */
    private volatile boolean cellLoadFreshInstalled;

    private volatile long lastCellLoadUpdateTimeMs;

    private final ConcurrentMap<Integer, Double> cellIdToLoad;

    public CellLoadMetrics(Optional<MetricsRegistry> registry, Time time) {
        this.registry = registry;
        this.time = time;
        cellLoadFreshInstalled = false;
        lastCellLoadUpdateTimeMs = 0;
        cellIdToLoad = new ConcurrentHashMap<>();
    }

    long lastCellLoadUpdateTimeMs() {
        return lastCellLoadUpdateTimeMs;
    }

    void setLastCellLoadUpdateTimeMs(long lastCellLoadUpdateTimeMs) {
        this.lastCellLoadUpdateTimeMs = lastCellLoadUpdateTimeMs;
        installCellLoadFreshMetricIfNeeded();
    }

    Map<Integer, Double> cellIdToLoad() {
        return cellIdToLoad;
    }

    boolean cellLoadIsFresh() {
        // The boundary is inclusive. With an update at 1000 ms and a window W, the load is fresh
        // up to 1000+W ms and stale one millisecond later.
        return time.milliseconds() - lastCellLoadUpdateTimeMs <= CellAssignor.CELL_LOAD_FRESH_DURATION_MS;
    }

    double cellLoad(int cellId) {
        // Reports -1.0 for a cell with no recorded load.
        return cellIdToLoad.getOrDefault(cellId, -1.0);
    }

    public void updateCellLoads(Set<CellLoad> cellLoads, long lastCellLoadUpdateTimeMs) {
        Map<Integer, CellLoad> cellLoadsMap = new HashMap<>();
        // If two entries share a cell id, one overwrites the other in this map.
        cellLoads.forEach(load -> cellLoadsMap.put(load.cellId(), load));

        Iterator<Map.Entry<Integer, Double>> iter = cellIdToLoad.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Double> entry = iter.next();
            int cellId = entry.getKey();

            // Removing the entry leaves cellLoadsMap holding only cells not seen before once this
            // loop ends.
            CellLoad cellLoad = cellLoadsMap.remove(cellId);
            if (cellLoad == null) {
                iter.remove();
                uninstallCellLoadMetricForCell(cellId);
            } else {
                // Existing cells keep their gauge and only the value changes, because the gauge
                // reads this map on each call.
                entry.setValue(cellLoad.load());
            }
        }

        for (Map.Entry<Integer, CellLoad> entry : cellLoadsMap.entrySet()) {
            cellIdToLoad.put(entry.getKey(), entry.getValue().load());
            installLoadMetricForCell(entry.getKey());
        }

        // An update that leaves no cells keeps the old update time and does not install the
        // freshness gauge.
        if (!cellIdToLoad.isEmpty()) {
            setLastCellLoadUpdateTimeMs(lastCellLoadUpdateTimeMs);
        }
    }

    void installCellLoadFreshMetricIfNeeded() {
        if (cellLoadFreshInstalled) {
            // already installed
            return;
        }

        cellLoadFreshInstalled = true;
        registry.ifPresent(metricsRegistry -> metricsRegistry.newGauge(CELL_LOAD_FRESH, new Gauge<Integer>() {
            @Override
            public Integer value() {
                return cellLoadIsFresh() ? 1 : 0;
            }
        }));
    }

    static MetricName cellLoadMetricName(int cellId) {
        LinkedHashMap<String, String> tags = new LinkedHashMap<>();
        tags.put(CELL_ID_TAG, String.valueOf(cellId));
        return KafkaYammerMetrics
            .getMetricName("kafka.controller", "KafkaController", "Load", tags);
    }

    void installLoadMetricForCell(int cellId) {
        // The gauge reads the map live, so later value changes need no re-registration.
        registry.ifPresent(metricsRegistry -> metricsRegistry.newGauge(
                cellLoadMetricName(cellId),
                new Gauge<Double>() {
            @Override
            public Double value() {
                return CellLoadMetrics.this.cellLoad(cellId);
            }
        }));
    }

    void uninstallCellLoadMetricForCell(int cellId) {
        registry.ifPresent(metricsRegistry -> metricsRegistry.removeMetric(cellLoadMetricName(cellId)));
    }

    @Override
    public void close() {
        if (cellLoadFreshInstalled) {
            registry.ifPresent(metricsRegistry -> metricsRegistry.removeMetric(CELL_LOAD_FRESH));
            cellLoadFreshInstalled = false;
        }
        // Per-cell gauges are removed before clearing, since the key set drives the removal.
        cellIdToLoad.keySet().forEach(this::uninstallCellLoadMetricForCell);
        cellIdToLoad.clear();
    }
}
