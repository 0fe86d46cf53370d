package org.apache.kafka.connect.storage;

import org.apache.kafka.connect.runtime.distributed.DistributedConfig;
import org.apache.kafka.connect.storage.amp.AmazonManagedPrometheusMetricsStore;

/**
 * Creates the metrics store of a distributed worker from its config.
 */
public class MetricsStoreFactory {

    public static MetricsStore createMetricsStore(DistributedConfig config) {
        return new AmazonManagedPrometheusMetricsStore(config);
    }
}
