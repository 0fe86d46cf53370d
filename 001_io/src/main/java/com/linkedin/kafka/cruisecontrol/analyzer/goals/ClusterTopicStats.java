/*
 * Keeps topic balancing statistics computed across the whole cluster and ignores every broker
 * argument it receives, so all brokers see the same averages, candidate broker sets and rack
 * limits. Leader and follower averages per eligible destination broker are computed one topic at a
 * time and stored by topic; the getters fall back to the caller's default for topics not yet
 * computed. Rack limits need a fixed call order: initializeBrokersCountPerRack fills
 * brokersPerRack, then initializeRackRelatedTopicLeaderDistribution counts one topic's leaders per
 * rack and derives floor and ceiling bounds. The rack predicates read those counts, and the
 * increment and decrement methods update them as leaders move. Initial imbalance scores cover the
 * topics given to setEligibleTopicsForRebalance, so that setter must run before
 * initializeTopicsToRebalanceInitialScores.
 */
package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterTopicStats implements TopicStats {
    private static final Logger LOG = LoggerFactory.getLogger(ClusterTopicStats.class);

    /**
     * Topics to rebalance, replaced as a whole by the setter; it may hold duplicates, which the
     * initial-score step collapses.
     */
    private List<String> eligibleTopicsForRebalance;
    /**
     * Topic to imbalance score at initialization time; a topic missing here yields null from
     * getEligibleTopicsForRebalanceInitialScore.
     */
    private Map<String, Double> eligibleTopicsForRebalanceInitialScores;
    /**
     * Keyed only by topic, so one value is shared by every broker queried for that topic.
     */
    private final Map<String, Double> averageLeadersPerBrokerForTopic;
    private final Map<String, Double> averageFollowersPerBrokerForTopic;
    /**
     * Rack ID to number of eligible destination brokers in that rack; it must be filled before the
     * rack limits are computed, because each alive rack's entry is unboxed there.
     */
    Map<String, Integer> brokersPerRack;
    /**
     * Rack ID to leader count of the topic last initialized, counted on eligible destination
     * brokers only and kept current by the increment and decrement methods.
     */
    private Map<String, Integer> currentTopicLeadersPerRack;
    /**
     * Floor and ceiling of each rack's fair share of that topic's leaders; for the limits computed
     * here, the lower limit never exceeds the upper one.
     */
    private final Map<String, Integer> expectedTopicLeadersLowerLimitPerRack;
    private final Map<String, Integer> expectedTopicLeadersUpperLimitPerRack;

    /**
     * Starts with empty maps, so every rack query fails with a NullPointerException while unboxing
     * until the rack maps are initialized.
     */
    public ClusterTopicStats() {
        this.averageLeadersPerBrokerForTopic = new HashMap<>();
        this.averageFollowersPerBrokerForTopic = new HashMap<>();
        this.eligibleTopicsForRebalance = new ArrayList<>();
        this.eligibleTopicsForRebalanceInitialScores = new HashMap<>();
        this.brokersPerRack = new HashMap<>();
        this.currentTopicLeadersPerRack = new HashMap<>();
        this.expectedTopicLeadersLowerLimitPerRack = new HashMap<>();
        this.expectedTopicLeadersUpperLimitPerRack = new HashMap<>();
    }

    /**
     * Stores the given collections directly without copying them, so the later clearing and
     * updates in this class act on the caller's maps.
     */
    ClusterTopicStats(List<String> eligibleTopicsForRebalance,
                      Map<String, Double> eligibleTopicsForRebalanceInitialScores,
                      Map<String, Double> averageLeadersPerBrokerForTopic,
                      Map<String, Double> averageFollowersPerBrokerForTopic,
                      Map<String, Integer> brokersPerRack,
                      Map<String, Integer> currentTopicLeadersPerRack,
                      Map<String, Integer> expectedTopicLeadersLowerLimitPerRack,
                      Map<String, Integer> expectedTopicLeadersUpperLimitPerRack) {
        this.eligibleTopicsForRebalance = eligibleTopicsForRebalance;
        this.eligibleTopicsForRebalanceInitialScores = eligibleTopicsForRebalanceInitialScores;
        this.averageLeadersPerBrokerForTopic = averageLeadersPerBrokerForTopic;
        this.averageFollowersPerBrokerForTopic = averageFollowersPerBrokerForTopic;
        this.brokersPerRack = brokersPerRack;
        this.currentTopicLeadersPerRack = currentTopicLeadersPerRack;
        this.expectedTopicLeadersLowerLimitPerRack = expectedTopicLeadersLowerLimitPerRack;
        this.expectedTopicLeadersUpperLimitPerRack = expectedTopicLeadersUpperLimitPerRack;
    }

    @Override
    public double getAverageLeadersForBrokerForTopic(String topic, Broker broker, double defaultValue) {
        return averageLeadersPerBrokerForTopic.getOrDefault(topic, defaultValue);
    }

    @Override
    public void initializeAverageLeadersForBrokersForTopic(ClusterModel clusterModel, String topic) {
        // The average covers eligible destination brokers only; with none, it is 0 instead of a
        // division by zero. Example: 7 leaders over 4 brokers gives 1.75.
        int numEligibleDestinationBrokers = clusterModel.eligibleDestinationBrokers().size();
        int allLeadersForTopic = clusterModel.eligibleDestinationBrokers()
                .stream()
                .mapToInt(broker -> broker.leaderReplicasOfTopicInBroker(topic).size())
                .sum();

        double avgLeaderReplicasPerBrokerForTopic = numEligibleDestinationBrokers > 0
                ? (double) allLeadersForTopic / numEligibleDestinationBrokers : 0;
        LOG.debug("Average Leader replicas per broker for topic {}: {}", topic, avgLeaderReplicasPerBrokerForTopic);
        averageLeadersPerBrokerForTopic.put(topic, avgLeaderReplicasPerBrokerForTopic);
    }

    @Override
    public double getAverageFollowersForBrokerForTopic(String topic, Broker broker, double defaultValue) {
        return averageFollowersPerBrokerForTopic.getOrDefault(topic, defaultValue);
    }

    @Override
    public void initializeAverageFollowersForBrokersForTopic(ClusterModel clusterModel, String topic) {
        // Same calculation as the leader average but over follower replicas, e.g. 9 followers over
        // 6 brokers gives 1.5.
        int numEligibleDestinationBrokers = clusterModel.eligibleDestinationBrokers().size();
        int allFollowersForTopic = clusterModel.eligibleDestinationBrokers()
                .stream()
                .mapToInt(broker -> broker.followerReplicasOfTopicInBroker(topic).size())
                .sum();

        double avgFollowerReplicasPerBrokerForTopic = numEligibleDestinationBrokers > 0
                ? (double) allFollowersForTopic / numEligibleDestinationBrokers : 0;
        LOG.debug("Average Follower replicas per broker for topic {}: {}", topic, avgFollowerReplicasPerBrokerForTopic);
        averageFollowersPerBrokerForTopic.put(topic, avgFollowerReplicasPerBrokerForTopic);
    }

    @Override
    public List<Integer> replicaDistributionForTopic(ClusterModel clusterModel, String topic, Boolean isLeader, Broker hostBroker) {
        return clusterModel.replicaDistributionForTopic(topic, isLeader);
    }

    @Override
    public List<Integer> replicaDistributionAfterAction(ClusterModel clusterModel, ReplicaBalancingAction action, Boolean isLeader) {
        String topic = action.topic();
        // Counts per broker are simulated as if the move had happened: the source loses one
        // replica and the destination gains one. The list is sorted in descending order and cut to
        // the topic's total replica count of that kind, which mostly drops zero entries. Example:
        // counts [2,0,0,0,0] with 2 leaders, moving from the first broker to the second, give
        // [1,1,0,0,0] and then [1,1].
        int limitNumberOfBrokers = isLeader
                ? clusterModel.numLeaderReplicasForTopicOnEligibleDestinationBrokers(topic)
                : clusterModel.numFollowerReplicasForTopicOnEligibleDestinationBrokers(topic);
        return clusterModel.eligibleDestinationBrokers()
                .stream().mapToInt(broker -> {
                    int numOfReplica = isLeader ? broker.numLeaderReplicasOfTopicInBroker(topic) :
                            broker.numFollowerReplicasOfTopicInBroker(topic);
                    if (broker.id() == action.sourceBrokerId()) {
                        return numOfReplica - 1;
                    } else if (broker.id() == action.destinationBrokerId()) {
                        return numOfReplica + 1;
                    }
                    return numOfReplica;
                }).boxed()
                .sorted(Comparator.reverseOrder())
                .limit(limitNumberOfBrokers).collect(Collectors.toList());
    }

    @Override
    public List<String> getEligibleTopicsForRebalance() {
        return eligibleTopicsForRebalance;
    }

    @Override
    public void setEligibleTopicsForRebalance(List<String> topics) {
        LOG.debug("Setting eligible topics for rebalance: {}", topics);
        eligibleTopicsForRebalance = topics;
    }

    @Override
    public Double getEligibleTopicsForRebalanceInitialScore(String topic) {
        // Returns null for topics not scored by initializeTopicsToRebalanceInitialScores.
        return eligibleTopicsForRebalanceInitialScores.get(topic);
    }

    @Override
    public double getTopicImbalanceScore(String topic, ClusterModel clusterModel) {
        // Always uses the replica-distribution-based score, whatever score type the initial scores
        // were taken with.
        return clusterModel.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED);
    }

    @Override
    public double getTopicImbalanceScore(String topic, ClusterModel clusterModel, Broker broker) {
        return clusterModel.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED);
    }

    @Override
    public void logChangeInTopicImbalanceScore(String topic, ClusterModel clusterModel) {
        // Compares the initial score, taken with the score type given at initialization, against
        // the current replica-distribution-based score; the two agree in kind only when that type
        // was used. A topic with no initial score logs as null.
        LOG.debug("For topic: {}, imbalance score changed from {} to {}",
                topic, getEligibleTopicsForRebalanceInitialScore(topic), getTopicImbalanceScore(topic, clusterModel));
    }

    @Override
    public Set<Broker> getEligibleDestinationBrokers(ClusterModel clusterModel, Broker sourceBroker) {
        return clusterModel.eligibleDestinationBrokers();
    }

    @Override
    public Set<Broker> getEligibleSourceBrokers(ClusterModel clusterModel, Broker destinationBroker) {
        return clusterModel.eligibleSourceBrokers();
    }

    @Override
    public boolean hasMoreTopicLeadersForRack(String rack) {
        // True when the rack is above its ceiling, or sits exactly at a ceiling that is above the
        // floor, since the average is then fractional and the rack may give one leader away.
        // Example: floor 2, ceiling 3, current 3 gives true; floor and ceiling 4, current 4 gives
        // false. Objects.equals compares the boxed Integer values, where == could compare
        // references.
        return currentTopicLeadersPerRack.get(rack) > expectedTopicLeadersUpperLimitPerRack.get(rack) ||
                (Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack))
                        && expectedTopicLeadersUpperLimitPerRack.get(rack) > expectedTopicLeadersLowerLimitPerRack.get(rack));
    }

    @Override
    public boolean hasLessTopicLeadersForRack(String rack) {
        return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersLowerLimitPerRack.get(rack);
    }

    @Override
    public boolean canAccommodateMoreTopicLeadersForRack(String rack) {
        return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersUpperLimitPerRack.get(rack);
    }

    @Override
    public boolean canAccommodateMoreTopicLeadersForRack(String rack, Broker broker) {
        // Only differs from above counterpart in that it takes an additional 'broker' parameter
        return canAccommodateMoreTopicLeadersForRack(rack);
    }

    @Override
    public int numTopicLeadersThatCanBeMovedToRack(String rack) {
        // Can be negative when the rack already exceeds its ceiling, e.g. ceiling 3 and current 5
        // give -2.
        return expectedTopicLeadersUpperLimitPerRack.get(rack) - currentTopicLeadersPerRack.get(rack);
    }

    @Override
    public boolean metRackTopicLeadersUpperBound(String rack) {
        // For limits where the ceiling is at least the floor, this is exactly the negation of
        // hasMoreTopicLeadersForRack. Example: floor 2, ceiling 3, current 3 gives false, because
        // the rack could still shed one leader.
        return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersUpperLimitPerRack.get(rack) ||
                (Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack))
                        && Objects.equals(expectedTopicLeadersUpperLimitPerRack.get(rack) , expectedTopicLeadersLowerLimitPerRack.get(rack)));
    }

    @Override
    public boolean canReleaseMoreTopicLeadersForRack(String rack) {
        return currentTopicLeadersPerRack.get(rack) > expectedTopicLeadersLowerLimitPerRack.get(rack);
    }

    @Override
    public boolean canReleaseMoreTopicLeadersForRack(String rack, Broker broker) {
        // Only differs from above counterpart in that it takes an additional 'broker' parameter
        return canReleaseMoreTopicLeadersForRack(rack);
    }

    @Override
    public int numTopicLeadersThatCanBeMovedFromRack(String rack) {
        // Can be negative when the rack is below its floor, e.g. floor 2 and current 1 give -1.
        return currentTopicLeadersPerRack.get(rack) - expectedTopicLeadersLowerLimitPerRack.get(rack);
    }

    @Override
    public boolean metRackTopicLeadersLowerBound(String rack) {
        return currentTopicLeadersPerRack.get(rack) >= expectedTopicLeadersLowerLimitPerRack.get(rack);
    }

    @Override
    public boolean isCurrentTopicLeadersCountAtUpperBoundForRack(String rack, Broker broker) {
        // 'broker' is unused in this method.
        return Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack));
    }

    @Override
    public boolean isCurrentTopicLeadersCountAtLowerBoundForRack(String rack, Broker broker) {
        // 'broker' is unused in this method.
        return Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersLowerLimitPerRack.get(rack));
    }

    @Override
    public void incrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
        // The rack must already have an entry, or unboxing the missing count throws a
        // NullPointerException; the count is not checked against the limits here.
        currentTopicLeadersPerRack.put(rack, currentTopicLeadersPerRack.get(rack) + count);
    }

    @Override
    public void decrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
        currentTopicLeadersPerRack.put(rack, currentTopicLeadersPerRack.get(rack) - count);
    }

    @Override
    public void initializeRackRelatedTopicLeaderDistribution(ClusterModel clusterModel, String topic) {
        // The three clears act on the maps currently held, which may be the ones passed to the
        // package-private constructor.
        currentTopicLeadersPerRack.clear();
        expectedTopicLeadersLowerLimitPerRack.clear();
        expectedTopicLeadersUpperLimitPerRack.clear();

        // Starts every alive rack at zero, so racks with no eligible destination broker still have
        // an entry for the predicates to read.
        currentTopicLeadersPerRack = clusterModel.aliveRackIds()
                .stream()
                .collect(Collectors.toMap(rack -> rack, rack -> 0));

        // Summed as a long and then narrowed to int.
        int leadersForTopicOnEligibleBrokers = (int) clusterModel.eligibleDestinationBrokers()
                .stream().
                mapToLong(broker -> broker.leaderReplicasOfTopicInBroker(topic).size()).sum();

        int eligibleBrokersCount = clusterModel.eligibleDestinationBrokers().size();

        // Add the topic leader counts of brokers that are eligible as a destination to their racks.
        for (Broker broker : clusterModel.eligibleDestinationBrokers()) {
            int replicaCount = broker.numLeaderReplicasOfTopicInBroker(topic);
            // The null branch adds racks that are missing from the alive rack set instead of
            // failing.
            currentTopicLeadersPerRack.compute(broker.rack().id(),
                    (k, v) -> v == null ? replicaCount : v + replicaCount);
        }

        // Compute expected ranges for the current topic leaders count in various racks
        for (String rack : clusterModel.aliveRackIds()) {
            // Every alive rack must have an entry in brokersPerRack, or unboxing throws a
            // NullPointerException.
            int numBrokersInRack = brokersPerRack.get(rack);
            // A rack's share is proportional to its eligible broker count. Example: 2 of 5
            // eligible brokers and 7 leaders give 2*7/5 = 2.8, so the floor is 2 and the ceiling
            // is 3; 10 leaders give exactly 4.0, so both limits are 4.
            double avgLeaderReplicasForRack = (double) (numBrokersInRack * leadersForTopicOnEligibleBrokers) / eligibleBrokersCount;
            expectedTopicLeadersLowerLimitPerRack.put(rack, (int) Math.floor(avgLeaderReplicasForRack));
            expectedTopicLeadersUpperLimitPerRack.put(rack, (int) Math.ceil(avgLeaderReplicasForRack));
        }

        LOG.debug("Leaders per rack for topic {}: {}, expected lower limit per rack: {}, expected upper limit per rack: {}",
                topic, currentTopicLeadersPerRack, expectedTopicLeadersLowerLimitPerRack, expectedTopicLeadersUpperLimitPerRack);
    }

    @Override
    public void initializeBrokersCountPerRack(ClusterModel clusterModel) {
        // Builds a new map that counts only eligible destination brokers; alive racks without any
        // stay at 0.
        brokersPerRack = clusterModel.aliveRackIds().stream().collect(Collectors.toMap(rack -> rack, rack -> 0));
        // Each broker's rack must be among the alive racks seeded above, or v is null and unboxing
        // it throws a NullPointerException.
        clusterModel.eligibleDestinationBrokers().forEach(broker -> brokersPerRack.compute(broker.rack().id(), (k, v) -> v + 1));
    }

    @Override
    public void initializeTopicsToRebalanceInitialScores(ClusterModel clusterModel, TopicImbalanceScoreType scoreType) {
        // distinct() removes duplicate topics first, since Collectors.toMap throws an
        // IllegalStateException on duplicate keys.
        eligibleTopicsForRebalanceInitialScores = eligibleTopicsForRebalance.stream()
                .distinct()
                .collect(Collectors.toMap(topic -> topic, topic -> clusterModel.topicImbalanceScore(topic, scoreType)));
    }


}
