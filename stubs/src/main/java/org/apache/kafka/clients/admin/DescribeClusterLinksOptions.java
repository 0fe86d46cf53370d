// Stands in for the broker fork's DescribeClusterLinksOptions of the extended admin client (ConfluentAdmin).
package org.apache.kafka.clients.admin;

import java.util.Collection;

public class DescribeClusterLinksOptions extends AbstractOptions<DescribeClusterLinksOptions> {
    private boolean includeTopics;
    private boolean includeTasks;
    private Collection<String> linkNames; // null: every link

    public DescribeClusterLinksOptions includeTopics(boolean includeTopics) {
        this.includeTopics = includeTopics;
        return this;
    }

    public boolean includeTopics() {
        return includeTopics;
    }

    public DescribeClusterLinksOptions includeTasks(boolean includeTasks) {
        this.includeTasks = includeTasks;
        return this;
    }

    public boolean includeTasks() {
        return includeTasks;
    }

    public DescribeClusterLinksOptions linkNames(Collection<String> linkNames) {
        this.linkNames = linkNames;
        return this;
    }

    public Collection<String> linkNames() {
        return linkNames;
    }
}
