/*
 * Checks that CellLoadMetrics keeps one gauge per cell in step with the latest load set, plus a
 * freshness gauge that depends on when the loads were updated. Gauges for cells missing from a
 * later update are removed, and close removes everything.
 */
package org.apache.kafka.controller.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.Optional;
import java.util.Set;

import org.apache.kafka.common.CellLoad;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.server.metrics.KafkaYammerMetrics;
import org.junit.jupiter.api.Test;

public class CellLoadMetricsTest {

    @Test
    public void gaugesFollowUpdatesAndGoOnClose() {
        MetricsRegistry registry = new MetricsRegistry();
        CellLoadMetrics metrics = new CellLoadMetrics(Optional.of(registry), Time.SYSTEM);
        MetricName fresh = KafkaYammerMetrics.getMetricName("kafka.controller", "KafkaController", "CellLoadFresh");
        MetricName cell1 = CellLoadMetrics.cellLoadMetricName(1);

        // Stamped with the current time, so the freshness gauge reads 1.
        metrics.updateCellLoads(Set.of(new CellLoad(1, 0.5), new CellLoad(2, 0.7)), Time.SYSTEM.milliseconds());
        assertEquals(0.5, value(registry, cell1));
        assertEquals(0.7, value(registry, CellLoadMetrics.cellLoadMetricName(2)));
        assertEquals(1, value(registry, fresh));

        // Cell 2 is missing from this set, so its gauge must go away. The key-set check below
        // confirms that only the freshness gauge and cell 1 remain.
        metrics.updateCellLoads(Set.of(new CellLoad(1, 0.6)), 0L);
        assertEquals(0.6, value(registry, cell1));
        assertEquals(Set.of(fresh, cell1), registry.allMetrics().keySet());
        // The update time 0 is long past, so the loads are stale now.
        assertEquals(0, value(registry, fresh));

        // Close must leave the registry empty.
        metrics.close();
        assertTrue(registry.allMetrics().isEmpty());
    }

    private static Object value(MetricsRegistry registry, MetricName name) {
        return ((Gauge<?>) registry.allMetrics().get(name)).value();
    }
}
