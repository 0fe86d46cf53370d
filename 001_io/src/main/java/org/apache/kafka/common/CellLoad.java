package org.apache.kafka.common;

/**
 * The load reported for one cell, as a fraction of its capacity (above 0.9 counts as overloaded).
 */
public record CellLoad(int cellId, double load) {
}
