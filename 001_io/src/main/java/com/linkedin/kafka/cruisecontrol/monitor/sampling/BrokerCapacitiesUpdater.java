/*
 * Turns per-broker metrics from one sampling round into capacity values and passes them to the
 * broker capacity config resolver. Disk capacity is converted to MiB for each broker that reports
 * it. Network capacities are computed only when ingestion is enabled and enough brokers report
 * both network metrics. Each broker's produce and consume samples are fed, with the round's
 * timestamp, into a trailing processor that keeps them across rounds; its per-broker results are
 * averaged cluster-wide and assigned to every node along with a derived replication-in capacity.
 * updateCapacities is the entry point and merges both results into a single call to the resolver.
 */
package com.linkedin.kafka.cruisecontrol.monitor.sampling;

import com.linkedin.kafka.cruisecontrol.common.Resource;
import com.linkedin.kafka.cruisecontrol.config.BrokerCapacityInfo;
import com.linkedin.kafka.cruisecontrol.config.ClusterBrokerCapacityConfigResolver;
import com.linkedin.kafka.cruisecontrol.metricsreporter.metric.RawMetricType;
import com.linkedin.kafka.cruisecontrol.monitor.MonitorUtils;
import com.linkedin.kafka.cruisecontrol.monitor.sampling.holder.BrokerLoad;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.Cluster;
import org.apache.kafka.common.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-round data itself; history lives in the trailing processor and the resolver, both
 * of which updateCapacities writes to on each call.
 */
public class BrokerCapacitiesUpdater {
    private static final Logger LOG = LoggerFactory.getLogger(BrokerCapacitiesUpdater.class);
    private final ClusterBrokerCapacityConfigResolver brokerCapacityConfigResolver;
    /**
     * Fraction of cluster nodes that must report both network capacity metrics before any network
     * capacity is updated in a round.
     */
    private final double minimumReportedBrokerWithCapacityMetricsPercentage;

    /**
     * Holds per-broker network samples across rounds; its trailing capacities, not this round's
     * raw metrics, are what get averaged and applied.
     */
    private final TrailingFanoutTotalCapacityProcessor trailingFanoutTotalCapacityProcessor;

    /**
     * When false, networkCapacities returns an empty map and only disk capacities reach the
     * resolver.
     */
    private final boolean isNetworkCapacityIngestionBeEnabled;
    /**
     * Fraction of the smallest configured NW_IN capacity that bounds the network-inbound candidate
     * for replication-in; see calculateNetworkInCapacity.
     */
    private final double maxNetworkInCapacityPercentageAllocation;

    public BrokerCapacitiesUpdater(ClusterBrokerCapacityConfigResolver brokerCapacityConfigResolver, TrailingFanoutTotalCapacityProcessor trailingFanoutTotalCapacityProcessor,
                                   double minimumReportedBrokerWithCapacityMetricsPercentage,
                                   boolean isNetworkCapacityIngestionBeEnabled, double maxNetworkInCapacityPercentageAllocation) {
        // Both bounds are inclusive: 0 makes the coverage check never fail, while 1 requires every
        // node to report.
        if (minimumReportedBrokerWithCapacityMetricsPercentage < 0 || minimumReportedBrokerWithCapacityMetricsPercentage > 1) {
            throw new IllegalArgumentException("The minimum reported broker with capacity metrics percentage must be in the range (0, 1).");
        }
        if (maxNetworkInCapacityPercentageAllocation < 0 || maxNetworkInCapacityPercentageAllocation > 1) {
            throw new IllegalArgumentException("The maximum network in capacity percentage allocation must be in the range (0, 1).");
        }
        this.isNetworkCapacityIngestionBeEnabled = isNetworkCapacityIngestionBeEnabled;
        this.maxNetworkInCapacityPercentageAllocation = maxNetworkInCapacityPercentageAllocation;
        this.brokerCapacityConfigResolver = brokerCapacityConfigResolver;
        this.trailingFanoutTotalCapacityProcessor = trailingFanoutTotalCapacityProcessor;
        this.minimumReportedBrokerWithCapacityMetricsPercentage = minimumReportedBrokerWithCapacityMetricsPercentage;
        LOG.info("Broker capacities updater is configured to" + (isNetworkCapacityIngestionBeEnabled ? "" : " not") + " ingest network capacities");
    }

    public ClusterBrokerCapacityConfigResolver brokerCapacityConfigResolver() {
        return brokerCapacityConfigResolver;
    }

    /**
     * Network and disk results are computed independently, so a round that skips network ingestion
     * still refreshes disk capacity, and brokers without a disk metric can still get network
     * values.
     */
    public void updateCapacities(Cluster cluster, Map<Integer, BrokerLoad> brokerLoadMap, long timestampMs) {
        Map<ClusterBrokerCapacityConfigResolver.Broker, Map<Resource, Double>> networkCapacities = networkCapacities(cluster, brokerLoadMap, timestampMs);

        Map<ClusterBrokerCapacityConfigResolver.Broker, Map<Resource, Double>> diskCapacities = miBDiskCapacityPerBroker(cluster, brokerLoadMap);

        // Copied into a HashMap because the network result may be Collections.emptyMap(), which
        // cannot take new keys.
        Map<ClusterBrokerCapacityConfigResolver.Broker, Map<Resource, Double>> mergedCapacities = new HashMap<>(networkCapacities);
        // A broker present in both maps gets a fresh map holding its network entries plus DISK,
        // because the inner maps come from Map.of and Collections.singletonMap, which are
        // immutable; brokers only in the disk map are added unchanged.
        diskCapacities.forEach((broker, diskCapacity) -> mergedCapacities.merge(broker, diskCapacity, (network, disk) -> {
            Map<Resource, Double> merged = new HashMap<>(network);
            merged.putAll(disk);
            return merged;
        }));

        brokerCapacityConfigResolver.mergeCapacitiesForBrokers(mergedCapacities);
    }

    private Map<ClusterBrokerCapacityConfigResolver.Broker, Map<Resource, Double>> networkCapacities(Cluster cluster, Map<Integer, BrokerLoad> brokerLoadMap, long timestampMs) {
        // Either condition returns before anything is supplied to the processor, so a skipped
        // round leaves its trailing history untouched.
        if (!isNetworkCapacityIngestionBeEnabled || !reportedNetworkMetricsCoverTheMinimumRequiredNumber(cluster, brokerLoadMap)) {
            return Collections.emptyMap();
        }

        for (Map.Entry<Integer, BrokerLoad> entry : brokerLoadMap.entrySet()) {
            Integer brokerId = entry.getKey();
            BrokerLoad brokerLoad = entry.getValue();
            // Brokers missing either metric are skipped here even though the coverage check let
            // the round proceed.
            if (brokerLoad.brokerMetricAvailable(RawMetricType.BROKER_PRODUCE_MIRROR_CAPACITY) && brokerLoad.brokerMetricAvailable(RawMetricType.BROKER_CONSUME_CAPACITY)) {
                double produceIn = brokerLoad.brokerMetric(RawMetricType.BROKER_PRODUCE_MIRROR_CAPACITY);
                double consumeOut = brokerLoad.brokerMetric(RawMetricType.BROKER_CONSUME_CAPACITY);
                LOG.info("Supplying produce in: {} and consume out: {} capacities to broker {} for timestamp {}",
                        produceIn, consumeOut, brokerId, timestampMs);
                // A rejected sample aborts the whole network update for this round; samples
                // already supplied for earlier brokers, or this broker's PRODUCE_IN when
                // CONSUME_OUT fails, are not rolled back.
                try {
                    // Supply network capacities to the trailing fanout total capacity processor
                    trailingFanoutTotalCapacityProcessor.supply(brokerId, Resource.PRODUCE_IN, produceIn, timestampMs);
                    trailingFanoutTotalCapacityProcessor.supply(brokerId, Resource.CONSUME_OUT, consumeOut, timestampMs);
                } catch (IllegalArgumentException e) {
                    // Skip the network capacity update if supply() throws an exception. This implies that the ingestion layer is not
                    // progressing time forwards which is a major issue
                    LOG.error("Skipping the network capacity update due to {}. "
                            + "This indicates an major issue/race with the ingestion layer since it is not progressing time forwards.", e.getMessage());
                    return Collections.emptyMap();
                }

            }
        }

        // Capacities are requested for every cluster node, not only those that reported this
        // round.
        List<Integer> brokerIds = cluster.nodes().stream().map(Node::id).collect(Collectors.toList());

        Map<Integer, Map<Resource, Double>> perBrokerNetworkCapacities = trailingFanoutTotalCapacityProcessor.capacitiesForBrokers(brokerIds);
        // Collapses the per-broker trailing values into one cluster-wide value per resource; every
        // broker receives these same averages below.
        Map<Resource, Double> networkCapacities = TrailingFanoutTotalCapacityProcessor.averageAllResources(perBrokerNetworkCapacities);

        List<ClusterBrokerCapacityConfigResolver.Broker> brokers = cluster.nodes().stream()
                .map(node -> new ClusterBrokerCapacityConfigResolver.Broker(MonitorUtils.getRackHandleNull(node), node.host(), node.id()))
                .collect(Collectors.toList());

        // Only the NW_IN entry of these configured capacities is used, as the ceiling in the
        // replication-in calculation.
        Map<ClusterBrokerCapacityConfigResolver.Broker, BrokerCapacityInfo> perBrokerCapacitiesMap = brokerCapacityConfigResolver.capacitiesForBrokers(brokers);

        Optional<Double> replicationInCapacity = replicationIn(perBrokerCapacitiesMap, perBrokerNetworkCapacities, replicationFactor(cluster),
                maxNetworkInCapacityPercentageAllocation);

        // Without a replication-in value the round yields no network capacities at all, not a
        // partial set.
        if (replicationInCapacity.isEmpty()) {
            return Collections.emptyMap();
        }

        // replicationIn returns a value only after finding at least one broker's trailing map with
        // both PRODUCE_IN and CONSUME_OUT.
        double produceInMirrorInCapacity = networkCapacities.get(Resource.PRODUCE_IN);
        double consumeOutCapacity = networkCapacities.get(Resource.CONSUME_OUT);

        LOG.info("Calculated average cluster-wide producerInbound capacity as {}, consumerOutbound capacity as {} ad replicationInbound capacity as {}",
                produceInMirrorInCapacity, consumeOutCapacity, replicationInCapacity.get());

        // Every node maps to the same six values: the produce average also serves as MIRROR_IN,
        // and the consume average fills all three consume-out resources.
        return cluster.nodes().stream().collect(Collectors.toMap(node -> new ClusterBrokerCapacityConfigResolver.Broker(MonitorUtils.getRackHandleNull(node), node.host(), node.id()),
                node -> Map.of(Resource.PRODUCE_IN, produceInMirrorInCapacity,
                        Resource.MIRROR_IN, produceInMirrorInCapacity,
                        Resource.CONSUME_OUT, consumeOutCapacity,
                        Resource.RACK_BASED_CONSUME_OUT, consumeOutCapacity,
                        Resource.RACK_LESS_CONSUME_OUT, consumeOutCapacity,
                        Resource.REPLICATION_IN, replicationInCapacity.get())));
    }

    /**
     * Chooses between two candidates. Example: average PRODUCE_IN 100, CONSUME_OUT 500 and
     * replication factor 3 give 100 × 2 = 200; smallest NW_IN 1000 at allocation 0.8 gives 800,
     * minus the largest broker PRODUCE_IN of 150 gives 650. The fanout floor(500 / 100) = 5
     * exceeds 3 and 650 > 200, so 650 is returned. With CONSUME_OUT 390 the fanout floors to 3, so
     * 200 is returned; the ratio must reach 4.
     */
    private static Optional<Double> replicationIn(Map<ClusterBrokerCapacityConfigResolver.Broker, BrokerCapacityInfo> perBrokerConfigCapacitiesMap,
                                                  Map<Integer, Map<Resource, Double>> perBrokerTrailingNetworkCapacities,
                                                  long replicationFactor, double maxNetworkInCapacityPercentageAllocation) {
        // This guard also makes the max().get() below succeed, since at least one map then holds
        // PRODUCE_IN.
        if (perBrokerTrailingNetworkCapacities.isEmpty() || perBrokerTrailingNetworkCapacities.values().stream().noneMatch(x -> x.containsKey(Resource.PRODUCE_IN) && x.containsKey(Resource.CONSUME_OUT))
                || replicationFactor <= 0) {
            LOG.error("The per broker network capacities ({}) must contain at least one broker with produce in and consume out capacities, "
                    + "and the replication factor must be greater than 1 (currently {}).", perBrokerTrailingNetworkCapacities, replicationFactor);
            return Optional.empty();
        }
        Map<Resource, Double> networkCapacities = TrailingFanoutTotalCapacityProcessor.averageAllResources(perBrokerTrailingNetworkCapacities);
        // A replication factor of 1 gives 0 here.
        double replicationFactorBasedReplicationInCapacity = networkCapacities.get(Resource.PRODUCE_IN) * (replicationFactor - 1);

        double networkInCapacity = calculateNetworkInCapacity(perBrokerConfigCapacitiesMap, maxNetworkInCapacityPercentageAllocation);
        double maxProduceInAmongAllBrokers = perBrokerTrailingNetworkCapacities.values().stream()
                .filter(x -> x.containsKey(Resource.PRODUCE_IN))
                .map(x -> x.get(Resource.PRODUCE_IN))
                .max(Double::compareTo)
                .get();

        // Negative when the busiest broker's produce exceeds the allotted NW_IN.
        double totalNetworkInboundBasedCapacityReplicationInCapacity = networkInCapacity - maxProduceInAmongAllBrokers;

        // If the fanout ratio is greater than 3.0 and replication factor based replication in capacity is less than total network inbound based replication in capacity
        // use total network inbound based replication in capacity instead
        if (Math.floor(networkCapacities.get(Resource.CONSUME_OUT) / networkCapacities.get(Resource.PRODUCE_IN)) > 3.0 &&
                totalNetworkInboundBasedCapacityReplicationInCapacity  > replicationFactorBasedReplicationInCapacity) {
            return Optional.of(totalNetworkInboundBasedCapacityReplicationInCapacity);
        }
        return Optional.of(replicationFactorBasedReplicationInCapacity);
    }

    /**
     * Takes the smallest configured NW_IN across brokers and then scales it: NW_IN values of 1000,
     * 1200 and 1500 with allocation 0.8 give 800. With no brokers the minimum defaults to 0.
     */
    private static double calculateNetworkInCapacity(Map<ClusterBrokerCapacityConfigResolver.Broker, BrokerCapacityInfo> perBrokerCapacitiesMap,
                                         double maxNetworkInCapacityPercentageAllocation) {
        List<Double> networkInCapacities = perBrokerCapacitiesMap.values().stream()
                .map(x -> x.capacity().get(Resource.NW_IN)).collect(Collectors.toList());
        return networkInCapacities.stream()
                .mapToDouble(Double::doubleValue)
                .min()
                .orElse(0.0) * maxNetworkInCapacityPercentageAllocation;
    }

    /**
     * Compares the number of load-map entries that carry both network capacity metrics with the
     * cluster's node count. Example: 10 nodes with 8 reporting gives 0.8, so a minimum of 0.9
     * rejects the round, while a minimum of 0.75 accepts it with a warning that lists the two
     * missing brokers. When the reporting count is not below the node count, it returns true
     * without a warning.
     */
    private boolean reportedNetworkMetricsCoverTheMinimumRequiredNumber(Cluster cluster, Map<Integer, BrokerLoad> brokerLoadMap) {
        Set<Integer> brokerIdsWithNetworkCapacityMetrics = brokerLoadMap.entrySet().stream()
                .filter(brokerLoad -> brokerLoad.getValue().brokerMetricAvailable(RawMetricType.BROKER_PRODUCE_MIRROR_CAPACITY)
                        && brokerLoad.getValue().brokerMetricAvailable(RawMetricType.BROKER_CONSUME_CAPACITY))
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
        if (brokerIdsWithNetworkCapacityMetrics.size() < cluster.nodes().size()) {
            List<Integer> brokerIdsWithoutCapacityMetrics = cluster.nodes().stream()
                    .map(Node::id)
                    .filter(id -> !brokerIdsWithNetworkCapacityMetrics.contains(id))
                    .collect(Collectors.toList());
            // Reaching this line requires the node count to exceed the reporting count, so the
            // divisor is at least 1.
            double availableBrokersPercentage = (double) brokerIdsWithNetworkCapacityMetrics.size() / cluster.nodes().size();
            if (availableBrokersPercentage < minimumReportedBrokerWithCapacityMetricsPercentage) {
                LOG.warn("Only ({}/{}) {}% of the brokers in the cluster have all network capacity metrics available. Skipping network capacity update. "
                                + "Brokers without network capacity metrics: {}", brokerIdsWithNetworkCapacityMetrics.size(), cluster.nodes().size(),
                        Math.round(availableBrokersPercentage * 100), brokerIdsWithoutCapacityMetrics);
                return false;
            } else {
                LOG.warn("Only {}% of the brokers in the cluster have produce and consume network capacity metrics available. "
                                + "If this type of miss persists in multiple subsequent rounds, it will lead to fanout ratio that the customer may not expect. "
                                + "Brokers without network capacity metrics: {}",
                        Math.round(availableBrokersPercentage * 100), brokerIdsWithoutCapacityMetrics);
            }
        }
        return true;
    }

    /**
     * Only nodes with a load entry that carries the disk metric appear in the result. Example:
     * 2147483648 bytes becomes 2048 MiB.
     */
    private Map<ClusterBrokerCapacityConfigResolver.Broker, Map<Resource, Double>> miBDiskCapacityPerBroker(Cluster cluster, Map<Integer, BrokerLoad> brokerLoadMap) {
        // Disk capacity is reported in bytes and converted to MiB
        return cluster.nodes().stream()
                .filter(node -> brokerLoadMap.get(node.id()) != null && brokerLoadMap.get(node.id()).brokerMetricAvailable(RawMetricType.BROKER_DISK_CAPACITY))
                .collect(Collectors.toMap(node -> new ClusterBrokerCapacityConfigResolver.Broker(MonitorUtils.getRackHandleNull(node), node.host(), node.id()),
                        node -> Collections.singletonMap(Resource.DISK,
                                brokerLoadMap.get(node.id()).brokerMetric(RawMetricType.BROKER_DISK_CAPACITY) / (1024.0 * 1024.0))));
    }

    private static long replicationFactor(Cluster cluster) {
        // Average the replica count of the first partition of each internal topic, defaulting to 3
        return Math.round(cluster.internalTopics().stream()
                .map(topicName -> cluster.partitionsForTopic(topicName).stream().findFirst())
                .filter(Optional::isPresent)
                .mapToInt(x -> x.get().replicas().length)
                .average()
                .orElse(3));
    }
}
