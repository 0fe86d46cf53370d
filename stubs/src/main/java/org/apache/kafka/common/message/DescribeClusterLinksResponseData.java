// Stands in for the broker fork's DescribeClusterLinksResponseData, with the field names its JSON converter reads
// and writes and the defaults it gives to fields a version does not carry. See StandInMessageData.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.kafka.common.Uuid;

/**
 * Only the top-level error code has a setter in this stub. throttleTimeMs and errorMessage have
 * neither getter nor setter. Every EntryData, TaskData, TaskErrorData and
 * PartitionMirrorStateCategoryCount field has a getter only and keeps the default shown unless
 * code in this package sets it. Generated Kafka messages, by contrast, have a fluent setter for
 * every field.
 */
public class DescribeClusterLinksResponseData extends StandInMessageData {
    int throttleTimeMs;
    short errorCode;
    String errorMessage;
    List<EntryData> entries = new ArrayList<>(0);

    public short errorCode() {
        return errorCode;
    }

    public DescribeClusterLinksResponseData setErrorCode(short errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public List<EntryData> entries() {
        return entries;
    }

    public static class EntryData {
        String linkName = "";
        Uuid linkId = Uuid.ZERO_UUID;
        String remoteClusterId;
        String localClusterId = "";
        List<String> topics = new ArrayList<>(0);
        short linkMode;
        short connectionMode;
        short linkState;
        int linkCoordinatorId = -1;
        String linkCoordinatorHost = "";
        int linkCoordinatorPort = -1;
        short linkErrorCode;
        String linkErrorMessage;
        short remoteLinkState = -1;
        short remoteLinkErrorCode;
        String remoteLinkErrorMessage;
        long remoteLinkStateTimeMs = -1L;
        int partitionId = -1;
        List<TaskData> tasks = new ArrayList<>(0);
        List<PartitionMirrorStateCategoryCount> partitionMirrorStateCategoryCounts = new ArrayList<>(0);

        public String linkName() {
            return linkName;
        }

        public Uuid linkId() {
            return linkId;
        }

        public String remoteClusterId() {
            return remoteClusterId;
        }

        public String localClusterId() {
            return localClusterId;
        }

        public List<String> topics() {
            return topics;
        }

        public short linkMode() {
            return linkMode;
        }

        public short connectionMode() {
            return connectionMode;
        }

        public short linkState() {
            return linkState;
        }

        public int linkCoordinatorId() {
            return linkCoordinatorId;
        }

        public String linkCoordinatorHost() {
            return linkCoordinatorHost;
        }

        public int linkCoordinatorPort() {
            return linkCoordinatorPort;
        }

        public short linkErrorCode() {
            return linkErrorCode;
        }

        public String linkErrorMessage() {
            return linkErrorMessage;
        }

        public short remoteLinkState() {
            return remoteLinkState;
        }

        public short remoteLinkErrorCode() {
            return remoteLinkErrorCode;
        }

        public String remoteLinkErrorMessage() {
            return remoteLinkErrorMessage;
        }

        public long remoteLinkStateTimeMs() {
            return remoteLinkStateTimeMs;
        }

        public List<TaskData> tasks() {
            return tasks;
        }

        public List<PartitionMirrorStateCategoryCount> partitionMirrorStateCategoryCounts() {
            return partitionMirrorStateCategoryCounts;
        }
    }

    public static class TaskData {
        String name = "";
        short state;
        List<TaskErrorData> errors = new ArrayList<>(0);

        public String name() {
            return name;
        }

        public short state() {
            return state;
        }

        public List<TaskErrorData> errors() {
            return errors;
        }
    }

    public static class TaskErrorData {
        short errorCode;
        String errorMessage;

        public short errorCode() {
            return errorCode;
        }

        public String errorMessage() {
            return errorMessage;
        }
    }

    public static class PartitionMirrorStateCategoryCount {
        String partitionMirrorStateCategory = "";
        int count;

        public String partitionMirrorStateCategory() {
            return partitionMirrorStateCategory;
        }

        public int count() {
            return count;
        }
    }
}
