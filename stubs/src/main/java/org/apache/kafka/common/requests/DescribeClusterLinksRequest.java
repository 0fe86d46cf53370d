// Stands in for the broker fork's DescribeClusterLinksRequest. Apache's ApiKeys has no constant for the fork's
// cluster-link APIs, so these stand-in requests and responses carry the borrowed STAND_IN_API_KEY (METADATA, whose
// versions 0-13 cover theirs); they are handed on as objects (see StandInMessageData), never sent as that API.
package org.apache.kafka.common.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.apache.kafka.common.message.DescribeClusterLinksRequestData;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.protocol.ApiKeys;
import org.apache.kafka.common.protocol.Errors;

public class DescribeClusterLinksRequest extends AbstractRequest {

    static final ApiKeys STAND_IN_API_KEY = ApiKeys.METADATA;

    public static final short LATEST_VERSION = 6;

    public static class Builder extends AbstractRequest.Builder<DescribeClusterLinksRequest> {
        private final DescribeClusterLinksRequestData data;

        /** An empty linkNames asks for every link. */
        public Builder(Optional<Collection<String>> linkNames, boolean includeTopics, boolean includeTasks, Integer timeoutMs,
                       short oldestVersion, short latestVersion) {
            super(STAND_IN_API_KEY, oldestVersion, latestVersion);
            this.data = new DescribeClusterLinksRequestData(linkNames.map(ArrayList::new).orElse(null), includeTopics,
                includeTasks, timeoutMs);
        }

        @Override
        public DescribeClusterLinksRequest build(short version) {
            return new DescribeClusterLinksRequest(data, version);
        }
    }

    private final DescribeClusterLinksRequestData data;

    private DescribeClusterLinksRequest(DescribeClusterLinksRequestData data, short version) {
        super(STAND_IN_API_KEY, version);
        this.data = data;
    }

    @Override
    public DescribeClusterLinksRequestData data() {
        return data;
    }

    @Override
    public AbstractResponse getErrorResponse(int throttleTimeMs, Throwable e) {
        DescribeClusterLinksResponseData response = new DescribeClusterLinksResponseData();
        response.setErrorCode(Errors.forException(e).code());
        return new DescribeClusterLinksResponse(response);
    }
}
