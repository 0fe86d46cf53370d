/*
 * Parses the argument specs into cells (with their loads and fenced brokers), tenants and topics,
 * and collects every broker they mention. It then runs one of three modes. In assign mode, a
 * CellAssignor gets the loads, is asked twice for usable cells, and each cell spec is validated
 * against the first spec seen for its id. In loads mode, CellLoadMetrics goes through two updates
 * and a close. The default mode builds a metadata image and polls until
 * CellControllerMetricsPublisher has published once. Every mode prints the decisions or gauge
 * values after each step.
 */
package org.apache.kafka.controller.metrics;

import com.yammer.metrics.core.Gauge;
import com.yammer.metrics.core.MetricsRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.CellLoad;
import org.apache.kafka.common.CellMigrationState;
import org.apache.kafka.common.CellState;
import org.apache.kafka.common.Tenant;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.metadata.PartitionRecord;
import org.apache.kafka.common.metadata.RegisterBrokerRecord;
import org.apache.kafka.common.metadata.TopicRecord;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.image.CellsImage;
import org.apache.kafka.image.MetadataDelta;
import org.apache.kafka.image.MetadataImage;
import org.apache.kafka.image.MetadataProvenance;
import org.apache.kafka.image.TenantsImage;
import org.apache.kafka.metadata.placement.CellAssignor;

/**
 * Does a cell controller's part for three jobs, on cells, tenants and topics given as arguments:
 * <ul>
 *   <li>{@code assign fresh|stale}: loads the cell loads into CellAssignor (updated now, or past the
 *   freshness window), picks cells for two new tenants in turn, and checks each cell's spec as a
 *   cell update would (replication factor 2); a cell given again is an update of the first.</li>
 *   <li>{@code loads fresh|stale}: hands the loads to CellLoadMetrics, then again without the last
 *   cell (gone), reads the gauges after each and after close.</li>
 *   <li>{@code publish}: builds the metadata image the loader would hand over (brokers, topics, cells,
 *   tenants), gives it to CellControllerMetricsPublisher and reads the gauges it publishes.</li>
 * </ul>
 * Cell: {@code id:brokers:STATE[:load[:minSize-maxSize]]}, a broker written {@code !5} is fenced; tenant:
 * {@code lkc-a@1,2} (its cells); topic: {@code lkc-a_orders=1,2/2,3} (replicas of each partition).
 */
public class CellControllerExample {

    public static void main(String[] args) throws Exception {
        String mode = args[0];
        boolean publish = mode.equals("publish");
        // Publish mode ignores the freshness word and always uses now. Stale backdates by the
        // freshness window plus one minute, so with a window of W ms the loads look W + 60000 ms
        // old.
        long updateTimeMs = publish || args[1].equals("fresh") ? Time.SYSTEM.milliseconds()
            : Time.SYSTEM.milliseconds() - CellAssignor.CELL_LOAD_FRESH_DURATION_MS - 60_000;
        TreeMap<Integer, Cell> cells = new TreeMap<>();
        Set<CellLoad> loads = new HashSet<>();
        Set<Integer> fenced = new HashSet<>();
        Map<String, Tenant> tenants = new TreeMap<>();
        Map<String, List<List<Integer>>> topics = new TreeMap<>();
        List<Cell[]> updates = new ArrayList<>();
        // Specs start at args[1] in publish mode and at args[2] otherwise. A spec containing @ is
        // a tenant, one containing = is a topic, checked in that order, and anything else is a
        // cell.
        for (String spec : Arrays.copyOfRange(args, publish ? 1 : 2, args.length)) {
            if (spec.contains("@")) {
                String[] parts = spec.split("@");
                // lkc-a@1,2 gives tenant lkc-a with cell ids [1, 2].
                tenants.put(parts[0], new Tenant(parts[0], ints(parts[1])));
            } else if (spec.contains("=")) {
                String[] parts = spec.split("=");
                // lkc-a_orders=1,2/2,3 gives two partitions with replicas [1, 2] and [2, 3];
                // partition ids follow list order.
                topics.put(parts[0], Arrays.stream(parts[1].split("/")).map(CellControllerExample::ints).toList());
            } else {
                String[] parts = spec.split(":");
                // Fenced brokers stay in the cell's broker list with the ! stripped and are also
                // recorded in fenced: 1:4,!5:S gives brokers [4, 5] with 5 fenced.
                List<Integer> brokers = ints(parts[1].replace("!", ""));
                Arrays.stream(parts[1].split(",")).filter(b -> b.startsWith("!"))
                    .forEach(b -> fenced.add(Integer.parseInt(b.substring(1))));
                // Sizes default to 1-4 when there is no fifth field; a size field can only be
                // given after a load field.
                String[] sizes = (parts.length > 4 ? parts[4] : "1-4").split("-");
                int id = Integer.parseInt(parts[0]);
                // The literal null gives a cell with no state; any other word must name a
                // CellState constant, or valueOf throws.
                Cell cell = new Cell(id, brokers, parts[2].equals("null") ? null : CellState.valueOf(parts[2]),
                    Integer.parseInt(sizes[0]), Integer.parseInt(sizes[1]));
                // Each spec records the pair (this spec, first cell with that id), and only the
                // first is kept in cells. On a first appearance both elements are the same object,
                // so a repeated id is checked as an update of the original.
                updates.add(new Cell[] {cell, cells.getOrDefault(id, cell)});
                cells.putIfAbsent(id, cell);
                if (parts.length > 3) {
                    // Only specs with a fourth field give a load, and a repeated id adds its load
                    // as well.
                    loads.add(new CellLoad(id, Double.parseDouble(parts[3])));
                }
            }
        }
        // The broker set joins every cell member, fenced ones included, with every topic replica.
        // It is registered in the image, and without the fenced brokers it becomes the usable set.
        Set<Integer> brokers = new HashSet<>();
        cells.values().forEach(cell -> brokers.addAll(cell.brokers()));
        topics.values().forEach(partitions -> partitions.forEach(brokers::addAll));

        switch (mode) {
            case "assign" -> {
                CellAssignor assignor = new CellAssignor(new Random(), Time.SYSTEM);
                // All loads carry the one timestamp chosen above, so they are either all fresh or
                // all stale.
                assignor.fullUpdateCellLoadCache(loads, updateTimeMs);
                Set<Integer> usable = new HashSet<>(brokers);
                usable.removeAll(fenced);
                // One assignor, with its Random, serves both calls, so the two tenants need not
                // get the same cells.
                for (int tenant = 1; tenant <= 2; tenant++) {
                    System.out.println("new tenant " + tenant + " gets cells "
                        + assignor.computeUsableCells(usable, cells.values(), 1, 2).stream().map(Cell::cellId).toList());
                }
                for (Cell[] update : updates) {
                    int id = update[0].cellId();
                    // Counts tenants that list this cell id: lkc-a@1,2 and lkc-b@2 give 2 for cell
                    // 2.
                    int numTenants = (int) tenants.values().stream().filter(t -> t.cellIds().contains(id)).count();
                    try {
                        // update[0] is the spec and update[1] the existing cell; usable leaves out
                        // fenced brokers, and 2 is the replication factor. A refusal comes as
                        // InvalidRequestException and is printed without ending the loop.
                        CellAssignor.checkCellMetadata(update[0], update[1], usable, (short) 2, numTenants);
                        System.out.println("cell " + id + " " + update[0].brokers() + ": valid");
                    } catch (InvalidRequestException e) {
                        System.out.println("cell " + id + " " + update[0].brokers() + " refused: " + e.getMessage());
                    }
                }
            }
            case "loads" -> {
                MetricsRegistry registry = new MetricsRegistry();
                CellLoadMetrics metrics = new CellLoadMetrics(Optional.of(registry), Time.SYSTEM);
                metrics.updateCellLoads(loads, updateTimeMs);
                print("loads given", registry);
                // The highest cell id; lastKey throws NoSuchElementException when no cell spec was
                // given.
                int last = cells.lastKey();
                Set<CellLoad> remaining = new HashSet<>(loads);
                // Removing by cell id means the second update has no load for that cell; if it
                // never had a load, both updates are the same.
                remaining.removeIf(load -> load.cellId() == last);
                metrics.updateCellLoads(remaining, updateTimeMs);
                print("cell " + last + " gone", registry);
                metrics.close();
                print("closed", registry);
            }
            default -> {
                MetricsRegistry registry = new MetricsRegistry();
                CellControllerMetricsPublisher publisher = new CellControllerMetricsPublisher(
                    new CellControllerMetrics(Optional.of(registry)), topic -> topic.split("_")[0], Time.SYSTEM, 1, 10_000_000L);
                publisher.onMetadataUpdate(null, image(brokers, fenced, topics, cells, tenants), null);
                // Waits until numPublishes is nonzero, checking every 10 ms for at most 10 s; if
                // the deadline passes, printing goes ahead with whatever the registry holds.
                long deadline = System.currentTimeMillis() + 10_000;
                while (publisher.numPublishes() == 0 && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                }
                print("published", registry);
                publisher.close();
                print("closed", registry);
            }
        }
    }

    private static MetadataImage image(Set<Integer> brokers, Set<Integer> fenced, Map<String, List<List<Integer>>> topics,
                                       Map<Integer, Cell> cells, Map<String, Tenant> tenants) {
        // Brokers and topics are replayed as records onto the empty image; cells and tenants are
        // added afterwards by rebuilding the image.
        MetadataDelta delta = new MetadataDelta(MetadataImage.EMPTY);
        // Each broker gets a random incarnation id and is fenced exactly when its id is in fenced.
        brokers.forEach(id -> delta.replay(new RegisterBrokerRecord().setBrokerId(id)
            .setIncarnationId(Uuid.randomUuid()).setFenced(fenced.contains(id))));
        topics.forEach((name, partitions) -> {
            Uuid topicId = Uuid.randomUuid();
            delta.replay(new TopicRecord().setName(name).setTopicId(topicId));
            for (int p = 0; p < partitions.size(); p++) {
                List<Integer> replicas = partitions.get(p);
                // The ISR is the full replica list and the leader is its first broker, so replicas
                // [2, 3] give leader 2.
                delta.replay(new PartitionRecord().setPartitionId(p).setTopicId(topicId).setReplicas(replicas)
                    .setIsr(replicas).setLeader(replicas.get(0)));
            }
        });
        MetadataImage base = delta.apply(MetadataProvenance.EMPTY);
        // Keeps every part of base and puts in the given cells, with migration state IN_PROGRESS,
        // and the tenants.
        return new MetadataImage(base.provenance(), base.features(), base.cluster(), base.topics(), base.configs(),
            base.clientQuotas(), base.producerIds(), base.acls(), base.scram(), base.delegationTokens(),
            new CellsImage(cells, CellMigrationState.IN_PROGRESS), new TenantsImage(tenants));
    }

    /**
     * Splits a comma list into integers; any entry that is not a number, including an empty one,
     * throws NumberFormatException.
     */
    private static List<Integer> ints(String list) {
        List<Integer> ints = new ArrayList<>();
        for (String id : list.split(",")) {
            ints.add(Integer.parseInt(id));
        }
        return ints;
    }

    /**
     * Keys are name{scope}, or just name when the scope is null, sorted by the TreeMap. Every
     * metric is cast to Gauge, so the registry must hold only gauges.
     */
    private static void print(String title, MetricsRegistry registry) {
        Map<String, Object> values = new TreeMap<>();
        registry.allMetrics().forEach((name, metric) -> values.put(
            name.getName() + (name.getScope() == null ? "" : "{" + name.getScope() + "}"), ((Gauge<?>) metric).value()));
        System.out.println(title + ": " + values);
    }
}
