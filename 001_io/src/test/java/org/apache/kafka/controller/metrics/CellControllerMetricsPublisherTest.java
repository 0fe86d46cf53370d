/*
 * Checks that CellControllerMetricsPublisher turns a metadata image into cell, broker and tenant
 * gauges, and removes them all when closed. The image is built by hand: brokers and topics are
 * replayed through a MetadataDelta, then the result is recombined with explicit cells and tenants
 * images. Publishing happens off the calling thread, so the test polls numPublishes before reading
 * the gauges from the registry.
 */
package org.apache.kafka.controller.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.CellMigrationState;
import org.apache.kafka.common.CellState;
import org.apache.kafka.common.Tenant;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.metadata.PartitionRecord;
import org.apache.kafka.common.metadata.RegisterBrokerRecord;
import org.apache.kafka.common.metadata.TopicRecord;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.image.CellsImage;
import org.apache.kafka.image.MetadataDelta;
import org.apache.kafka.image.MetadataImage;
import org.apache.kafka.image.MetadataProvenance;
import org.apache.kafka.image.TenantsImage;
import org.junit.jupiter.api.Test;

public class CellControllerMetricsPublisherTest {

    @Test
    public void publishesCountsOfTheLatestImage() throws Exception {
        MetricsRegistry registry = new MetricsRegistry();
        // Tenants are taken from topic names as the text before the first underscore, so
        // "lkc-a_orders" belongs to lkc-a.
        CellControllerMetricsPublisher publisher = new CellControllerMetricsPublisher(
            new CellControllerMetrics(Optional.of(registry)), topic -> topic.split("_")[0], Time.SYSTEM, 1, 10_000_000L);

        // The delta and manifest are null because only the new image is used here.
        publisher.onMetadataUpdate(null, image(), null);
        // Waits up to 10 seconds for the first publish, so a failure shows up as wrong gauge
        // values rather than a hang.
        long deadline = System.currentTimeMillis() + 10_000;
        while (publisher.numPublishes() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }

        assertEquals(1, gauge(registry, "ReadyCellCount"));
        assertEquals(1, gauge(registry, "QuarantinedCellCount"));
        assertEquals(1, gauge(registry, "ExcludedCellCount"));
        // Cell 3's only broker is fenced; broker 6 is in no cell.
        assertEquals(1, gauge(registry, "NotTenantAssignableCellCount"));
        assertEquals(1, gauge(registry, "StrayBrokerCount"));
        assertEquals(CellMigrationState.IN_PROGRESS.ordinal(), gauge(registry, "CellMigrationState"));
        // tenant, broker, replica, outgoing and incoming tenant counts per cell
        assertEquals(List.of(2, 2, 7, 0, 1), cellGauges(registry, 1));
        assertEquals(List.of(1, 2, 1, 1, 1), cellGauges(registry, 2));
        // Cell 3 has only broker 5, and no tenant or replica.
        assertEquals(List.of(0, 1, 0, 0, 0), cellGauges(registry, 3));

        publisher.close();
        // Close must unregister every gauge, including the per-cell ones.
        assertTrue(registry.allMetrics().isEmpty());
    }

    // Cells 1 (READY: brokers 1, 2), 2 (QUARANTINED: 3, 4), 3 (EXCLUDED: fenced 5); tenant lkc-a on
    // cell 1 with a replica on cell 2, tenant lkc-b on cells 1 and 2 with replicas on cell 1 only.
    private static MetadataImage image() {
        // Brokers 1 to 6 are registered, with only broker 5 fenced. Broker 6 belongs to no cell,
        // which makes it the stray broker.
        MetadataDelta delta = new MetadataDelta(MetadataImage.EMPTY);
        for (int id = 1; id <= 6; id++) {
            delta.replay(new RegisterBrokerRecord().setBrokerId(id).setIncarnationId(Uuid.randomUuid()).setFenced(id == 5));
        }
        addTopic(delta, "lkc-a_orders", new int[] {1, 2}, new int[] {2, 3});
        addTopic(delta, "lkc-b_events", new int[] {1, 2}, new int[] {2, 1});
        MetadataImage base = delta.apply(MetadataProvenance.EMPTY);
        CellsImage cells = new CellsImage(Map.of(
            1, new Cell(1, List.of(1, 2), CellState.READY, 1, 4),
            2, new Cell(2, List.of(3, 4), CellState.QUARANTINED, 1, 4),
            3, new Cell(3, List.of(5), CellState.EXCLUDED, 1, 4)), CellMigrationState.IN_PROGRESS);
        TenantsImage tenants = new TenantsImage(Map.of(
            "lkc-a", new Tenant("lkc-a", List.of(1)), "lkc-b", new Tenant("lkc-b", List.of(1, 2))));
        // Every part but cells and tenants is taken from the applied delta, because those two
        // images are built directly here.
        return new MetadataImage(base.provenance(), base.features(), base.cluster(), base.topics(), base.configs(),
            base.clientQuotas(), base.producerIds(), base.acls(), base.scram(), base.delegationTokens(), cells, tenants);
    }

    /**
     * Each int array is one partition. Only its first two brokers are used, as both the replica
     * list and the ISR, and the first one leads.
     */
    private static void addTopic(MetadataDelta delta, String name, int[]... replicas) {
        Uuid topicId = Uuid.randomUuid();
        delta.replay(new TopicRecord().setName(name).setTopicId(topicId));
        for (int p = 0; p < replicas.length; p++) {
            List<Integer> brokers = List.of(replicas[p][0], replicas[p][1]);
            delta.replay(new PartitionRecord().setPartitionId(p).setTopicId(topicId).setReplicas(brokers)
                .setIsr(brokers).setLeader(brokers.get(0)));
        }
    }

    private static Object gauge(MetricsRegistry registry, String name) {
        return ((Gauge<?>) registry.allMetrics().get(CellControllerMetrics.metricName(name))).value();
    }

    /**
     * Values come back in the fixed order of the names, matching the lists asserted above.
     */
    private static List<Object> cellGauges(MetricsRegistry registry, int cellId) {
        return List.of("CellTenantCount", "CellBrokerCount", "CellReplicaCount", "CellOutgoingTenantCount",
            "CellIncomingTenantCount").stream()
            .<Object>map(name -> ((Gauge<?>) registry.allMetrics().get(CellControllerMetrics.cellMetricName(name, cellId))).value())
            .toList();
    }
}
