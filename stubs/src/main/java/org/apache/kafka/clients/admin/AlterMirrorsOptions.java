// Stands in for the broker fork's AlterMirrorsOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

public class AlterMirrorsOptions extends AbstractOptions<AlterMirrorsOptions> {
    private boolean validateOnly;
    private String linkName;
    private boolean includePartitionLevelTruncationData;

    public AlterMirrorsOptions validateOnly(boolean validateOnly) {
        this.validateOnly = validateOnly;
        return this;
    }

    public boolean validateOnly() {
        return validateOnly;
    }

    public AlterMirrorsOptions linkName(String linkName) {
        this.linkName = linkName;
        return this;
    }

    public String linkName() {
        return linkName;
    }

    public AlterMirrorsOptions includePartitionLevelTruncationData(boolean includePartitionLevelTruncationData) {
        this.includePartitionLevelTruncationData = includePartitionLevelTruncationData;
        return this;
    }

    public boolean includePartitionLevelTruncationData() {
        return includePartitionLevelTruncationData;
    }
}
