package io.confluent.kafka.multitenant;

import org.apache.kafka.server.multitenant.LogicalClusterMetadata;

/**
 * A Kafka logical cluster's metadata; its BYOK settings are null when the tenant brings no key.
 */
public class KafkaLogicalClusterMetadata implements LogicalClusterMetadata {
    private final String logicalClusterId;
    private final ByokMetadata byokMetadata;

    public KafkaLogicalClusterMetadata(String logicalClusterId, ByokMetadata byokMetadata) {
        this.logicalClusterId = logicalClusterId;
        this.byokMetadata = byokMetadata;
    }

    @Override
    public String logicalClusterId() {
        return logicalClusterId;
    }

    public ByokMetadata byokMetadata() {
        return byokMetadata;
    }
}
