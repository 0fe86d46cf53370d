// Stands in for the broker fork's extended admin client (ConfluentAdmin) connected to a cluster: Apache's
// MockAdminClient keeps the topics, offsets and configs; this class adds cluster links, mirror topics (ACTIVE,
// PAUSED or STOPPED), link configs, broker removals and the last produced time of each partition, all in memory.
// Every link's source cluster is the one Admin given at construction (another MockAdminClient, say): a mirror takes
// its partitions from the source topic there, and its lag is the source's end offset less the mirror's. Remote
// mirrors of the source cluster are not kept, so listRemoteMirrors lists local mirrors only.
package org.apache.kafka.clients.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.ListOffsetsResult.ListOffsetsResultInfo;
import org.apache.kafka.common.ClusterLinkError;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.MirrorTopicError;
import org.apache.kafka.common.Node;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.BrokerIdNotRegisteredException;
import org.apache.kafka.common.errors.BrokerNotAvailableException;
import org.apache.kafka.common.errors.ClusterLinkNotFoundException;
import org.apache.kafka.common.errors.InvalidClusterLinkException;
import org.apache.kafka.common.errors.InvalidRequestException;
import org.apache.kafka.common.errors.UnknownTopicOrPartitionException;
import org.apache.kafka.common.internals.KafkaFutureImpl;
import org.apache.kafka.common.replica.ReplicaStatus;

public class InMemoryConfluentAdmin extends MockAdminClient implements ConfluentAdmin {

    private static final class Link {
        final Uuid id;
        final String remoteClusterId;
        final ClusterLinkDescription.LinkMode mode;
        final Map<String, String> configs;

        Link(Uuid id, String remoteClusterId, ClusterLinkDescription.LinkMode mode, Map<String, String> configs) {
            this.id = id;
            this.remoteClusterId = remoteClusterId;
            this.mode = mode;
            this.configs = configs;
        }
    }

    private static final class Mirror {
        final String linkName;
        final String sourceTopic;
        MirrorTopicDescription.State state = MirrorTopicDescription.State.ACTIVE;
        long stateTimeMs = System.currentTimeMillis();
        List<Long> stoppedLogEndOffsets = Collections.emptyList();

        Mirror(String linkName, String sourceTopic) {
            this.linkName = linkName;
            this.sourceTopic = sourceTopic;
        }
    }

    private final String clusterId;
    private final Admin source;
    private final Map<String, Link> links = new TreeMap<>();
    private final Map<String, Mirror> mirrors = new TreeMap<>();
    private final Map<TopicPartition, Long> maxTimestamps = new HashMap<>();
    private final Set<Integer> removedBrokers = new HashSet<>();
    private final Set<Integer> unregisteredBrokers = new HashSet<>();

    public InMemoryConfluentAdmin(String clusterId, List<Node> brokers, Admin source) {
        super(brokers, brokers.get(0));
        this.clusterId = clusterId;
        this.source = source;
    }

    private static <T> KafkaFuture<T> failed(Throwable error) {
        KafkaFutureImpl<T> future = new KafkaFutureImpl<>();
        future.completeExceptionally(error);
        return future;
    }

    private static long endOffset(Admin admin, TopicPartition partition) {
        try {
            return admin.listOffsets(Map.of(partition, OffsetSpec.latest())).partitionResult(partition).get().offset();
        } catch (Exception e) {
            return 0L;
        }
    }

    private int partitions(Admin admin, String topic) throws Exception {
        return admin.describeTopics(List.of(topic)).allTopicNames().get().get(topic).partitions().size();
    }

    /** Appends one record with the given timestamp to a partition, as a producer would. */
    public synchronized void recordProduced(TopicPartition partition, long timestampMs) {
        updateEndOffsets(Map.of(partition, endOffset(this, partition) + 1));
        maxTimestamps.merge(partition, timestampMs, Math::max);
    }

    @Override
    public synchronized DescribeClusterResult describeCluster(DescribeClusterOptions options) {
        DescribeClusterResult result = super.describeCluster(options);
        return new DescribeClusterResult(result.nodes(), result.controller(), KafkaFuture.completedFuture(clusterId),
            result.authorizedOperations());
    }

    @Override
    public synchronized CreateTopicsResult createTopics(Collection<NewTopic> newTopics, CreateTopicsOptions options) {
        Map<String, KafkaFuture<CreateTopicsResult.TopicMetadataAndConfig>> futures = new HashMap<>();
        for (NewTopic topic : newTopics) {
            NewTopic created = topic;
            NewMirrorTopic mirror = topic.mirror().orElse(null);
            if (mirror != null) {
                if (!links.containsKey(mirror.linkName())) {
                    futures.put(topic.name(), failed(new ClusterLinkNotFoundException("Cluster link '" + mirror.linkName() + "' does not exist.")));
                    continue;
                }
                try {
                    created = new NewTopic(topic.name(), Optional.of(partitions(source, mirror.mirrorTopic())),
                        topic.replicationFactor() < 0 ? Optional.empty() : Optional.of(topic.replicationFactor())).configs(topic.configs());
                } catch (Exception e) {
                    futures.put(topic.name(), failed(new UnknownTopicOrPartitionException(
                        "Source topic '" + mirror.mirrorTopic() + "' does not exist.")));
                    continue;
                }
            }
            KafkaFuture<CreateTopicsResult.TopicMetadataAndConfig> future =
                super.createTopics(List.of(created), options).values().get(topic.name())
                    .thenApply(unused -> (CreateTopicsResult.TopicMetadataAndConfig) null);
            futures.put(topic.name(), future);
            if (!future.isCompletedExceptionally()) {
                try {
                    for (int p = 0; p < partitions(this, topic.name()); p++) {
                        updateEndOffsets(Map.of(new TopicPartition(topic.name(), p), 0L));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                if (mirror != null) {
                    mirrors.put(topic.name(), new Mirror(mirror.linkName(), mirror.mirrorTopic()));
                }
            }
        }
        return new CreateTopicsResult(futures);
    }

    @Override
    public synchronized ListOffsetsResult listOffsets(Map<TopicPartition, OffsetSpec> topicPartitionOffsets, ListOffsetsOptions options) {
        Map<TopicPartition, OffsetSpec> others = new HashMap<>();
        Map<TopicPartition, KafkaFuture<ListOffsetsResultInfo>> futures = new HashMap<>();
        topicPartitionOffsets.forEach((partition, spec) -> {
            // For a max-timestamp request this stub always answers with the partition's last
            // offset (end offset less one) and the largest timestamp recordProduced has seen for
            // it. When no timestamp was recorded it answers -1 for both. A broker instead returns
            // the offset of the record that holds the largest timestamp, and that record need not
            // be the last one.
            if (spec instanceof OffsetSpec.MaxTimestampSpec) {
                long end = endOffset(this, partition);
                futures.put(partition, KafkaFuture.completedFuture(new ListOffsetsResultInfo(
                    maxTimestamps.containsKey(partition) ? end - 1 : -1L, maxTimestamps.getOrDefault(partition, -1L), Optional.empty())));
            } else {
                others.put(partition, spec);
            }
        });
        if (!others.isEmpty()) {
            others.keySet().forEach(p -> futures.put(p, super.listOffsets(others, options).partitionResult(p)));
        }
        return new ListOffsetsResult(futures);
    }

    @Override
    public synchronized CreateClusterLinksResult createClusterLinks(Collection<NewClusterLink> clusterLinks, CreateClusterLinksOptions options) {
        for (NewClusterLink link : clusterLinks) {
            if (link.linkName() == null || link.linkName().isEmpty()) {
                return new CreateClusterLinksResult(failed(new InvalidClusterLinkException("A cluster link name is required.")));
            }
            if (links.containsKey(link.linkName())) {
                return new CreateClusterLinksResult(failed(new InvalidClusterLinkException("Cluster link '" + link.linkName() + "' already exists.")));
            }
        }
        for (NewClusterLink link : clusterLinks) {
            String remoteClusterId = link.clusterId();
            if (remoteClusterId == null) {
                try {
                    remoteClusterId = source.describeCluster().clusterId().get();
                } catch (Exception e) {
                    return new CreateClusterLinksResult(failed(new InvalidClusterLinkException("The source cluster cannot be reached.")));
                }
            }
            ClusterLinkDescription.LinkMode mode;
            try {
                mode = ClusterLinkDescription.LinkMode.valueOf(link.configs().getOrDefault("link.mode", "DESTINATION"));
            } catch (IllegalArgumentException e) {
                return new CreateClusterLinksResult(failed(new InvalidClusterLinkException("Unknown link.mode " + link.configs().get("link.mode"))));
            }
            if (!options.validateOnly()) {
                links.put(link.linkName(), new Link(link.linkId() != null ? link.linkId() : Uuid.randomUuid(), remoteClusterId, mode,
                    new TreeMap<>(link.configs())));
            }
        }
        return new CreateClusterLinksResult(KafkaFuture.completedFuture(null));
    }

    @Override
    public synchronized DeleteClusterLinksResult deleteClusterLinks(Collection<String> linkNames, DeleteClusterLinksOptions options) {
        for (String name : linkNames) {
            if (!links.containsKey(name)) {
                return new DeleteClusterLinksResult(failed(new ClusterLinkNotFoundException("Cluster link '" + name + "' does not exist.")));
            }
            if (!options.force() && mirrors.values().stream().anyMatch(m -> m.linkName.equals(name) && m.state != MirrorTopicDescription.State.STOPPED)) {
                return new DeleteClusterLinksResult(failed(new InvalidRequestException(
                    "Cluster link '" + name + "' has active mirror topics; stop them first or delete with force.")));
            }
        }
        if (!options.validateOnly()) {
            for (String name : linkNames) {
                links.remove(name);
                mirrors.forEach((topic, mirror) -> {
                    if (mirror.linkName.equals(name) && mirror.state != MirrorTopicDescription.State.STOPPED) {
                        stop(topic, mirror);
                    }
                });
            }
        }
        return new DeleteClusterLinksResult(KafkaFuture.completedFuture(null));
    }

    @Override
    public synchronized DescribeClusterLinksResult describeClusterLinks(DescribeClusterLinksOptions options) {
        List<ClusterLinkDescription> result = new ArrayList<>();
        links.forEach((name, link) -> {
            if (options.linkNames() != null && !options.linkNames().contains(name)) {
                return;
            }
            Map<String, Integer> categoryCounts = new TreeMap<>();
            List<String> topics = new ArrayList<>();
            mirrors.forEach((topic, mirror) -> {
                if (mirror.linkName.equals(name)) {
                    topics.add(topic);
                    categoryCounts.merge(mirror.state.name(), 1, Integer::sum);
                }
            });
            // Every link is reported as ACTIVE on both ends, with NO_ERROR, as outbound,
            // coordinated by the first broker and with no task descriptions, even when
            // includeTasks is set. A real cluster reports each link's actual state and errors.
            result.add(new ClusterLinkDescription.Builder().setLinkName(name).setLinkId(link.id)
                .setRemoteClusterId(link.remoteClusterId).setLocalClusterId(clusterId)
                .setTopics(options.includeTopics() ? topics : null).setLinkState(ClusterLinkDescription.LinkState.ACTIVE)
                .setLinkMode(link.mode).setConnectionMode(ClusterLinkDescription.ConnectionMode.OUTBOUND)
                .setClusterLinkError(ClusterLinkError.NO_ERROR).setLinkCoordinator(brokers().get(0))
                .setRemoteLinkState(ClusterLinkDescription.LinkState.ACTIVE).setRemoteLinkError(ClusterLinkError.NO_ERROR)
                .setTaskDescriptions(Collections.emptyList()).setPartitionStateCategoryCounts(categoryCounts).build());
        });
        return new DescribeClusterLinksResult(KafkaFuture.completedFuture(result));
    }

    @Override
    public synchronized ListMirrorsResult listMirrors(ListMirrorsOptions options) {
        Collection<String> names = mirrors.entrySet().stream()
            .filter(e -> options.linkName().map(e.getValue().linkName::equals).orElse(true))
            .filter(e -> options.includeStopped() || e.getValue().state != MirrorTopicDescription.State.STOPPED)
            .map(Map.Entry::getKey).collect(Collectors.toList());
        return new ListMirrorsResult(KafkaFuture.completedFuture(names));
    }

    @Override
    public synchronized DescribeMirrorsResult describeMirrors(Collection<String> topics, DescribeMirrorsOptions options) {
        Map<String, KafkaFuture<MirrorTopicDescription>> result = new LinkedHashMap<>();
        for (String topic : topics) {
            Mirror mirror = mirrors.get(topic);
            if (mirror == null) {
                result.put(topic, failed(new UnknownTopicOrPartitionException("Mirror topic '" + topic + "' does not exist.")));
                continue;
            }
            try {
                Link link = links.get(mirror.linkName);
                // Each mirror is described with MirrorTopicError.NO_ERROR and empty lists, and
                // none of the options is read, so remote mirrors and state transition errors never
                // appear here. A mirror on a real cluster can report an error.
                result.put(topic, KafkaFuture.completedFuture(new MirrorTopicDescription(mirror.linkName,
                    link == null ? Uuid.ZERO_UUID : link.id, mirror.sourceTopic, partitions(this, topic), mirror.state, mirror.stateTimeMs,
                    mirror.stoppedLogEndOffsets, Collections.emptyList(), Uuid.ZERO_UUID, MirrorTopicError.NO_ERROR,
                    Collections.emptyList(), 0L, Uuid.ZERO_UUID)));
            } catch (Exception e) {
                result.put(topic, failed(e));
            }
        }
        return new DescribeMirrorsResult(result);
    }

    private void stop(String topic, Mirror mirror) {
        List<Long> offsets = new ArrayList<>();
        try {
            for (int p = 0; p < partitions(this, topic); p++) {
                offsets.add(endOffset(this, new TopicPartition(topic, p)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mirror.state = MirrorTopicDescription.State.STOPPED;
        mirror.stoppedLogEndOffsets = offsets;
        mirror.stateTimeMs = System.currentTimeMillis();
    }

    /** Truncates each partition of a stopped mirror back to its source's end offset and restarts mirroring. */
    private AlterMirrorsResult.TruncationResult truncateAndRestore(String topic, Mirror mirror, AlterMirrorsOptions options) throws Exception {
        long total = 0L;
        List<AlterMirrorsResult.PartitionTruncation> perPartition = new ArrayList<>();
        for (int p = 0; p < partitions(this, topic); p++) {
            TopicPartition partition = new TopicPartition(topic, p);
            long local = endOffset(this, partition);
            long sourceEnd = endOffset(source, new TopicPartition(mirror.sourceTopic, p));
            long truncated = Math.max(0L, local - sourceEnd);
            total += truncated;
            perPartition.add(new AlterMirrorsResult.PartitionTruncation(p, Math.min(local, sourceEnd), truncated));
            if (!options.validateOnly()) {
                updateEndOffsets(Map.of(partition, Math.min(local, sourceEnd)));
            }
        }
        if (!options.validateOnly()) {
            mirror.state = MirrorTopicDescription.State.ACTIVE;
            mirror.stoppedLogEndOffsets = Collections.emptyList();
            mirror.stateTimeMs = System.currentTimeMillis();
        }
        return new AlterMirrorsResult.TruncationResult(total, options.includePartitionLevelTruncationData() ? perPartition : null);
    }

    @Override
    public synchronized AlterMirrorsResult alterMirrors(Map<String, AlterMirrorOp> ops, AlterMirrorsOptions options) {
        Map<String, KafkaFuture<Void>> values = new LinkedHashMap<>();
        Map<String, KafkaFuture<AlterMirrorsResult.TruncationResult>> truncations = new LinkedHashMap<>();
        ops.forEach((topic, op) -> {
            Mirror mirror = mirrors.get(topic);
            MirrorTopicDescription.State state = mirror == null ? null : mirror.state;
            Throwable error = null;
            if (mirror == null) {
                error = new UnknownTopicOrPartitionException("Mirror topic '" + topic + "' does not exist.");
            } else if (options.linkName() != null && !options.linkName().equals(mirror.linkName)) {
                error = new InvalidRequestException("Mirror topic '" + topic + "' is not on cluster link '" + options.linkName() + "'.");
            } else if (op == AlterMirrorOp.TRUNCATE_AND_RESTORE ? state != MirrorTopicDescription.State.STOPPED
                : op == AlterMirrorOp.RESUME ? state != MirrorTopicDescription.State.PAUSED
                : op == AlterMirrorOp.PAUSE ? state != MirrorTopicDescription.State.ACTIVE
                : state == MirrorTopicDescription.State.STOPPED) {
                error = new InvalidRequestException("Cannot " + op + " mirror topic '" + topic + "' in state " + state + ".");
            }
            if (op == AlterMirrorOp.TRUNCATE_AND_RESTORE) {
                try {
                    truncations.put(topic, error != null ? failed(error) : KafkaFuture.completedFuture(truncateAndRestore(topic, mirror, options)));
                } catch (Exception e) {
                    truncations.put(topic, failed(e));
                }
                return;
            }
            if (error == null && !options.validateOnly()) {
                if (op == AlterMirrorOp.PAUSE || op == AlterMirrorOp.RESUME) {
                    mirror.state = op == AlterMirrorOp.PAUSE ? MirrorTopicDescription.State.PAUSED : MirrorTopicDescription.State.ACTIVE;
                    mirror.stateTimeMs = System.currentTimeMillis();
                } else {
                    // Promote and fail over stop the mirror; a reverse stops it here and makes it the source.
                    stop(topic, mirror);
                }
            }
            values.put(topic, error != null ? failed(error) : KafkaFuture.completedFuture(null));
        });
        return ops.containsValue(AlterMirrorOp.TRUNCATE_AND_RESTORE) ? new AlterMirrorsResult(null, truncations)
            : new AlterMirrorsResult(values, null);
    }

    @Override
    public synchronized ReplicaStatusResult replicaStatus(Set<TopicPartition> partitions, ReplicaStatusOptions options) {
        Map<TopicPartition, KafkaFuture<List<ReplicaStatus>>> result = new HashMap<>();
        for (TopicPartition partition : partitions) {
            try {
                TopicPartitionInfo info = describeTopics(List.of(partition.topic())).allTopicNames().get().get(partition.topic())
                    .partitions().get(partition.partition());
                Mirror mirror = mirrors.get(partition.topic());
                Optional<ReplicaStatus.MirrorInfo> mirrorInfo = mirror == null ? Optional.empty()
                    : Optional.of(new ReplicaStatus.MirrorInfo(endOffset(source, new TopicPartition(mirror.sourceTopic, partition.partition()))));
                long logEndOffset = endOffset(this, partition);
                // Every replica, leader or follower, gets the partition's end offset as its own,
                // so no replica ever lags here. On a real cluster each replica reports its own log
                // end offset.
                result.put(partition, KafkaFuture.completedFuture(info.replicas().stream()
                    .map(node -> new ReplicaStatus(node.id(), info.leader() != null && info.leader().id() == node.id(), logEndOffset, mirrorInfo))
                    .collect(Collectors.toList())));
            } catch (Exception e) {
                result.put(partition, failed(new UnknownTopicOrPartitionException("Partition " + partition + " does not exist.")));
            }
        }
        return new ReplicaStatusResult(result);
    }

    @Override
    public synchronized KafkaFuture<Config> describeClusterLinkConfigs(String linkName) {
        Link link = links.get(linkName);
        if (link == null) {
            return failed(new ClusterLinkNotFoundException("Cluster link '" + linkName + "' does not exist."));
        }
        return KafkaFuture.completedFuture(new Config(link.configs.entrySet().stream()
            .map(e -> new ConfigEntry(e.getKey(), e.getValue())).collect(Collectors.toList())));
    }

    @Override
    public synchronized KafkaFuture<Void> alterClusterLinkConfigs(String linkName, Collection<AlterConfigOp> ops) {
        Link link = links.get(linkName);
        if (link == null) {
            return failed(new ClusterLinkNotFoundException("Cluster link '" + linkName + "' does not exist."));
        }
        for (AlterConfigOp op : ops) {
            if (op.opType() == AlterConfigOp.OpType.SET && op.configEntry().value() == null) {
                return failed(new InvalidRequestException("Null value not supported for config " + op.configEntry().name()));
            } else if (op.opType() == AlterConfigOp.OpType.SET) {
                link.configs.put(op.configEntry().name(), op.configEntry().value());
            } else if (op.opType() == AlterConfigOp.OpType.DELETE) {
                link.configs.remove(op.configEntry().name());
            } else {
                return failed(new InvalidRequestException("Cluster link configs take SET and DELETE only, not " + op.opType()));
            }
        }
        return KafkaFuture.completedFuture(null);
    }

    @Override
    public synchronized Map<Integer, KafkaFuture<Void>> removeBrokers(List<Integer> brokerIds, boolean shouldShutdown) {
        Map<Integer, KafkaFuture<Void>> result = new LinkedHashMap<>();
        for (Integer brokerId : brokerIds) {
            // The removal is only recorded, so that a second request for the same id fails.
            // shouldShutdown is not read, and the broker keeps its replicas and stays in brokers()
            // and describeCluster. A real broker removal moves the broker's replicas away.
            if (brokers().stream().noneMatch(node -> node.id() == brokerId) || unregisteredBrokers.contains(brokerId)) {
                result.put(brokerId, failed(new BrokerNotAvailableException("Broker " + brokerId + " is not in the cluster.")));
            } else if (!removedBrokers.add(brokerId)) {
                result.put(brokerId, failed(new InvalidRequestException("Broker " + brokerId + " is already being removed.")));
            } else {
                result.put(brokerId, KafkaFuture.completedFuture(null));
            }
        }
        return result;
    }

    @Override
    public synchronized UnregisterBrokerResult unregisterBroker(int brokerId, UnregisterBrokerOptions options) {
        if (brokers().stream().noneMatch(node -> node.id() == brokerId) || !unregisteredBrokers.add(brokerId)) {
            return new UnregisterBrokerResult(failed(new BrokerIdNotRegisteredException("Broker " + brokerId + " is not registered.")));
        }
        return new UnregisterBrokerResult(KafkaFuture.completedFuture(null));
    }
}
