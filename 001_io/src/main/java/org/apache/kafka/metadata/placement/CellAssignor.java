package org.apache.kafka.metadata.placement;

import io.confluent.kafka.multitenant.MultiTenantPrincipal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.CellLoad;
import org.apache.kafka.common.CellState;
import org.apache.kafka.common.PartitionPlacementStrategy;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.utils.Time;

public class CellAssignor {

  public static final Set<CellState> PROHIBITED_TARGET_STATES = Collections.unmodifiableSet(new HashSet<>(
                  Arrays.asList(CellState.QUARANTINED,
                          CellState.EXCLUDED)));
  public static final Set<CellState> PROHIBITED_SOURCE_STATES = Collections.singleton(CellState.QUARANTINED);
  // Amount of time before cell load data is considered stale.
  public static final long CELL_LOAD_FRESH_DURATION_MS = TimeUnit.MILLISECONDS.convert(25, TimeUnit.MINUTES);
  /**
   * Load Double.MAX_VALUE makes an unknown cell rank last and fail any finite load limit.
   */
  private static final CellLoad DEFAULT_CELL_LOAD = new CellLoad(-1, Double.MAX_VALUE);
  private static final double CELL_OVERLOADED_THRESHOLD = 0.9;
  private static final Set<CellState> USABLE_CELL_STATES = Collections.singleton(CellState.READY);
  private final Time time;
  private final Random random;
  // Round robin index used to round-robin on usable cells.
  private final AtomicInteger roundRobinIndex;
  // Map storing CellId -> CellLoad, replaced on each full cache update.
  private volatile Map<Integer, CellLoad> cellIdToCellLoad;
  // Timestamp of the last non-empty CellId -> CellLoad cache update.
  private volatile long lastCellLoadUpdateTimeMs;

  public CellAssignor(Random random, Time time) {
    this.random = random;
    this.time = time;
    // Random starting index, so separate instances do not all begin at the same cell.
    this.roundRobinIndex = new AtomicInteger(random.nextInt(100));
    this.cellIdToCellLoad = new HashMap<>();
    this.lastCellLoadUpdateTimeMs = 0;
  }

  /**
   * Attempt to choose tenantStripeFactor unique cells to assign to the requester.
   * Prioritize cells based on their cell load in ascending order, skipping overloaded cells.
   * Fall back to round-robin if the cell load cache is stale or no cell qualifies.
   * Usable cells are the subset of the provided cells that are available for routing and assignment
   * (are in READY state and are open for assignment).
   *
   * @param usableBrokers     Set of usable broker IDs
   * @param allCells          Collection of all existing cells in cluster
   * @param minimumBrokerCount       Minimum tenant cell assignment size
   * @param tenantStripeFactor       Number of cells to assigned to requester.
   * @return                  List of usable cells assigned to client
   */
  public List<Cell> computeUsableCells(Set<Integer> usableBrokers,
                                        Collection<Cell> allCells,
                                        int minimumBrokerCount,
                                        int tenantStripeFactor) {
    // Use the cell load cache if it is fresh, otherwise fall back to round robin
    if (isCellLoadDataFresh()) {
      // Only READY cells open for assignment with load at most 0.9 qualify. Ordering is by load
      // ascending, ties broken by cellId, so equal-load cells are picked deterministically. A cell
      // without a cache entry uses DEFAULT_CELL_LOAD, whose load of Double.MAX_VALUE places it
      // above the 0.9 threshold, so it is filtered out here.
      List<Cell> cellsOrderedByCellLoad = usableCells(usableBrokers, allCells, minimumBrokerCount, CELL_OVERLOADED_THRESHOLD)
              .sorted(Comparator.comparingDouble((Cell c) -> cellIdToCellLoad.getOrDefault(c.cellId(), DEFAULT_CELL_LOAD).load())
                      .thenComparingInt(Cell::cellId)).toList();
      if (!cellsOrderedByCellLoad.isEmpty()) {
        // If fewer qualifying cells than tenantStripeFactor exist, all of them are returned rather
        // than padding with overloaded cells; the round-robin fallback is reached only when none
        // qualify.
        return cellsOrderedByCellLoad.size() >= tenantStripeFactor ?
                cellsOrderedByCellLoad.subList(0, tenantStripeFactor) :
                cellsOrderedByCellLoad;
      }
    }

    // Passing Double.MAX_VALUE as the limit disables the load filter, so cells without cache
    // entries and overloaded cells become eligible again.
    return roundRobinNextCells(sortedUsableCells(usableBrokers, allCells, minimumBrokerCount, Double.MAX_VALUE), tenantStripeFactor);
  }

  /**
   * Replace the cached cell load data, which is used to avoid assigning to overloaded cells.
   *
   * @param cellIdToCellLoad Set of CellLoad representing load statistics of each cell in the cluster.
   * @param updateTimeMs         Time of this update; recorded as the last update time if the set is not empty.
   */
  public void fullUpdateCellLoadCache(Set<CellLoad> cellIdToCellLoad, long updateTimeMs) {
    // The whole map is replaced, never merged, so cells absent from the new set lose their load
    // entry. Duplicate cellIds make Collectors.toMap throw IllegalStateException.
    this.cellIdToCellLoad = cellIdToCellLoad.stream().collect(Collectors.toMap(CellLoad::cellId, Function.identity()));
    // An empty update clears the map without refreshing the timestamp, so the data ages into
    // staleness and round robin takes over.
    if (!cellIdToCellLoad.isEmpty()) {
      this.lastCellLoadUpdateTimeMs = updateTimeMs;
    }
  }

  /**
   * Check the provided cell metadata is valid in current context.
   */
  public static void checkCellMetadata(Cell newCell,
                                       Cell oldCell,
                                       Set<Integer> usableBrokers,
                                       short replicationFactor,
                                       int numTenants) {
    // Check valid values.
    if (newCell.minSize() <= 0) {
      throw new InvalidRequestException(
          String.format("Cells must have positive minSize. " +
                  "Attempted to set cell %s with %s",
              newCell.cellId(),
              newCell.minSize()));
    }

    if (newCell.maxSize() <= 0) {
      throw new InvalidRequestException(
          String.format("Cells must have positive maxSize. " +
                  "Attempted to set cell %s with %s",
              newCell.cellId(),
              newCell.maxSize()));
    }

    // Together with the two positivity checks, this enforces 0 < minSize <= maxSize.
    if (newCell.minSize() > newCell.maxSize()) {
      throw new InvalidRequestException(
          String.format("Cells must have higher maxSize than minSize. " +
                  "Attempted to set cell %s with minSize %s, maxSize %s",
              newCell.cellId(),
              newCell.minSize(),
              newCell.maxSize()));
    }

    if (newCell.brokers().size() > newCell.maxSize()) {
      throw new InvalidRequestException(
        String.format("Cells' number of brokers cannot exceed maxSize. " +
                "Attempted to set cell %s with maxSize %s, %s number of brokers",
                newCell.cellId(),
                newCell.maxSize(),
                newCell.brokers().size()));
    }

    if (newCell.cellId() < 0) {
      throw new InvalidRequestException("Cell id must be non-negative");
    }
    if (!CellState.VALID_CELL_STATES.contains(newCell.state())) {
      throw new InvalidRequestException("Cells must have valid state");
    }

    // Ensure there is enough replication factor.
    boolean newlyAssignable = isCellOpenForAssignment(newCell, usableBrokers, replicationFactor);

    // These rules apply only when the cell holds tenants and would not be open for assignment with
    // replicationFactor usable brokers. Such a cell may not lose brokers or raise minSize. oldCell
    // is dereferenced only on this path.
    if (numTenants > 0 && !newlyAssignable) {
      if (newCell.brokers().size() < oldCell.brokers().size()) {
        throw new InvalidRequestException(String.format("Cells cannot be " +
                "drained below %s minSize number of brokers if it contains tenants. " +
                "Attempted to set %s number of new brokers while having %s number " +
                "of tenants",
            newCell.minSize(),
            newCell.brokers().size(),
            numTenants));
      }

      if (newCell.minSize() > oldCell.minSize()) {
        throw new InvalidRequestException("Cells cannot increase minSiz"
            + " if it contains tenants and has fewer number of brokers than minSize");
      }
    }
  }

  public static void checkBrokerAssignment(Set<Integer> brokerIds, int cellSize, boolean force) {
    if (!force) {
      // Check that we are assigning / unassigning exactly cellSize brokers from the same cell.
      Set<Integer> uniqueSourceCellIds = brokerIds.stream().map(brokerId -> brokerId / cellSize).collect(Collectors.toSet());
      // Without force, exactly cellSize brokers must be given, all in one block. A cellSize of 0
      // here throws ArithmeticException from the division.
      if (brokerIds.size() != cellSize || uniqueSourceCellIds.size() > 1) {
        throw new InvalidRequestException(String.format("Cell assignment and " +
                "unassignment must be done in increments of cellSize %s, " +
                "and the source brokerIds must be from one cell",
                cellSize));
      }
    }
  }

  public static void confirmInitialCellStateValid(short defaultCellMinSize,
                                                  short defaultCellMaxSize,
                                                  short defaultCellSize) {
    // Validate cell config at start up time. If cell configuration is invalid, exit.
    if (defaultCellMinSize <= 0) {
      throw new RuntimeException(String.format("defaultCellMinSize must be positive, received %s", defaultCellMinSize));
    }
    if (defaultCellSize < defaultCellMinSize) {
      throw new RuntimeException(String.format("defaultCellSize %s must be at least defaultCellMinSize %s ", defaultCellSize, defaultCellMinSize));
    }
    if (defaultCellMaxSize < defaultCellMinSize) {
      throw new RuntimeException(String.format("defaultCellMaxSize %s must be at least defaultCellMinSize %s", defaultCellMaxSize, defaultCellMinSize));
    }
  }

  public static boolean isCellOpenForAssignment(Cell cell, Set<Integer> usableBrokers, int minBrokers) {
    // Both conditions are required: enough usable brokers in the cell, and a configured broker
    // count of at least minSize.
    return intersect(usableBrokers, cell.brokers()).size() >= minBrokers
        && cell.brokers().size() >= cell.minSize();
  }

  public static boolean isDefaultCellOpenForAssignment(Set<Integer> unassignedBrokers, int minBrokers) {
    return unassignedBrokers.size() >= minBrokers;
  }

  public static PartitionPlacementStrategy calculatePartitionPlacementStrategy(Optional<KafkaPrincipal> principalOpt,
                                                                               PartitionPlacementStrategy defaultPartitionPlacementStrategy) {
    KafkaPrincipal principal = principalOpt.orElse(null);
    boolean isMultitenant = principal instanceof MultiTenantPrincipal;
    boolean isHealthcheckTenant = false;
    if (isMultitenant) {
      MultiTenantPrincipal multiTenantPrincipal = (MultiTenantPrincipal) principal;
      isHealthcheckTenant = multiTenantPrincipal.tenantMetadata().isHealthcheckTenant;
    }
    // Non-multitenant principals and health check tenants do not use tenant cell placement.
    if ((!isMultitenant || isHealthcheckTenant) && defaultPartitionPlacementStrategy == PartitionPlacementStrategy.TENANT_IN_CELL) {
      return PartitionPlacementStrategy.PARTITION_IN_CELL;
    } else {
      return defaultPartitionPlacementStrategy;
    }
  }

  public static boolean isTenantCellPlacementEnabled(Optional<KafkaPrincipal> kafkaPrincipalOpt,
                                                     PartitionPlacementStrategy defaultPartitionPlacementStrategy) {
    PartitionPlacementStrategy strategy = calculatePartitionPlacementStrategy(kafkaPrincipalOpt, defaultPartitionPlacementStrategy);
    return strategy == PartitionPlacementStrategy.TENANT_IN_CELL;
  }

  private boolean isCellLoadDataFresh() {
    // With the initial timestamp 0, data counts as stale until a non-empty update arrives, unless
    // the clock itself reads within 25 minutes of 0.
    return time.milliseconds() - lastCellLoadUpdateTimeMs <= CELL_LOAD_FRESH_DURATION_MS;
  }

  // Round-robin on usable cells (sorted by cellId).
  private List<Cell> roundRobinNextCells(List<Cell> usableCells, int stripeFactor) {
    List<Cell> selectedCells = new ArrayList<>();
    // If no usable cells, return empty list.
    if (usableCells.isEmpty()) {
      return selectedCells;
    }
    // Select up to stripeFactor cells, reserving a block of round robin indexes in one step.
    int count = Math.min(stripeFactor, usableCells.size());
    int start = roundRobinIndex.getAndAdd(count);
    for (int i = 0; i < count; i++) {
      // floorMod keeps the index in range even after the shared counter overflows to negative
      // values. The block is reserved atomically, so concurrent callers get separate indexes. Within
      // one call, successive indexes are distinct modulo size because at most size cells are
      // taken.
      selectedCells.add(usableCells.get(Math.floorMod((long) start + i, usableCells.size())));
    }
    return selectedCells;
  }

  private List<Cell> sortedUsableCells(Set<Integer> usableBrokers,
                                       Collection<Cell> cells,
                                       int minimumBrokerCount,
                                       double maxCellLoad) {
    // Sorting by cellId keeps the round-robin positions stable between calls while the set of
    // usable cells is unchanged.
    return usableCells(usableBrokers, cells, minimumBrokerCount, maxCellLoad).sorted(Comparator.comparingInt(Cell::cellId)).collect(Collectors.toList());
  }

  private Stream<Cell> usableCells(Set<Integer> usableBrokers,
                                   Collection<Cell> cells,
                                   int minimumBrokerCount,
                                   double maxCellLoad) {
    return cells.stream()
            .filter(cell -> USABLE_CELL_STATES.contains(cell.state()))   // Ensure cell is in a usable state,
            .filter(cell -> isCellOpenForAssignment(cell, usableBrokers, minimumBrokerCount))  // is open for assignment,
            .filter(cell -> cellIdToCellLoad.getOrDefault(cell.cellId(), DEFAULT_CELL_LOAD).load() <= maxCellLoad);  // and is not overloaded.
  }

  private static Set<Integer> intersect(Collection<Integer> a, Collection<Integer> b) {
    // Copies a so the caller's set is not modified by retainAll.
    Set<Integer> result = new HashSet<>(a);
    result.retainAll(b);
    return result;
  }

}
