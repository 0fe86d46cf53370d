// Stands in for the broker fork's ReportClusterLinkStatusResponse and its PublishResult. See
// DescribeClusterLinksRequest.
package org.apache.kafka.common.requests;

import java.util.Map;

import org.apache.kafka.common.message.ReportClusterLinkStatusResponseData;
import org.apache.kafka.common.protocol.Errors;

/**
 * errorCounts reads only the top-level error code, and the throttle time stays zero until
 * maybeSetThrottleTimeMs sets it.
 */
public class ReportClusterLinkStatusResponse extends AbstractResponse {

    public enum PublishResult {
        PUBLISHED, FAILED
    }

    private final ReportClusterLinkStatusResponseData data;
    private int throttleTimeMs;

    public ReportClusterLinkStatusResponse(ReportClusterLinkStatusResponseData data) {
        super(DescribeClusterLinksRequest.STAND_IN_API_KEY);
        this.data = data;
    }

    @Override
    public ReportClusterLinkStatusResponseData data() {
        return data;
    }

    @Override
    public Map<Errors, Integer> errorCounts() {
        return errorCounts(Errors.forCode(data.errorCode()));
    }

    @Override
    public int throttleTimeMs() {
        return throttleTimeMs;
    }

    @Override
    public void maybeSetThrottleTimeMs(int throttleTimeMs) {
        this.throttleTimeMs = throttleTimeMs;
    }
}
