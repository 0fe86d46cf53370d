// Stands in for the broker's view of one logical cluster (tenant), the maker's addition to Apache
// Kafka's server packages.
package org.apache.kafka.server.multitenant;

public interface LogicalClusterMetadata {
    String logicalClusterId();
}
