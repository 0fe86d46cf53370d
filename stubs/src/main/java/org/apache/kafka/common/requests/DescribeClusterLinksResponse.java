// Stands in for the broker fork's DescribeClusterLinksResponse, with its conversions of the task and category-count
// entries to the admin client's types. See DescribeClusterLinksRequest.
package org.apache.kafka.common.requests;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.ClusterLinkTaskDescription;
import org.apache.kafka.clients.admin.ClusterLinkTaskError;
import org.apache.kafka.common.message.DescribeClusterLinksResponseData;
import org.apache.kafka.common.protocol.Errors;

/**
 * Throttle time is kept in this object, starting at 0, rather than in data, whose throttleTimeMs
 * field no setter reaches. Apache Kafka's responses instead read and write it through their
 * generated data.
 */
public class DescribeClusterLinksResponse extends AbstractResponse {
    private final DescribeClusterLinksResponseData data;
    private int throttleTimeMs;

    public DescribeClusterLinksResponse(DescribeClusterLinksResponseData data) {
        super(DescribeClusterLinksRequest.STAND_IN_API_KEY);
        this.data = data;
    }

    @Override
    public DescribeClusterLinksResponseData data() {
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

    public static List<ClusterLinkTaskDescription> toAdminClientLinkTaskDescriptions(List<DescribeClusterLinksResponseData.TaskData> tasks) {
        return tasks.stream()
            .map(task -> new ClusterLinkTaskDescription(task.name(), ClusterLinkTaskDescription.State.fromShort(task.state()),
                task.errors().stream()
                    .map(e -> new ClusterLinkTaskError(ClusterLinkTaskError.ClusterLinkTaskErrorCode.fromShort(e.errorCode()), e.errorMessage()))
                    .collect(Collectors.toList())))
            .collect(Collectors.toList());
    }

    public static Map<String, Integer> toCategoryCounts(List<DescribeClusterLinksResponseData.PartitionMirrorStateCategoryCount> counts) {
        Map<String, Integer> result = new LinkedHashMap<>();
        counts.forEach(c -> result.put(c.partitionMirrorStateCategory(), c.count()));
        return result;
    }
}
