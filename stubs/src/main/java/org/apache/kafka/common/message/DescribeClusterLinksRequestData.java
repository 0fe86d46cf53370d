// Stands in for the broker fork's DescribeClusterLinksRequestData: which links to describe (null: all) and what to
// include. See StandInMessageData.
package org.apache.kafka.common.message;

import java.util.List;

public class DescribeClusterLinksRequestData extends StandInMessageData {
    List<String> linkNames;
    boolean includeTopics;
    boolean includeTasks;
    Integer timeoutMs;

    public DescribeClusterLinksRequestData(List<String> linkNames, boolean includeTopics, boolean includeTasks, Integer timeoutMs) {
        this.linkNames = linkNames;
        this.includeTopics = includeTopics;
        this.includeTasks = includeTasks;
        this.timeoutMs = timeoutMs;
    }

    public List<String> linkNames() {
        return linkNames;
    }
}
