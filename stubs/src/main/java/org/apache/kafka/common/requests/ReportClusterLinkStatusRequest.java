// Stands in for the broker fork's ReportClusterLinkStatusRequest: a broker reports the mirror states of its
// partitions to each link's coordinator. See DescribeClusterLinksRequest.
package org.apache.kafka.common.requests;

import java.util.List;
import java.util.Map;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.message.ReportClusterLinkStatusRequestData;
import org.apache.kafka.common.message.ReportClusterLinkStatusResponseData;
import org.apache.kafka.common.protocol.Errors;

/**
 * Builder stores the broker id, timeout and per-link mirror states in one data object that every
 * build shares, and the error response carries only the exception's error code.
 */
public class ReportClusterLinkStatusRequest extends AbstractRequest {

    /** The mirror state of each partition this broker leads for one link. */
    public static class ClusterLinkMirrorState {
        private final String linkName;
        private final Map<TopicPartition, String> mirrorStates;

        public ClusterLinkMirrorState(String linkName, Map<TopicPartition, String> mirrorStates) {
            this.linkName = linkName;
            this.mirrorStates = mirrorStates;
        }

        public String linkName() {
            return linkName;
        }

        public Map<TopicPartition, String> mirrorStates() {
            return mirrorStates;
        }
    }

    public static class Builder extends AbstractRequest.Builder<ReportClusterLinkStatusRequest> {
        private final ReportClusterLinkStatusRequestData data;

        public Builder(int brokerId, Integer timeoutMs, List<ClusterLinkMirrorState> states) {
            super(DescribeClusterLinksRequest.STAND_IN_API_KEY);
            this.data = new ReportClusterLinkStatusRequestData(brokerId, timeoutMs, states);
        }

        @Override
        public ReportClusterLinkStatusRequest build(short version) {
            return new ReportClusterLinkStatusRequest(data, version);
        }
    }

    private final ReportClusterLinkStatusRequestData data;

    private ReportClusterLinkStatusRequest(ReportClusterLinkStatusRequestData data, short version) {
        super(DescribeClusterLinksRequest.STAND_IN_API_KEY, version);
        this.data = data;
    }

    @Override
    public ReportClusterLinkStatusRequestData data() {
        return data;
    }

    @Override
    public AbstractResponse getErrorResponse(int throttleTimeMs, Throwable e) {
        return new ReportClusterLinkStatusResponse(new ReportClusterLinkStatusResponseData().setErrorCode(Errors.forException(e).code()));
    }
}
