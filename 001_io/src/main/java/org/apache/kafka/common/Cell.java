package org.apache.kafka.common;

import java.util.List;

/**
 * A cell: a group of brokers that tenants are placed on together, with the bounds on its size and
 * its state.
 */
public record Cell(int cellId, List<Integer> brokers, CellState state, int minSize, int maxSize) {
}
