// Stands in for the broker fork's DescribeMirrorsResponse. See DescribeClusterLinksRequest.
package org.apache.kafka.common.requests;

import java.util.Map;

import org.apache.kafka.common.message.DescribeMirrorsResponseData;
import org.apache.kafka.common.protocol.Errors;

/**
 * errorCounts reads only the top-level error code, and the throttle time stays zero until
 * maybeSetThrottleTimeMs sets it.
 */
public class DescribeMirrorsResponse extends AbstractResponse {
    private final DescribeMirrorsResponseData data;
    private int throttleTimeMs;

    public DescribeMirrorsResponse(DescribeMirrorsResponseData data) {
        super(DescribeClusterLinksRequest.STAND_IN_API_KEY);
        this.data = data;
    }

    @Override
    public DescribeMirrorsResponseData data() {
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
