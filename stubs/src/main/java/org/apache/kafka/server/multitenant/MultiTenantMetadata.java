// Stands in for the broker's multi-tenant metadata view (the maker's addition to Apache Kafka's
// server packages): the broker hands it to the tier object store for per-tenant encryption.
package org.apache.kafka.server.multitenant;

public interface MultiTenantMetadata {
    /** Whether the metadata has been loaded. */
    boolean isUp();

    /** The metadata of a logical cluster, or null when none is known. */
    LogicalClusterMetadata metadata(String logicalClusterId);
}
