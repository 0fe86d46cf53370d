// Stands in for the broker fork's AlterMirrorsResult: one future per mirror topic. A truncate-and-restore has no
// values() (null) but truncateAndRestoreValues(), whose results tell what was truncated.
package org.apache.kafka.clients.admin;

import java.util.List;
import java.util.Map;
import org.apache.kafka.common.KafkaFuture;

public class AlterMirrorsResult {
    private final Map<String, KafkaFuture<Void>> values;
    private final Map<String, KafkaFuture<TruncationResult>> truncateAndRestoreValues;

    public AlterMirrorsResult(Map<String, KafkaFuture<Void>> values, Map<String, KafkaFuture<TruncationResult>> truncateAndRestoreValues) {
        this.values = values;
        this.truncateAndRestoreValues = truncateAndRestoreValues;
    }

    public Map<String, KafkaFuture<Void>> values() {
        return values;
    }

    public Map<String, KafkaFuture<TruncationResult>> truncateAndRestoreValues() {
        return truncateAndRestoreValues;
    }

    /** What a truncate-and-restore removed from one mirror topic: in all and, when asked for, per partition. */
    public static class TruncationResult {
        private final long messagesTruncated;
        private final List<PartitionTruncation> partitionLevelTruncationData;

        public TruncationResult(long messagesTruncated, List<PartitionTruncation> partitionLevelTruncationData) {
            this.messagesTruncated = messagesTruncated;
            this.partitionLevelTruncationData = partitionLevelTruncationData;
        }

        public long messagesTruncated() {
            return messagesTruncated;
        }

        public List<PartitionTruncation> partitionLevelTruncationData() {
            return partitionLevelTruncationData;
        }
    }

    /** One partition's truncation: the offset it was truncated to and the messages removed. */
    public static class PartitionTruncation {
        private final int partition;
        private final long offsetTruncatedTo;
        private final long messagesTruncated;

        public PartitionTruncation(int partition, long offsetTruncatedTo, long messagesTruncated) {
            this.partition = partition;
            this.offsetTruncatedTo = offsetTruncatedTo;
            this.messagesTruncated = messagesTruncated;
        }

        public int partition() {
            return partition;
        }

        public long offsetTruncatedTo() {
            return offsetTruncatedTo;
        }

        public long messagesTruncated() {
            return messagesTruncated;
        }
    }
}
