// Stands in for the broker fork's DescribeMirrorsRequest. See DescribeClusterLinksRequest.
package org.apache.kafka.common.requests;

import java.util.Collection;
import java.util.List;

import org.apache.kafka.common.message.DescribeMirrorsRequestData;
import org.apache.kafka.common.message.DescribeMirrorsResponseData;
import org.apache.kafka.common.protocol.Errors;

/**
 * Builder packs its arguments into one DescribeMirrorsRequestData that every request it builds
 * shares, and the error response carries only the exception's error code.
 */
public class DescribeMirrorsRequest extends AbstractRequest {

    public static final short LATEST_VERSION = 6;

    public static class Builder extends AbstractRequest.Builder<DescribeMirrorsRequest> {
        private final DescribeMirrorsRequestData data;

        public Builder(List<String> topics, Collection<String> linkNames, Collection<String> states, Integer timeoutMs,
                       boolean includeStateTransitionErrors, boolean describeRemoteMirrors,
                       short oldestVersion, short latestVersion) {
            super(DescribeClusterLinksRequest.STAND_IN_API_KEY, oldestVersion, latestVersion);
            this.data = new DescribeMirrorsRequestData(topics, linkNames, states, timeoutMs, includeStateTransitionErrors,
                describeRemoteMirrors);
        }

        @Override
        public DescribeMirrorsRequest build(short version) {
            return new DescribeMirrorsRequest(data, version);
        }
    }

    private final DescribeMirrorsRequestData data;

    private DescribeMirrorsRequest(DescribeMirrorsRequestData data, short version) {
        super(DescribeClusterLinksRequest.STAND_IN_API_KEY, version);
        this.data = data;
    }

    @Override
    public DescribeMirrorsRequestData data() {
        return data;
    }

    @Override
    public AbstractResponse getErrorResponse(int throttleTimeMs, Throwable e) {
        return new DescribeMirrorsResponse(new DescribeMirrorsResponseData().setErrorCode(Errors.forException(e).code()));
    }
}
