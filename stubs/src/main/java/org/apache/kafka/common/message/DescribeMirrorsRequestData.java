// Stands in for the broker fork's DescribeMirrorsRequestData: the mirror topics to describe and the filters. See
// StandInMessageData.
package org.apache.kafka.common.message;

import java.util.Collection;
import java.util.List;

/**
 * Filled only by its constructor; generated Kafka messages instead have a no-argument constructor
 * and per-field setters.
 */
public class DescribeMirrorsRequestData extends StandInMessageData {
    List<String> topics;
    Collection<String> linkNames;
    Collection<String> states;
    Integer timeoutMs;
    boolean includeStateTransitionErrors;
    boolean describeRemoteMirrors;

    public DescribeMirrorsRequestData(List<String> topics, Collection<String> linkNames, Collection<String> states,
                                      Integer timeoutMs, boolean includeStateTransitionErrors, boolean describeRemoteMirrors) {
        this.topics = topics;
        this.linkNames = linkNames;
        this.states = states;
        this.timeoutMs = timeoutMs;
        this.includeStateTransitionErrors = includeStateTransitionErrors;
        this.describeRemoteMirrors = describeRemoteMirrors;
    }

    public List<String> topics() {
        return topics;
    }
}
