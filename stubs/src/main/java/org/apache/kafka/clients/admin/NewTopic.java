// Stands in for Apache Kafka 4.0.2's NewTopic (same members, written from its API) with the broker fork's mirror:
// a new topic may be created as a mirror of a source topic over a cluster link. The stubs jar comes before
// kafka-clients on the classpath.
package org.apache.kafka.clients.admin;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.kafka.common.message.CreateTopicsRequestData.CreatableReplicaAssignment;
import org.apache.kafka.common.message.CreateTopicsRequestData.CreatableTopic;
import org.apache.kafka.common.message.CreateTopicsRequestData.CreatableTopicConfig;

/**
 * Holds a topic to create: convertToCreatableTopic turns the name, the partition count and
 * replication factor (-1 when unset), any explicit replica assignments and the configs into one
 * CreateTopics request entry. The mirror set through mirror(...) is only held here; it goes into
 * neither that entry nor toString, equals or hashCode.
 */
public class NewTopic {

    private final String name;
    private final Optional<Integer> numPartitions;
    private final Optional<Short> replicationFactor;
    private final Map<Integer, List<Integer>> replicasAssignments;
    private Map<String, String> configs = null;
    private Optional<NewMirrorTopic> mirror = Optional.empty();

    public NewTopic(String name, int numPartitions, short replicationFactor) {
        this(name, Optional.of(numPartitions), Optional.of(replicationFactor));
    }

    public NewTopic(String name, Optional<Integer> numPartitions, Optional<Short> replicationFactor) {
        this.name = name;
        this.numPartitions = numPartitions;
        this.replicationFactor = replicationFactor;
        this.replicasAssignments = null;
    }

    public NewTopic(String name, Map<Integer, List<Integer>> replicasAssignments) {
        this.name = name;
        this.numPartitions = Optional.empty();
        this.replicationFactor = Optional.empty();
        this.replicasAssignments = Collections.unmodifiableMap(replicasAssignments);
    }

    public String name() {
        return name;
    }

    public int numPartitions() {
        return numPartitions.orElse(-1);
    }

    public short replicationFactor() {
        return replicationFactor.orElse((short) -1);
    }

    public Map<Integer, List<Integer>> replicasAssignments() {
        return replicasAssignments;
    }

    public NewTopic configs(Map<String, String> configs) {
        this.configs = configs;
        return this;
    }

    public Map<String, String> configs() {
        return configs;
    }

    /** Makes the topic a mirror of a source topic over a cluster link (empty: a plain topic). */
    public NewTopic mirror(Optional<NewMirrorTopic> mirror) {
        this.mirror = mirror;
        return this;
    }

    public Optional<NewMirrorTopic> mirror() {
        return mirror;
    }

    CreatableTopic convertToCreatableTopic() {
        CreatableTopic creatableTopic = new CreatableTopic()
            .setName(name)
            .setNumPartitions(numPartitions.orElse(-1))
            .setReplicationFactor(replicationFactor.orElse((short) -1));
        if (replicasAssignments != null) {
            for (Map.Entry<Integer, List<Integer>> entry : replicasAssignments.entrySet()) {
                creatableTopic.assignments().add(
                    new CreatableReplicaAssignment().setPartitionIndex(entry.getKey()).setBrokerIds(entry.getValue()));
            }
        }
        if (configs != null) {
            for (Map.Entry<String, String> entry : configs.entrySet()) {
                creatableTopic.configs().add(new CreatableTopicConfig().setName(entry.getKey()).setValue(entry.getValue()));
            }
        }
        return creatableTopic;
    }

    @Override
    public String toString() {
        return "(name=" + name + ", numPartitions=" + numPartitions.map(String::valueOf).orElse("default")
            + ", replicationFactor=" + replicationFactor.map(String::valueOf).orElse("default")
            + ", replicasAssignments=" + replicasAssignments + ", configs=" + configs + ")";
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final NewTopic that = (NewTopic) o;
        return Objects.equals(name, that.name) && Objects.equals(numPartitions, that.numPartitions)
            && Objects.equals(replicationFactor, that.replicationFactor)
            && Objects.equals(replicasAssignments, that.replicasAssignments) && Objects.equals(configs, that.configs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, numPartitions, replicationFactor, replicasAssignments, configs);
    }
}
