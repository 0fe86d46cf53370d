package org.apache.kafka.image;

import java.util.Map;

import org.apache.kafka.common.Cell;
import org.apache.kafka.common.CellMigrationState;

/**
 * The cells of the cluster, by id, and the state of the cluster's move onto cells.
 */
public record CellsImage(Map<Integer, Cell> cellIdToCell, CellMigrationState cellMigrationState) {
  public static final CellsImage EMPTY = new CellsImage(Map.of(), CellMigrationState.NOT_STARTED);

  public boolean isEmpty() {
    return cellIdToCell.isEmpty();
  }
}
