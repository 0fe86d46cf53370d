package org.apache.kafka.common;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum CellState {
  // Open for routing and for new tenants.
  READY,
  // Holds its tenants but takes no new ones and is no move source.
  QUARANTINED,
  // Left out of placement altogether.
  EXCLUDED;

  public static final Set<CellState> VALID_CELL_STATES =
      Collections.unmodifiableSet(EnumSet.of(READY, QUARANTINED, EXCLUDED));
}
