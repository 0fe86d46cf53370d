// Stands in for the broker fork's ReportClusterLinkStatusResponseData: a top-level error and the publish result
// (a ReportClusterLinkStatusResponse.PublishResult name) of each link. See StandInMessageData.
package org.apache.kafka.common.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike generated Kafka messages, this stub has no equals, hashCode or toString, so entries
 * compare by identity.
 */
public class ReportClusterLinkStatusResponseData extends StandInMessageData {
    short errorCode;
    List<EntryData> entries = new ArrayList<>(0);

    public short errorCode() {
        return errorCode;
    }

    public ReportClusterLinkStatusResponseData setErrorCode(short errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public List<EntryData> entries() {
        return entries;
    }

    public ReportClusterLinkStatusResponseData setEntries(List<EntryData> entries) {
        this.entries = entries;
        return this;
    }

    public static class EntryData {
        String linkName = "";
        String publishResult = "";

        public String linkName() {
            return linkName;
        }

        public EntryData setLinkName(String linkName) {
            this.linkName = linkName;
            return this;
        }

        public String publishResult() {
            return publishResult;
        }

        public EntryData setPublishResult(String publishResult) {
            this.publishResult = publishResult;
            return this;
        }
    }
}
