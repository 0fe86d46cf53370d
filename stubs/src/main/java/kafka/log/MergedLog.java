// Stands in for the members of the broker's tiered log (kafka.log.MergedLog) that the tier tools
// call: how a partition's log directory is named and which of its files is the tier state.
package kafka.log;

import java.io.File;

import org.apache.kafka.common.TopicPartition;

public final class MergedLog {
    public static final String TIER_STATE_FILE_SUFFIX = ".tierstate";

    private MergedLog() {
    }

    /** The partition a log directory named "<topic>-<partition>" holds. */
    public static TopicPartition parseTopicPartitionName(File dir) {
        String name = dir.getName();
        int dash = name.lastIndexOf('-');
        if (dash <= 0 || dash == name.length() - 1) {
            throw new IllegalArgumentException("Not a partition log directory: " + dir.getAbsolutePath());
        }
        try {
            return new TopicPartition(name.substring(0, dash), Integer.parseInt(name.substring(dash + 1)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a partition log directory: " + dir.getAbsolutePath(), e);
        }
    }

    public static boolean isTierStateFile(File file) {
        return file.getName().endsWith(TIER_STATE_FILE_SUFFIX);
    }
}
