package org.apache.kafka.common;

import java.util.List;

/**
 * A tenant and the cells that host it.
 */
public record Tenant(String tenantId, List<Integer> cellIds) {
}
