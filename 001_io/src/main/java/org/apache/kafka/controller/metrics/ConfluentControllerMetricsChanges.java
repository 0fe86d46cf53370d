/*
 * Keeps Confluent controller metrics in step with metadata image updates, either as incremental
 * changes or as a full rebuild. For incremental updates the caller passes config changes through
 * handleConfigsChanges and topic changes through handleTopicsChanges, then calls applyDelta to add
 * the accumulated counter changes to the metrics and write pending per-topic min ISR values into
 * the shared cache. For a full rebuild, loadImage clears the cache and counts everything in the
 * new image from zero, and applyFullState writes those counts as absolute values. The cache
 * supplies the previous image, tenant lookup, min ISR resolution and the fault handler that
 * receives inconsistencies.
 */
package org.apache.kafka.controller.metrics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigResource;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.image.ConfigurationDelta;
import org.apache.kafka.image.ConfigurationImage;
import org.apache.kafka.image.ConfigurationsDelta;
import org.apache.kafka.image.ConfigurationsImage;
import org.apache.kafka.image.MetadataImage;
import org.apache.kafka.image.TopicImage;
import org.apache.kafka.image.TopicsDelta;
import org.apache.kafka.image.TopicsImage;
import org.apache.kafka.metadata.PartitionRegistration;
import org.apache.kafka.server.config.ServerLogConfigs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class tracks changes to the Confluent controller metrics that result from
 * changes to the metadata image.
 */
public class ConfluentControllerMetricsChanges {
    private static final Logger LOG = LoggerFactory.getLogger(ConfluentControllerMetricsChanges.class);

    /**
     * The underlying ConfluentControllerMetricsCache object.
     */
    private final ConfluentControllerMetricsCache cache;

    /**
     * The ID string to use in logging messages.
     */
    private final String logPrefix;

    /**
     * New topic->min ISR for topics with changes made.
     */
    private final Map<String, OptionalInt> topicToMinIsrChanges;

    /**
     * Per-tenant partition and underSLOCount changes.
     */
    private final Map<String, TenantChange> tenantChanges;

    /**
     * Global topic count change.
     */
    private int globalTopicCountChange;

    /**
     * Global partition count change.
     */
    private int globalPartitionCountChange;

    /**
     * Global offline partition count change.
     */
    private int globalOfflinePartitionCountChange;

    /**
     * Global undermin isr count change.
     */
    private int globalUnderMinIsrCountChange;

    /**
     * Global underslo count change.
     */
    private int globalUnderSLOCountChange;

    /**
     * Global preferred replica imbalance count change.
     */
    private int preferredReplicaImbalanceCountChange;

    /**
     * # of unclean leader election.
     */
    private int uncleanLeaderElection;

    /**
     * # of leader election from ELR.
     */
    private int electionFromElrCounter = 0;

    /**
     * Net per-tenant changes to partition and under-SLO counts; either value may go negative when
     * a tenant loses partitions or recovers from under-SLO.
     */
    static final class TenantChange {
        private int partitionCountChange = 0;
        private int underSLOCountChange = 0;

        @Override
        public boolean equals(Object o) {
            // Only an exact TenantChange matches, compared field by field, so equal changes
            // compare equal regardless of identity.
            if (o != null && o.getClass().equals(TenantChange.class)) {
                TenantChange other = (TenantChange) o;
                return partitionCountChange == other.partitionCountChange &&
                        underSLOCountChange == other.underSLOCountChange;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(partitionCountChange, underSLOCountChange);
        }

        @Override
        public String toString() {
            return "TenantChange(" +
                    "partitionCountChange=" + partitionCountChange +
                    ", underSLOCountChange=" + underSLOCountChange +
                    ')';
        }
    }

    /**
     * Every counter starts at zero, so one instance can hold either net changes for a delta or,
     * after loadImage, absolute totals.
     */
    ConfluentControllerMetricsChanges(ConfluentControllerMetricsCache cache) {
        this.cache = cache;
        this.logPrefix = "[ConfluentControllerMetricsChanges id=" +
                cache.nodeIdString() + "]";
        this.topicToMinIsrChanges = new HashMap<>(0);
        this.tenantChanges = new HashMap<>();
        this.globalTopicCountChange = 0;
        this.globalPartitionCountChange = 0;
        this.globalOfflinePartitionCountChange = 0;
        this.globalUnderMinIsrCountChange = 0;
        this.globalUnderSLOCountChange = 0;
        this.preferredReplicaImbalanceCountChange = 0;
        this.uncleanLeaderElection = 0;
    }

    /**
     * These accessors expose the accumulated net changes before they are applied; they are not
     * reset by applyDelta.
     */
    int globalTopicCountChange() {
        return globalTopicCountChange;
    }

    int globalPartitionCountChange() {
        return globalPartitionCountChange;
    }

    int globalOfflinePartitionCountChange() {
        return globalOfflinePartitionCountChange;
    }

    int globalUnderMinIsrCountChange() {
        return globalUnderMinIsrCountChange;
    }

    int globalUnderSLOCountChange() {
        return globalUnderSLOCountChange;
    }

    int preferredReplicaImbalanceCountChange() {
        return preferredReplicaImbalanceCountChange;
    }

    /**
     * Returns true as soon as any entry needs a full reload, skipping the remaining entries and
     * the topic recomputation. This must run before handleTopicsChanges, which relies on
     * topicToMinIsrChanges already being filled and the affected topics already recounted here.
     */
    boolean handleConfigsChanges(
        MetadataImage newImage,
        ConfigurationsDelta delta
    ) {
        for (Map.Entry<ConfigResource, ConfigurationDelta> entry : delta.changes().entrySet()) {
            if (handleConfigChanges(entry.getKey(), entry.getValue())) return true;
        }
        // Recompute the partitions of every topic whose min.insync.replicas config changed.
        handleTopicsWithChangedUMinIsrConfigs(newImage);
        return false;
    }

    /**
     * Returns true only when the cluster default or this node's broker config changes
     * min.insync.replicas; topic-level changes are recorded for later recounting and never force a
     * reload.
     */
    boolean handleConfigChanges(
        ConfigResource configResource,
        ConfigurationDelta delta
    ) {
        switch (configResource.type()) {
            case BROKER: {
                // The broker name is trimmed before comparing it with this node's id, so a name
                // with surrounding spaces still matches.
                if (configResource.isDefault() || configResource.name().trim().equals(cache.nodeIdString())) {
                    Optional<String> newMinIsrString = delta.find(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG);
                    // The code treats a null result as no change to the key, and any Optional,
                    // empty or not, as a change.
                    if (newMinIsrString != null) {
                        // A cluster-level or node-level min ISR change affects all topics
                        // without overrides, so the caller has to reload the full state.
                        return true;
                    }
                }
                break;
            }
            case TOPIC: {
                Optional<String> newMinIsrString = delta.find(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG);
                if (newMinIsrString != null) {
                    // The parsed value is stored by topic name; a later change to the same topic
                    // in this delta overwrites the earlier one.
                    ConfluentControllerMetricsUtils.withParsedUnderMinIsrConfig(newMinIsrString,
                        cache.faultHandler(), newMinIsr -> {
                            topicToMinIsrChanges.put(configResource.name(), newMinIsr);
                        });
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Recounts each topic whose min ISR was changed in this delta.
     */
    void handleTopicsWithChangedUMinIsrConfigs(MetadataImage newImage) {
        for (String topicName : topicToMinIsrChanges.keySet()) {
            handleTopicMinIsrChange(newImage, topicName);
        }
    }

    private void handleTopicMinIsrChange(MetadataImage newImage, String topicName) {
        // The topic is found by name in the previous image and then by that id in the new image.
        // If a topic is deleted and recreated under the same name in one delta, the new image has
        // no topic with the old id, so it is skipped here and counted as a new topic by
        // handleTopicsChanges.
        TopicImage prevTopicImage = cache.prevImage().topics().getTopic(topicName);
        if (prevTopicImage == null) {
            // Newly created topics are handled through the changed topics of the TopicsDelta.
            LOG.trace("{} handleTopicMinIsrChange: skipping newly created topic {}.", logPrefix, topicName);
            return;
        }
        TopicImage newTopicImage = newImage.topics().topicsById().get(prevTopicImage.id());
        if (newTopicImage == null) {
            // Deleted topics are handled in handleTopicDeletion.
            LOG.trace("{} handleTopicMinIsrChange: skipping deleted topic {}.", logPrefix, topicName);
            return;
        }
        // Every partition in the old or new image has to be recounted with the new min ISR.
        Set<Integer> newAndOldPartitions = new HashSet<>(prevTopicImage.partitions().keySet());
        newAndOldPartitions.addAll(newTopicImage.partitions().keySet());
        handleTopicChange(newImage, newTopicImage.id(), newAndOldPartitions);
    }

    /**
     * Deletions run first and use the previous image, so they subtract exactly what was counted
     * before; changed topics then use only the partitions listed in the delta.
     */
    void handleTopicsChanges(MetadataImage newImage, TopicsDelta topicsDelta) {
        topicsDelta.deletedTopicIds().forEach(id -> {
            handleTopicDeletion(id);
        });
        topicsDelta.changedTopics().entrySet().forEach(entry -> {
            TopicImage prevTopicImage = cache.prevImage().topics().topicsById().get(entry.getKey());
            TopicImage newTopicImage = newImage.topics().topicsById().get(entry.getKey());
            if (newTopicImage == null) {
                cache.faultHandler().handleFault("Failed to find changed topic " + entry.getKey() +
                    " in new TopicsImage.");
            } else if ((prevTopicImage == null) ||
                !topicToMinIsrChanges.containsKey(newTopicImage.name())) {
                // Existing topics with a min ISR change were already fully handled
                // in handleConfigsChanges.
                handleTopicChange(newImage, newTopicImage.id(), entry.getValue().partitionChanges().keySet());
            }
        });
    }

    /**
     * Removes the topic's whole contribution: one topic and every partition. It uses the min ISR
     * currently in the cache, which is the value those partitions were counted with.
     */
    private void handleTopicDeletion(Uuid topicId) {
        TopicImage prevTopic = cache.prevImage().topics().getTopic(topicId);
        // A deletion for a topic absent from the previous image is reported as a fault and changes
        // no counter.
        if (prevTopic == null) {
            cache.faultHandler().handleFault("Tried to remove topic " + topicId +
                ", which does not currently exist.");
            return;
        }
        final String tenant = cache.topicNameToTenant(prevTopic.name());
        globalTopicCountChange--;
        for (PartitionRegistration partition : prevTopic.partitions().values()) {
            // The topic's min ISR is looked up again for each partition, but it does not change
            // within the loop.
            handlePartitionDeletion(tenant, partition, cache.minIsrForTopic(prevTopic.name()));
        }
    }

    /**
     * Brings the counters from the previous to the new state of the listed partitions only. A
     * partition missing from the previous image is counted as created; one missing from the new
     * image is counted as deleted; one present in both has its old contribution removed and its
     * new one added.
     */
    private void handleTopicChange(
        MetadataImage newImage,
        Uuid topicId,
        Set<Integer> changedPartitions
    ) {
        TopicImage newTopic = newImage.topics().getTopic(topicId);
        if (newTopic == null) {
            cache.faultHandler().handleFault("Tried to apply a change to topic " + topicId +
                ", which does not exist in the new metadata image.");
            return;
        }

        TopicImage prevTopic = cache.prevImage().topics().getTopic(topicId);
        Map<Integer, PartitionRegistration> prevPartitions = null;
        if (prevTopic == null) {
            // A topic absent from the previous image is new, so with no previous partitions every
            // listed partition is treated as created.
            globalTopicCountChange++;
            prevPartitions = Collections.emptyMap();
            if (LOG.isTraceEnabled()) {
                LOG.trace("{} handleTopicChange: creating new topic {}",
                        logPrefix, newTopic.name());
            }
        } else if (!newTopic.name().equals(prevTopic.name())) {
                // A rename is reported as a fault and the topic is left uncounted for this delta.
                cache.faultHandler().handleFault("Topic " + prevTopic.id() +
                    " was renamed from " + prevTopic.name() + " to " + newTopic.name() +
                    ", but this renaming is not yet supported.");
                return;
        } else {
            prevPartitions = prevTopic.partitions();
        }

        final String tenant = cache.topicNameToTenant(newTopic.name());
        // prevMinIsr comes from the cache, which applyDelta has not yet updated, so it is the
        // value the old partitions were counted with. newMinIsr also considers this delta's
        // pending topic changes. Using the same value for both would leave under-min-ISR counts
        // stale after a min ISR change.
        final int prevMinIsr = cache.minIsrForTopic(newTopic.name());
        final int newMinIsr = cache.minIsrForTopic(newTopic.name(), topicToMinIsrChanges);

        for (int partitionId : changedPartitions) {
            PartitionRegistration prevPartition = prevPartitions.get(partitionId);
            PartitionRegistration newPartition = newTopic.partitions().get(partitionId);
            if (prevPartition == null) {
                // The partition is new.
                if (newPartition == null) {
                    // A listed partition in neither image is reported as a fault and skipped.
                    cache.faultHandler().handleFault("Partition " + partitionId +
                        " of topic id " + newTopic.id() + " was part of " +
                        "changedPartitions, but does not exist in old or new images.");
                    continue;
                }
                handlePartitionCreation(tenant, newPartition, newMinIsr);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("{} handleTopicChange: creating partition {}-{}: {}",
                            logPrefix, newTopic.name(), partitionId, newPartition);
                }
            } else {
                if (newPartition == null) {
                    // The partition was removed.
                    handlePartitionDeletion(tenant, prevPartition, prevMinIsr);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("{} handleTopicChange: deleting partition {}-{}: {}",
                                logPrefix, newTopic.name(), partitionId, prevPartition);
                    }
                } else {
                    // The partition exists in both the old and the new image.
                    int[] prevIsr = prevPartition.isr;
                    int[] prevElr = prevPartition.elr;
                    // Checked for every partition present in both images, including ones whose
                    // leader did not move, using the previous ISR and ELR with the new leader.
                    if (!PartitionRegistration.electionWasClean(newPartition.leader, prevIsr, prevElr)) {
                        uncleanLeaderElection++;
                    }

                    if (PartitionRegistration.electionFromElr(newPartition.leader, prevElr)) {
                        electionFromElrCounter++;
                    }

                    // Remove the old state's contribution and add the new state's.
                    handlePartitionDeletion(tenant, prevPartition, prevMinIsr);
                    handlePartitionCreation(tenant, newPartition, newMinIsr);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("{}: handleTopicChange: changing partition {}-{}: from {} to {}",
                                logPrefix, newTopic.name(), partitionId, prevPartition, newPartition);
                    }
                }
            }
        }
    }

    /**
     * Add a partition's contribution to the partition, offline, under min ISR, under SLO,
     * preferred replica imbalance and tenant counts.
     */
    void handlePartitionCreation(String tenant, PartitionRegistration partition, int minIsr) {
        // Every call adds one partition, whatever its state.
        globalPartitionCountChange++;
        boolean isOffline = ConfluentControllerMetricsUtils.partitionHasOfflineLeader(partition);
        boolean isUnderMinIsr = partition.isr.length < minIsr;
        // A partition that is both offline and under min ISR counts once toward under SLO.
        // Example: ISR [] with min ISR 2 and an offline leader gives offline +1, under-min-ISR +1
        // and under-SLO +1, not +2.
        if (isOffline || isUnderMinIsr) {
            globalUnderSLOCountChange++;
        }
        if (isOffline) {
            globalOfflinePartitionCountChange++;
        }
        if (isUnderMinIsr) {
            globalUnderMinIsrCountChange++;
        }
        if (ConfluentControllerMetricsUtils.partitionHasImbalancedLeader(partition)) {
            preferredReplicaImbalanceCountChange++;
        }
        // A null tenant means the topic maps to no tenant, so only the global counters change.
        if (tenant != null) {
            TenantChange tenantChange = tenantChanges.computeIfAbsent(tenant, __ -> new TenantChange());
            tenantChange.partitionCountChange++;
            if (isOffline || isUnderMinIsr) {
                tenantChange.underSLOCountChange++;
            }
        }
    }

    /**
     * Exact inverse of handlePartitionCreation. Callers must pass the min ISR used when the
     * partition was counted, or the under-min-ISR and under-SLO totals drift.
     */
    void handlePartitionDeletion(String tenant, PartitionRegistration partition, int minIsr) {
        globalPartitionCountChange--;
        boolean isOffline = ConfluentControllerMetricsUtils.partitionHasOfflineLeader(partition);
        boolean isUnderMinIsr = partition.isr.length < minIsr;
        if (isOffline || isUnderMinIsr) {
            globalUnderSLOCountChange--;
        }
        if (isOffline) {
            globalOfflinePartitionCountChange--;
        }
        if (isUnderMinIsr) {
            globalUnderMinIsrCountChange--;
        }
        if (ConfluentControllerMetricsUtils.partitionHasImbalancedLeader(partition)) {
            preferredReplicaImbalanceCountChange--;
        }
        if (tenant != null) {
            // A tenant first seen during deletion gets an entry that goes negative, which
            // applyDelta adds to the tenant's existing metrics.
            TenantChange tenantChange = tenantChanges.computeIfAbsent(tenant, __ -> new TenantChange());
            tenantChange.partitionCountChange--;
            if (isOffline || isUnderMinIsr) {
                tenantChange.underSLOCountChange--;
            }
        }
    }

    /**
     * Rebuilds from scratch. The cache is cleared, then configurations are loaded before topics,
     * because loadTopics resolves each topic's min ISR from the configuration state stored in the
     * cache.
     */
    void loadImage(MetadataImage newImage) {
        long startTimeNs = Time.SYSTEM.nanoseconds();
        cache.clear();
        loadConfigurations(newImage.configs());
        loadTopics(newImage.topics());
        long endTimeNs = Time.SYSTEM.nanoseconds();
        long durationTimeNs = endTimeNs - startTimeNs;
        LOG.info("{} Finished reloading all Confluent controller metrics in {} ms.",
            logPrefix, TimeUnit.NANOSECONDS.toMillis(durationTimeNs));
    }

    /**
     * Stores the cluster default, this node's own broker config and every topic override of
     * min.insync.replicas in the cache; other resources and keys are ignored.
     */
    void loadConfigurations(ConfigurationsImage image) {
        for (Map.Entry<ConfigResource, ConfigurationImage> entry : image.resourceData().entrySet()) {
            ConfigResource configResource = entry.getKey();
            ConfigurationImage configImage = entry.getValue();
            switch (configResource.type()) {
                case BROKER: {
                    // Only the cluster-level default and this node's own config are used.
                    if (configResource.isDefault()) {
                        // The value is wrapped with ofNullable, so a key present with a null value
                        // is parsed as an empty Optional; an empty parsed value is logged as -1.
                        if (configImage.data().containsKey(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)) {
                            ConfluentControllerMetricsUtils.withParsedUnderMinIsrConfig(
                                Optional.ofNullable(configImage.data().get(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)),
                                cache.faultHandler(), underMinIsr -> {
                                    cache.setClusterLevelMinIsrConfig(underMinIsr);
                                    LOG.info("{} set cluster-level {} to {}.", logPrefix,
                                        ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG,
                                        underMinIsr.orElseGet(() -> -1));
                                });
                        }
                    } else {
                        if (configResource.name().equals(cache.nodeIdString())) {
                            if (configImage.data().containsKey(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)) {
                                ConfluentControllerMetricsUtils.withParsedUnderMinIsrConfig(
                                    Optional.ofNullable(configImage.data().get(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)),
                                    cache.faultHandler(), underMinIsr -> {
                                        cache.setNodeLevelMinIsrConfig(underMinIsr);
                                        LOG.info("{} set node-level {} to {}.", logPrefix,
                                            ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG,
                                            underMinIsr.orElseGet(() -> -1));
                                    });
                            }
                        }
                    }
                    break;
                }
                case TOPIC: {
                    if (configImage.data().containsKey(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)) {
                        ConfluentControllerMetricsUtils.withParsedUnderMinIsrConfig(
                            Optional.ofNullable(configImage.data().get(ServerLogConfigs.MIN_IN_SYNC_REPLICAS_CONFIG)),
                            cache.faultHandler(),
                            underMinIsr -> cache.setPerTopicMinIsrConfig(configResource.name(), underMinIsr));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A full load reads min ISR only from the cache, so pending per-topic changes from a delta
     * would be ignored; that case is rejected with an exception.
     */
    void loadTopics(TopicsImage image) {
        if (!topicToMinIsrChanges.isEmpty()) {
            throw new RuntimeException("Expected topicToMinIsrChanges to be empty when loading " +
                "full topic state.");
        }
        // Each topic adds one to the topic count, and each of its partitions is counted as created
        // under that topic's resolved min ISR.
        for (TopicImage topic : image.topicsByName().values()) {
            String tenant = cache.topicNameToTenant(topic.name());
            globalTopicCountChange++;
            int minIsr = cache.minIsrForTopic(topic.name());
            for (PartitionRegistration partition : topic.partitions().values()) {
                handlePartitionCreation(tenant, partition, minIsr);
            }
        }
    }

    /**
     * Pending min ISR values are written into the cache first, so the next delta's prevMinIsr sees
     * them. Counters of zero are not sent to the metrics.
     */
    void applyDelta(ConfluentControllerMetrics metrics) {
        for (Map.Entry<String, OptionalInt> entry : topicToMinIsrChanges.entrySet()) {
            cache.setPerTopicMinIsrConfig(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, TenantChange> entry : tenantChanges.entrySet()) {
            String tenant = entry.getKey();
            TenantChange change = entry.getValue();
            metrics.addToTenantPartitionMetrics(tenant, change.partitionCountChange, change.underSLOCountChange);
        }

        if (globalTopicCountChange != 0) {
            metrics.addToGlobalTopicCount(globalTopicCountChange);
        }
        if (globalPartitionCountChange != 0) {
            metrics.addToGlobalPartitionCount(globalPartitionCountChange);
        }
        if (globalOfflinePartitionCountChange != 0) {
            metrics.addToGlobalOfflinePartitionCount(globalOfflinePartitionCountChange);
        }
        if (globalUnderMinIsrCountChange != 0) {
            metrics.addToGlobalUnderMinIsrCount(globalUnderMinIsrCountChange);
        }
        if (globalUnderSLOCountChange != 0) {
            metrics.addToGlobalUnderSLOCount(globalUnderSLOCountChange);
        }
        if (preferredReplicaImbalanceCountChange != 0) {
            metrics.addToPreferredReplicaImbalanceCount(preferredReplicaImbalanceCountChange);
        }
        // Only the unclean election and ELR election counters are reset after reporting; the other
        // counters keep their values.
        if (uncleanLeaderElection > 0) {
            metrics.updateUncleanLeaderElection(uncleanLeaderElection);
            uncleanLeaderElection = 0;
        }
        if (electionFromElrCounter > 0) {
            metrics.updateElectionFromEligibleLeaderReplicasCount(electionFromElrCounter);
            electionFromElrCounter = 0;
        }
    }

    /**
     * Valid only after loadImage on a fresh instance, whose counters are totals counted from zero;
     * they are set as absolute values rather than added.
     */
    void applyFullState(ConfluentControllerMetrics metrics) {
        if (!topicToMinIsrChanges.isEmpty()) {
            throw new RuntimeException("Expected topicToMinIsrChanges to be empty when applying full " +
                    "state.");
        }
        // The tenant map is replaced entirely, so tenants with no partitions in the loaded image
        // drop out of the metrics.
        Map<String, ConfluentControllerMetrics.TenantPartitionMetrics> newTenantPartitionMetricsMap =
                new HashMap<>();
        tenantChanges.entrySet().forEach(e -> {
            newTenantPartitionMetricsMap.put(
                    e.getKey(),
                    new ConfluentControllerMetrics.TenantPartitionMetrics(
                            e.getValue().partitionCountChange,
                            e.getValue().underSLOCountChange));
        });
        metrics.setTenantPartitionMetrics(newTenantPartitionMetricsMap);

        metrics.setGlobalTopicCount(globalTopicCountChange);
        metrics.setGlobalPartitionCount(globalPartitionCountChange);
        metrics.setGlobalOfflinePartitionCount(globalOfflinePartitionCountChange);
        metrics.setGlobalUnderMinIsrCount(globalUnderMinIsrCountChange);
        metrics.setGlobalUnderSLOCount(globalUnderSLOCountChange);
        metrics.setPreferredReplicaImbalanceCount(preferredReplicaImbalanceCountChange);
    }
}
