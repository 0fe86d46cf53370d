/*
 * Periodically turns the newest metadata image into cell-level controller metrics. Metadata
 * updates only store the latest image. A deferred publish event on a dedicated event queue reads
 * that image and computes several things: cell-state counts, stray brokers, per-cell tenant,
 * broker and replica counts, and incoming and outgoing tenants. It then pushes the results into
 * the metrics object. Each publish event schedules the next one at its own start time plus the
 * update period, whether or not it failed. Closing cancels the pending publish and closes the
 * queue, whose cleanup event closes the metrics.
 */
package org.apache.kafka.controller.metrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.Tenant;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.controller.metrics.CellControllerMetrics.CellMetrics;
import org.apache.kafka.image.MetadataDelta;
import org.apache.kafka.image.MetadataImage;
import org.apache.kafka.image.TopicImage;
import org.apache.kafka.image.loader.LoaderManifest;
import org.apache.kafka.image.publisher.MetadataPublisher;
import org.apache.kafka.metadata.PartitionRegistration;
import org.apache.kafka.queue.EventQueue;
import org.apache.kafka.queue.KafkaEventQueue;
import org.slf4j.Logger;

public final class CellControllerMetricsPublisher implements MetadataPublisher {
    private final Logger log;

    private final CellControllerMetrics metrics;

    /**
     * Maps a topic name to a tenant id; a null result makes publishImage ignore that topic
     * entirely.
     */
    private final Function<String, String> topicNameToTenant;

    private final Time time;

    /**
     * Scheduling and close() both use this name, so the pending publish can be cancelled by name.
     */
    static final String PUBLISH_EVENT_NAME = "PublishEvent";

    /**
     * The event queue used to schedule and process publish events.
     */
    private final EventQueue queue;

    /**
     * The minimum time period to wait in between publish events.
     */
    private final long updatePeriodNs;

    /**
     * The latest metadata image received from metadata updates.
     */
    private volatile MetadataImage latestImage;

    /**
     * Contains the number of times we have published our metrics. Only changed
     * from the metrics thread. It's volatile because another thread could possibly invoke
     * numPublishes().
     */
    private volatile long numPublishes;

    public CellControllerMetricsPublisher(
        CellControllerMetrics metrics,
        Function<String, String> topicNameToTenant,
        Time time,
        int nodeId,
        long updatePeriodNs
    ) {
        LogContext logContext = new LogContext("[CelltControllerMetricsPublisher id=" + nodeId + "] ");
        this.log = logContext.logger(CellControllerMetricsPublisher.class);
        this.metrics = metrics;
        this.topicNameToTenant = topicNameToTenant;
        this.time = time;
        // The CleanupEvent given here runs when the queue is closed, which is how the metrics get
        // closed.
        this.queue = new KafkaEventQueue(time, logContext,
                String.format("cell-controller-metrics-publisher-%d", nodeId),
                new CleanupEvent());
        this.updatePeriodNs = updatePeriodNs;
        // Starting from the empty image means a publish that fires before the first metadata
        // update finds no cells and returns early.
        this.latestImage = MetadataImage.EMPTY;
        this.numPublishes = 0L;
        // the first publish runs one update period from now
        schedulePublishEvent(time.nanoseconds());
    }

    @Override
    public String name() {
        return "CellControllerMetadataMetricsPublisher";
    }

    @Override
    public void onMetadataUpdate(
        MetadataDelta delta,
        MetadataImage newImage,
        LoaderManifest manifest
    ) {
        // Only the reference is stored and all work happens later on the queue thread, so updates
        // arriving between publishes simply overwrite each other.
        latestImage = newImage;
    }

    /**
     * The start time is captured before publishing, so the next run is anchored to when this one
     * began; for example, with a 60 s period, a run starting at t=100 s schedules the next for
     * t=160 s however long it takes.
     */
    class PublishEvent implements EventQueue.Event {
        @Override
        public void run() throws Exception {
            long startTimeNs = time.nanoseconds();
            try {
                // The volatile field is read once, so the whole publish works on a single image.
                publishImage(startTimeNs, latestImage);
            } catch (Exception e) {
                log.error("error publishing cell metrics", e);
            } finally {
                // Rescheduling in finally keeps the periodic chain alive even when publishImage
                // throws.
                schedulePublishEvent(startTimeNs);
            }
        }
    }

    public void publishImage(long startTimeNs, MetadataImage metadataImage) {
        // Returning here skips every setter below, so the previously published values stay in
        // place and numPublishes does not advance.
        if (metadataImage.cells().isEmpty()) {
            log.info("No cells found. Skipping cell metrics refresh.");
            return;
        }

        int readyCellCount = 0;
        int quarantinedCellCount = 0;
        int excludedCellCount = 0;
        int notTenantAssignableCellCount = 0;
        int totalPartitions = 0;

        // Holds every registered broker mapped to whether it is unfenced. Brokers listed by a cell
        // are removed below, so what remains is reported as the stray broker count.
        Map<Integer, Boolean> registeredBrokers = new HashMap<>(metadataImage.cluster().brokers().size());
        Map<Integer, Integer> brokerToCell = new HashMap<>(metadataImage.cluster().brokers().size());
        metadataImage.cluster().brokers().entrySet().forEach(brokerEntry -> {
            registeredBrokers.put(brokerEntry.getKey(), !brokerEntry.getValue().fenced());
        });

        Map<Integer, CellMetrics> newCellMetrics = new HashMap<>(metadataImage.cells().cellIdToCell().size());

        // count the tenants of each cell
        for (Tenant tenant : metadataImage.tenants().tenantIdToTenant().values()) {
            tenant.cellIds().forEach(
                (tenantCellId) -> newCellMetrics.computeIfAbsent(tenantCellId, (ignoredKey) -> new CellMetrics()).tenantCount++
            );
        }

        for (Cell cell : metadataImage.cells().cellIdToCell().values()) {
            // Adds the size of the cell's broker list, including brokers that are not registered.
            newCellMetrics.computeIfAbsent(cell.cellId(), (ignoredKey) -> new CellMetrics()).brokerCount += cell.brokers().size();

            // Cells in any other state add to none of these three totals.
            switch (cell.state()) {
                case READY:
                    readyCellCount++;
                    break;
                case QUARANTINED:
                    quarantinedCellCount++;
                    break;
                case EXCLUDED:
                    excludedCellCount++;
                    break;
            }

            boolean foundUnfencedBrokerForCell = false;
            for (int brokerId : cell.brokers()) {
                // The broker is removed rather than read. A broker listed by a second cell
                // therefore looks unregistered there and triggers the warning.
                Boolean fenceStatusForBroker = registeredBrokers.remove(brokerId);
                if (fenceStatusForBroker == null) {
                    log.warn("Broker {} is part of cell {} but not part of registered brokers {}", brokerId, cell, registeredBrokers);
                } else if (fenceStatusForBroker) {
                    foundUnfencedBrokerForCell = true;
                }
                // Every listed broker is mapped, registered or not; a broker listed by two cells
                // ends up mapped to the last cell visited.
                brokerToCell.put(brokerId, cell.cellId());
            }

            // A cell with no registered unfenced broker, including a cell with an empty broker
            // list, counts as not tenant-assignable.
            if (!foundUnfencedBrokerForCell) {
                notTenantAssignableCellCount++;
            }
        }

        // Only topics that resolve to a tenant present in the image add to totalPartitions.
        for (TopicImage topicImage : metadataImage.topics().topicsById().values()) {
            String tenantName = topicNameToTenant.apply(topicImage.name());
            if (tenantName == null) {
                continue;
            }

            Tenant tenant = metadataImage.tenants().tenantIdToTenant().get(tenantName);
            if (tenant == null) {
                continue;
            }

            // Counts this topic's replicas per cell over all partitions. For example, partitions
            // with replicas {1,2} and {1,3}, where brokers 1 and 2 are in cell 5 and broker 3 is
            // in cell 6, give {5:3, 6:1}.
            Map<Integer, Integer> cellToNumReplicas = new HashMap<>();
            for (PartitionRegistration partition : topicImage.partitions().values()) {
                for (int brokerId : partition.replicas) {
                    Integer cellId = brokerToCell.get(brokerId);
                    if (cellId == null) {
                        log.warn("For tenant {}, Broker {} has its replicas, but does not have a cell id set", tenantName, brokerId);
                    } else {
                        cellToNumReplicas.put(cellId, cellToNumReplicas.getOrDefault(cellId, 0) + 1);
                    }
                }

                totalPartitions++;
            }

            for (Map.Entry<Integer, Integer> entry : cellToNumReplicas.entrySet()) {
                int cellId = entry.getKey();
                int numReplicas = entry.getValue();
                CellMetrics cellMetrics = newCellMetrics.computeIfAbsent(cellId, (ignoredKey) -> new CellMetrics());
                cellMetrics.replicaCount += numReplicas;

                // When a cell holds replicas but is not one of the tenant's cells, the tenant
                // counts as outgoing there. It also counts as incoming on every one of the
                // tenant's own cells.
                if (!tenant.cellIds().contains(cellId)) {
                    log.debug("Tenant {} has replicas on non-host cell {} for topic {}. Adding it to outgoing tenants",
                            tenantName, cellId, topicImage.name());
                    cellMetrics.outgoingTenants.add(tenantName);

                    addIncomingTenantMetricForAllTenantCells(newCellMetrics, tenant.cellIds(), tenantName);
                }
            }

            // skip this if there is only one partition
            for (Integer cellId : tenant.cellIds()) {
                // A tenant cell holding none of this topic's replicas marks the tenant as incoming
                // on it, but only for topics with more than one partition.
                if (!cellToNumReplicas.containsKey(cellId) && topicImage.partitions().size() > 1) {
                    log.debug("Tenant {} has no replicas on cell {}. Adding it to incoming tenants",
                            tenantName, cellId);
                    newCellMetrics.computeIfAbsent(cellId, (ignoredKey) -> new CellMetrics())
                            .incomingTenants.add(tenantName);
                }
            }
        }

        metrics.setReadyCellCount(readyCellCount);
        metrics.setQuarantinedCellCount(quarantinedCellCount);
        metrics.setExcludedCellCount(excludedCellCount);
        metrics.setNotTenantAssignableCellCount(notTenantAssignableCellCount);
        // This is the number of registered brokers that no cell lists.
        metrics.setStrayBrokerCount(registeredBrokers.size());
        metrics.setCellMigrationState(metadataImage.cells().cellMigrationState());

        metrics.setCellMetrics(newCellMetrics);
        metrics.createCellMetricsIfNeeded();

        // Only a publish that reaches this point counts; the early return and any exception leave
        // the count unchanged.
        numPublishes++;

        // Elapsed time is measured from the start time the caller passed in, not from entry to
        // this method.
        long endTimNs = time.nanoseconds();
        log.info("Refreshed cell metrics for {} cells, {} tenants, {} partitions in {} ms",
                metadataImage.cells().cellIdToCell().size(),
                metadataImage.tenants().tenantIdToTenant().size(),
                totalPartitions,
                TimeUnit.NANOSECONDS.toMillis(endTimNs - startTimeNs));
    }

    /**
     * We add an incoming tenant metric for all cells that the tenant uses.
     *
     * @param cellMetrics cell IDs to cell metrics to be published
     * @param cellIds all the cells of a tenant
     * @param tenantName name of the tenant
     */
    void addIncomingTenantMetricForAllTenantCells(
        final Map<Integer, CellMetrics> cellMetrics,
        final List<Integer> cellIds,
        final String tenantName) {
        // Creates missing per-cell entries, so cells that appear only as tenant cells still get
        // metrics.
        for (Integer cellId : cellIds) {
            CellMetrics targetCellMetrics = cellMetrics.computeIfAbsent(cellId, (ignoredKey) -> new CellMetrics());
            targetCellMetrics.incomingTenants.add(tenantName);
        }
    }

    void schedulePublishEvent(long startTimeNs) {
        // This is an absolute deadline on the same nanosecond clock, not a relative delay.
        long delayNs = startTimeNs + updatePeriodNs;
        queue.scheduleDeferred(PUBLISH_EVENT_NAME,
                new EventQueue.EarliestDeadlineFunction(delayNs),
                new PublishEvent());
    }

    /**
     * A failure while closing the metrics is logged and not rethrown, so it does not escape the
     * queue's cleanup.
     */
    class CleanupEvent implements EventQueue.Event {
        @Override
        public void run() throws Exception {
            try {
                metrics.close();
            } catch (Exception e) {
                log.error("error closing metrics", e);
            }
        }
    }

    /**
     * Safe to read from another thread only because the field is volatile; the value may lag an
     * in-progress publish.
     */
    long numPublishes() {
        return numPublishes;
    }

    @Override
    public void close() throws InterruptedException {
        // The pending publish is cancelled first so it does not fire again; closing the queue then
        // runs CleanupEvent.
        queue.cancelDeferred(PUBLISH_EVENT_NAME);
        queue.close();
    }
}
