/*
 * Checks CellAssignor's choice of usable cells, its validation of cell specs and broker
 * assignments, and its placement strategy per principal. With fresh loads it returns cells in
 * ascending load order and skips cells that are not usable. With stale loads it goes round robin
 * over usable cells from a start drawn from its Random. Quarantined cells, cells with fewer
 * brokers than their minSize, and cells with too few live brokers are never returned in these
 * cases.
 */
package org.apache.kafka.metadata.placement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.kafka.multitenant.MultiTenantPrincipal;
import io.confluent.kafka.multitenant.MultiTenantPrincipal.TenantMetadata;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.CellLoad;
import org.apache.kafka.common.CellState;
import org.apache.kafka.common.PartitionPlacementStrategy;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.Time;
import org.junit.jupiter.api.Test;

public class CellAssignorTest {
    private static final Set<Integer> BROKERS = Set.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
    /**
     * Arguments after the state are minSize and then maxSize, as the validation messages below
     * confirm.
     */
    private static final Cell C1 = new Cell(1, List.of(0, 1), CellState.READY, 2, 4);
    private static final Cell C2 = new Cell(2, List.of(2, 3), CellState.READY, 2, 4);
    private static final Cell C3 = new Cell(3, List.of(4, 5), CellState.READY, 2, 4);
    private static final Cell QUARANTINED = new Cell(4, List.of(6, 7), CellState.QUARANTINED, 2, 4);
    private static final Cell UNDER_MIN_SIZE = new Cell(5, List.of(8), CellState.READY, 2, 4);
    /**
     * Listed out of id order, so the returned order comes from the assignor rather than from this
     * list.
     */
    private static final List<Cell> CELLS = List.of(C3, QUARANTINED, C2, UNDER_MIN_SIZE, C1);
    /**
     * Cell 2 at 0.95 is over the threshold. Cells 4 and 5 are lightly loaded but still unusable,
     * one quarantined and one below its minSize.
     */
    private static final Set<CellLoad> LOADS = Set.of(new CellLoad(1, 0.2), new CellLoad(2, 0.95),
        new CellLoad(3, 0.5), new CellLoad(4, 0.1), new CellLoad(5, 0.1));

    @Test
    public void freshLoadsPickLeastLoadedCellsUnderThreshold() {
        CellAssignor assignor = new CellAssignor(new Random(7), Time.SYSTEM);
        assignor.fullUpdateCellLoadCache(LOADS, Time.SYSTEM.milliseconds());

        // Asking for three cells returns only the two usable ones under the threshold, C1 at 0.2
        // and then C3 at 0.5.
        assertEquals(List.of(C1, C3), assignor.computeUsableCells(BROKERS, CELLS, 1, 3));
        assertEquals(List.of(C1), assignor.computeUsableCells(BROKERS, CELLS, 1, 1));
        // Cell 1 is left with one usable broker, fewer than asked for.
        assertEquals(List.of(C3), assignor.computeUsableCells(Set.of(0, 2, 3, 4, 5), CELLS, 2, 3));
    }

    @Test
    public void staleLoadsGoRoundRobinOverUsableCells() {
        CellAssignor assignor = new CellAssignor(new Random(7), Time.SYSTEM);
        // Dated a second past the fresh window, so the loads are treated as stale and ignored.
        assignor.fullUpdateCellLoadCache(LOADS, Time.SYSTEM.milliseconds() - CellAssignor.CELL_LOAD_FRESH_DURATION_MS - 1000);
        // A Random with the same seed predicts the assignor's first nextInt(100), which is the
        // round-robin starting index.
        int start = new Random(7).nextInt(100);
        List<Cell> sorted = List.of(C1, C2, C3);

        List<Cell> first = assignor.computeUsableCells(BROKERS, CELLS, 1, 2);
        List<Cell> second = assignor.computeUsableCells(BROKERS, CELLS, 1, 2);

        // Stale loads put C2 back in the rotation. The second call continues where the first
        // stopped: start + 2, then start + 3, which is start modulo 3.
        assertEquals(List.of(sorted.get(start % 3), sorted.get((start + 1) % 3)), first);
        assertEquals(List.of(sorted.get((start + 2) % 3), sorted.get(start % 3)), second);
    }

    @Test
    public void invalidCellSpecsAreRejected() {
        assertMessage("Cells must have positive minSize. Attempted to set cell 1 with 0",
            new Cell(1, List.of(0), CellState.READY, 0, 4), C1, 0);
        assertMessage("Cells must have higher maxSize than minSize. Attempted to set cell 1 with minSize 3, maxSize 2",
            new Cell(1, List.of(0), CellState.READY, 3, 2), C1, 0);
        assertMessage("Cells' number of brokers cannot exceed maxSize. Attempted to set cell 1 with maxSize 1, 2 number of brokers",
            new Cell(1, List.of(0, 1), CellState.READY, 1, 1), C1, 0);
        assertMessage("Cells must have valid state", new Cell(1, List.of(0), null, 1, 1), C1, 0);
        // A cell holding tenants may not be drained below what assignment needs.
        assertMessage("Cells cannot be drained below 2 minSize number of brokers if it contains tenants. "
                + "Attempted to set 1 number of new brokers while having 3 number of tenants",
            new Cell(1, List.of(0), CellState.READY, 2, 4), C1, 3);
        // The same one-broker cell passes with no tenants, here checked with version 1.
        CellAssignor.checkCellMetadata(new Cell(1, List.of(0), CellState.READY, 2, 4), C1, BROKERS, (short) 1, 0);

        // With the same size and flag, a set containing broker 1 is rejected while {2, 3} is
        // accepted.
        assertThrows(InvalidRequestException.class, () -> CellAssignor.checkBrokerAssignment(Set.of(1, 2), 2, false));
        CellAssignor.checkBrokerAssignment(Set.of(2, 3), 2, false);
    }

    /**
     * Runs the check at version 2 against all ten brokers and compares the exact message.
     */
    private static void assertMessage(String message, Cell newCell, Cell oldCell, int numTenants) {
        assertEquals(message, assertThrows(InvalidRequestException.class,
            () -> CellAssignor.checkCellMetadata(newCell, oldCell, BROKERS, (short) 2, numTenants)).getMessage());
    }

    @Test
    public void onlyRegularTenantsGetTenantCellPlacement() {
        // Only the principal built with TenantMetadata(false) keeps TENANT_IN_CELL. The one built
        // with true and a plain KafkaPrincipal both fall back to PARTITION_IN_CELL.
        KafkaPrincipal tenant = new MultiTenantPrincipal("u1", new TenantMetadata(false));
        KafkaPrincipal healthcheck = new MultiTenantPrincipal("hc", new TenantMetadata(true));
        PartitionPlacementStrategy tenantInCell = PartitionPlacementStrategy.TENANT_IN_CELL;

        assertEquals(tenantInCell, CellAssignor.calculatePartitionPlacementStrategy(Optional.of(tenant), tenantInCell));
        assertEquals(PartitionPlacementStrategy.PARTITION_IN_CELL,
            CellAssignor.calculatePartitionPlacementStrategy(Optional.of(healthcheck), tenantInCell));
        assertEquals(PartitionPlacementStrategy.PARTITION_IN_CELL,
            CellAssignor.calculatePartitionPlacementStrategy(Optional.of(new KafkaPrincipal("User", "u2")), tenantInCell));
    }
}
