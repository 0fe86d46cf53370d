// Stands in for the broker fork's ReportClusterLinkStatusRequestData: the publishing broker and the mirror states
// it reports, per link. See StandInMessageData.
package org.apache.kafka.common.message;

import java.util.List;

import org.apache.kafka.common.requests.ReportClusterLinkStatusRequest;

public class ReportClusterLinkStatusRequestData extends StandInMessageData {
    int brokerId;
    Integer timeoutMs;
    List<ReportClusterLinkStatusRequest.ClusterLinkMirrorState> linkMirrorStates;

    public ReportClusterLinkStatusRequestData(int brokerId, Integer timeoutMs,
                                              List<ReportClusterLinkStatusRequest.ClusterLinkMirrorState> linkMirrorStates) {
        this.brokerId = brokerId;
        this.timeoutMs = timeoutMs;
        this.linkMirrorStates = linkMirrorStates;
    }

    public List<ReportClusterLinkStatusRequest.ClusterLinkMirrorState> linkMirrorStates() {
        return linkMirrorStates;
    }
}
