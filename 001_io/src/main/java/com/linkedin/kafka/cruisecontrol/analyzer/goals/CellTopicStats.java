/*
 * Holds the topic statistics for one cell of the cluster: per-topic average leader and follower
 * counts, the list of topics chosen for rebalancing with their starting imbalance scores, and
 * per-rack leader counts with floor and ceiling targets. Every method that takes a broker first
 * checks that the broker lies in this cell and throws IllegalArgumentException otherwise. The
 * initialize methods fill the shared maps, and the rack queries then read them.
 * initializeBrokersCountPerRack must run before initializeRackRelatedTopicLeaderDistribution, and
 * that must run before any rack query or increment. setEligibleTopicsForRebalance must come before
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

public class CellTopicStats implements TopicStats {
  private static final Logger LOG = LoggerFactory.getLogger(CellTopicStats.class);
  private final int cellId;
  /**
   * Replaced wholesale by setEligibleTopicsForRebalance; the caller's list is stored, not copied.
   */
  private List<String> eligibleTopicsForRebalance;
  /**
   * Rebuilt from eligibleTopicsForRebalance by initializeTopicsToRebalanceInitialScores; a topic
   * absent here yields a null score.
   */
  private Map<String, Double> eligibleTopicsForRebalanceInitialScores;
  /**
   * Keyed by topic and filled one topic at a time by initializeAverageLeadersForBrokersForTopic;
   * the getter falls back to the caller's default for topics not yet initialized.
   */
  private final Map<String, Double> averageLeadersPerBrokerForTopic;
  private final Map<String, Double> averageFollowersPerBrokerForTopic;
  /**
   * Count of this cell's eligible destination brokers in each alive rack, rebuilt by
   * initializeBrokersCountPerRack and read as the weight of each rack's leader share.
   */
  Map<String, Integer> brokersPerRack;
  /**
   * Replaced with a new map on each initializeRackRelatedTopicLeaderDistribution call and then
   * adjusted in place by the increment and decrement methods.
   */
  private Map<String, Integer> currentTopicLeadersPerRack;
  /**
   * Floor and ceiling of each rack's proportional share of the topic's leaders; equal when the
   * share is a whole number.
   */
  private final Map<String, Integer> expectedTopicLeadersLowerLimitPerRack;
  private final Map<String, Integer> expectedTopicLeadersUpperLimitPerRack;

  public CellTopicStats(int cellId) {
    this.cellId = cellId;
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
   * Stores the given collections by reference, so later updates and clears act on the caller's
   * maps.
   */
  CellTopicStats(int cellId,
                        List<String> eligibleTopicsForRebalance,
                        Map<String, Double> eligibleTopicsForRebalanceInitialScores,
                        Map<String, Double> averageLeadersPerBrokerForTopic,
                        Map<String, Double> averageFollowersPerBrokerForTopic,
                        Map<String, Integer> brokersPerRack,
                        Map<String, Integer> currentTopicLeadersPerRack,
                        Map<String, Integer> expectedTopicLeadersLowerLimitPerRack,
                        Map<String, Integer> expectedTopicLeadersUpperLimitPerRack) {
    this.cellId = cellId;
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
    validateBrokerCell(broker, "Can't get average leaders per broker for a broker in a different cell");
    return averageLeadersPerBrokerForTopic.getOrDefault(topic, defaultValue);
  }

  @Override
  public void initializeAverageLeadersForBrokersForTopic(ClusterModel clusterModel, String topic) {
    // Divides the topic's leader count over all eligible destination brokers by their number, e.g.
    // 7 leaders over 3 brokers gives 2.333; a cell with no eligible brokers gives 0.0 instead of
    // dividing by zero.
    int numEligibleDestinationBrokers = clusterModel.eligibleDestinationBrokers(cellId).size();
    int allLeadersForTopic =
        clusterModel.eligibleDestinationBrokers(cellId).stream()
            .mapToInt(b -> b.leaderReplicasOfTopicInBroker(topic).size())
            .sum();
    double avgLeaderReplicasPerBrokerForTopic =
        (numEligibleDestinationBrokers > 0) ? (double) allLeadersForTopic / numEligibleDestinationBrokers : 0.0;
    LOG.debug("Average Leader replicas per broker for topic {}: {}",
        topic, avgLeaderReplicasPerBrokerForTopic);
    averageLeadersPerBrokerForTopic.put(topic, avgLeaderReplicasPerBrokerForTopic);
  }

  @Override
  public double getAverageFollowersForBrokerForTopic(String topic, Broker broker, double defaultValue) {
    validateBrokerCell(broker, "Can't get average followers per broker for a broker in a different cell");
    return averageFollowersPerBrokerForTopic.getOrDefault(topic, defaultValue);
  }

  @Override
  public void initializeAverageFollowersForBrokersForTopic(ClusterModel clusterModel, String topic) {
    // Same averaging as for leaders but over follower replicas, e.g. 9 followers over 4 brokers
    // gives 2.25.
    int numEligibleDestinationBrokers = clusterModel.eligibleDestinationBrokers(cellId).size();
    int allFollowersForTopic =
        clusterModel.eligibleDestinationBrokers(cellId).stream()
            .mapToInt(b -> b.followerReplicasOfTopicInBroker(topic).size())
            .sum();
    double avgFollowerReplicasPerBrokerForTopic =
        (numEligibleDestinationBrokers > 0) ? (double) allFollowersForTopic / numEligibleDestinationBrokers : 0.0;
    LOG.debug("Average Follower replicas per broker for topic {}: {}",
        topic, avgFollowerReplicasPerBrokerForTopic);
    averageFollowersPerBrokerForTopic.put(topic, avgFollowerReplicasPerBrokerForTopic);
  }

  @Override
  public List<Integer> replicaDistributionForTopic(ClusterModel clusterModel, String topic,
                                                   Boolean isLeader, Broker hostBroker) {
    validateBrokerCell(hostBroker, "Can't calculate replica distribution for a broker in a different cell");
    return clusterModel.replicaDistributionForTopic(topic, isLeader, cellId);
  }

  @Override
  public List<Integer> replicaDistributionAfterAction(ClusterModel clusterModel, ReplicaBalancingAction action,
                                                     Boolean isLeader) {
    // Only the source broker is checked against this cell; the destination broker is not.
    validateBrokerCell(clusterModel.broker(action.sourceBrokerId()),
        "Can't calculate replica distribution after action for a broker in a different cell");
    String topic = action.topic();
    // The list length is capped by the topic's total leader or follower replica count on eligible
    // brokers, so when brokers outnumber replicas the smallest trailing entries are dropped.
    int limitNumberOfBrokers = isLeader ? clusterModel.numLeaderReplicasForTopicOnEligibleDestinationBrokers(topic, cellId)
        : clusterModel.numFollowerReplicasForTopicOnEligibleDestinationBrokers(topic, cellId);
    return clusterModel.eligibleDestinationBrokers(cellId).stream()
        .mapToInt(b -> {
          int numOfReplica = isLeader ? b.numLeaderReplicasOfTopicInBroker(topic) :
              b.numFollowerReplicasOfTopicInBroker(topic);
          // Simulates the move: the source loses one replica and the destination gains one. If
          // both ids are equal, only the source branch applies. Example: counts 3,1,0 with a move
          // from the first broker to the third become 2,1,1.
          if (b.id() == action.sourceBrokerId()) {
            return numOfReplica - 1;
          } else if (b.id() == action.destinationBrokerId()) {
            return numOfReplica + 1;
          } else {
            return numOfReplica;
          }
        })
        .boxed()
        .sorted(Comparator.reverseOrder())
        .limit(limitNumberOfBrokers)
        .collect(Collectors.toList());
  }

  @Override
  public List<String> getEligibleTopicsForRebalance() {
    return eligibleTopicsForRebalance;
  }

  @Override
  public void setEligibleTopicsForRebalance(List<String> topics) {
    LOG.debug("Setting eligible topics for rebalance: {}", topics);
    this.eligibleTopicsForRebalance = topics;
  }

  @Override
  public Double getEligibleTopicsForRebalanceInitialScore(String topic) {
    // Returns null when the topic was not among those scored.
    return eligibleTopicsForRebalanceInitialScores.get(topic);
  }

  @Override
  public double getTopicImbalanceScore(String topic, ClusterModel clusterModel) {
    // Always uses the replica-distribution score type, whatever type
    // initializeTopicsToRebalanceInitialScores was given.
    return clusterModel.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED, cellId);
  }

  @Override
  public double getTopicImbalanceScore(String topic, ClusterModel clusterModel, Broker broker) {
    // The broker is only checked for cell membership; the score covers the whole cell, not that
    // broker.
    validateBrokerCell(broker, "Can't get topic imbalance score for topic for host broker in a different cell");
    return clusterModel.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED, cellId);
  }

  @Override
  public void logChangeInTopicImbalanceScore(String topic, ClusterModel clusterModel) {
    // The initial score prints as null for a topic that was never scored.
    LOG.debug("For topic: {}, for cell: {}, imbalance score changed from {} to {}",
        topic, cellId, getEligibleTopicsForRebalanceInitialScore(topic), getTopicImbalanceScore(topic, clusterModel));
  }

  @Override
  public Set<Broker> getEligibleDestinationBrokers(ClusterModel clusterModel, Broker sourceBroker) {
    validateBrokerCell(sourceBroker, "Can't get eligible destination brokers for a broker in a different cell");
    return clusterModel.eligibleDestinationBrokers(cellId);
  }

  @Override
  public Set<Broker> getEligibleSourceBrokers(ClusterModel clusterModel, Broker destinationBroker) {
    validateBrokerCell(destinationBroker, "Can't get eligible source brokers for a broker in a different cell");
    return clusterModel.eligibleSourceBrokers(cellId);
  }

  @Override
  public boolean hasMoreTopicLeadersForRack(String rack) {
    // True when the rack is above its ceiling, or sits at the ceiling while the ceiling exceeds
    // the floor and one leader could go. Example: share 2.5 gives floor 2 and ceiling 3, so 3
    // leaders returns true. Share 2 gives 2 and 2, so 2 leaders returns false. An unknown rack
    // fails with NullPointerException on unboxing.
    return currentTopicLeadersPerRack.get(rack) > expectedTopicLeadersUpperLimitPerRack.get(rack)
        || (Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack))
        && expectedTopicLeadersUpperLimitPerRack.get(rack) > expectedTopicLeadersLowerLimitPerRack.get(rack));
  }

  @Override
  public boolean hasLessTopicLeadersForRack(String rack) {
    return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersLowerLimitPerRack.get(rack);
  }

  @Override
  public boolean canAccommodateMoreTopicLeadersForRack(String rack) {
    // Compares against the ceiling, so a rack between floor and ceiling can still take one more.
    return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersUpperLimitPerRack.get(rack);
  }

  @Override
  public boolean canAccommodateMoreTopicLeadersForRack(String rack, Broker broker) {
    validateBrokerCell(broker, "Can't check if more topic leaders can be accommodated for a broker in a different cell");
    return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersUpperLimitPerRack.get(rack);
  }

  @Override
  public int numTopicLeadersThatCanBeMovedToRack(String rack) {
    // Negative when the rack already holds more than its ceiling.
    return expectedTopicLeadersUpperLimitPerRack.get(rack) - currentTopicLeadersPerRack.get(rack);
  }

  @Override
  public boolean metRackTopicLeadersUpperBound(String rack) {
    // Mirror of hasMoreTopicLeadersForRack: met when below the ceiling, or exactly at it with
    // floor equal to ceiling. With floor 2 and ceiling 3, 3 leaders is not met because the rack
    // can still give one away.
    return currentTopicLeadersPerRack.get(rack) < expectedTopicLeadersUpperLimitPerRack.get(rack)
        || (Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack))
        && Objects.equals(expectedTopicLeadersUpperLimitPerRack.get(rack), expectedTopicLeadersLowerLimitPerRack.get(rack)));
  }

  @Override
  public boolean canReleaseMoreTopicLeadersForRack(String rack) {
    return currentTopicLeadersPerRack.get(rack) > expectedTopicLeadersLowerLimitPerRack.get(rack);
  }

  @Override
  public boolean canReleaseMoreTopicLeadersForRack(String rack, Broker broker) {
    validateBrokerCell(broker, "Can't check if more topic leaders can be released for a broker in a different cell");
    return currentTopicLeadersPerRack.get(rack) > expectedTopicLeadersLowerLimitPerRack.get(rack);
  }

  @Override
  public int numTopicLeadersThatCanBeMovedFromRack(String rack) {
    // Negative when the rack holds fewer than its floor.
    return currentTopicLeadersPerRack.get(rack) - expectedTopicLeadersLowerLimitPerRack.get(rack);
  }

  @Override
  public boolean metRackTopicLeadersLowerBound(String rack) {
    return currentTopicLeadersPerRack.get(rack) >= expectedTopicLeadersLowerLimitPerRack.get(rack);
  }

  @Override
  public boolean isCurrentTopicLeadersCountAtUpperBoundForRack(String rack, Broker broker) {
    validateBrokerCell(broker, "Can't check topic leaders count upper bound for a broker in a different cell");
    // Objects.equals compares the boxed values, and an unknown rack compares null with null and
    // returns true.
    return Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersUpperLimitPerRack.get(rack));
  }

  @Override
  public boolean isCurrentTopicLeadersCountAtLowerBoundForRack(String rack, Broker broker) {
    validateBrokerCell(broker, "Can't check topic leaders count lower bound for a broker in a different cell");
    return Objects.equals(currentTopicLeadersPerRack.get(rack), expectedTopicLeadersLowerLimitPerRack.get(rack));
  }

  @Override
  public void incrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
    validateBrokerCell(broker, "Can't increment current topic leaders per rack for a broker in a different cell");
    // The rack must already be a key; a missing rack makes the unboxing throw
    // NullPointerException.
    currentTopicLeadersPerRack.put(rack, currentTopicLeadersPerRack.get(rack) + count);
  }

  @Override
  public void decrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
    validateBrokerCell(broker, "Can't decrement current topic leaders per rack for a broker in a different cell");
    currentTopicLeadersPerRack.put(rack, currentTopicLeadersPerRack.get(rack) - count);
  }

  @Override
  public void initializeRackRelatedTopicLeaderDistribution(ClusterModel clusterModel, String topic) {
    // The limit maps are final and so are emptied in place; the current-count map is then replaced
    // outright.
    currentTopicLeadersPerRack.clear();
    expectedTopicLeadersLowerLimitPerRack.clear();
    expectedTopicLeadersUpperLimitPerRack.clear();

    // Seeds every alive rack with zero so that racks with no eligible brokers still answer the
    // rack queries.
    currentTopicLeadersPerRack = clusterModel.aliveRackIds()
        .stream()
        .collect(Collectors.toMap(x -> x, x -> 0));

    // Summed as long and narrowed to int for the share formula below.
    int leadersForTopicOnEligibleBrokers = (int) clusterModel.eligibleDestinationBrokers(cellId)
        .stream()
        .mapToLong(broker -> broker.leaderReplicasOfTopicInBroker(topic).size())
        .sum();

    int eligibleBrokersCount = clusterModel.eligibleDestinationBrokers(cellId).size();
    for (Broker broker : clusterModel.eligibleDestinationBrokers(cellId)) {
      int replicaCount = broker.numLeaderReplicasOfTopicInBroker(topic);
      // The null check covers an eligible broker whose rack is missing from the alive rack ids,
      // starting its count at that broker's leaders.
      currentTopicLeadersPerRack.compute(broker.rack().id(), (k, v) -> v == null ? replicaCount : v + replicaCount);
    }

    for (String rack : clusterModel.aliveRackIds()) {
      // Comes from initializeBrokersCountPerRack; a rack missing there throws NullPointerException
      // on unboxing.
      int numBrokersInRack = brokersPerRack.get(rack);
      // The rack's share of the topic's leaders is weighted by its broker count. Example: 2 of 5
      // eligible brokers and 12 leaders gives 24/5 = 4.8, so floor 4 and ceiling 5. With no
      // eligible brokers and no leaders, 0/0 is NaN, and both casts yield 0.
      double avgLeaderReplicasForRack = (double) (numBrokersInRack * leadersForTopicOnEligibleBrokers) / eligibleBrokersCount;
      expectedTopicLeadersLowerLimitPerRack.put(rack, (int) Math.floor(avgLeaderReplicasForRack));
      expectedTopicLeadersUpperLimitPerRack.put(rack, (int) Math.ceil(avgLeaderReplicasForRack));
    }

    LOG.debug("For cell {}, Leaders per rack for topic {}: {}, expected lower limit per rack: {},"
            + " expected upper limit per rack: {}",
        cellId, topic, currentTopicLeadersPerRack,
        expectedTopicLeadersLowerLimitPerRack, expectedTopicLeadersUpperLimitPerRack);
  }

  @Override
  public void initializeBrokersCountPerRack(ClusterModel clusterModel) {
    // Starts every alive rack at zero so racks without eligible brokers report 0.
    brokersPerRack = clusterModel.aliveRackIds()
        .stream()
        .collect(Collectors.toMap(x -> x, x -> 0));
    // The v + 1 step needs each eligible broker's rack among the alive rack ids; otherwise v is
    // null and the addition throws NullPointerException.
    clusterModel.eligibleDestinationBrokers(cellId)
        .forEach(broker -> brokersPerRack.compute(broker.rack().id(), (k, v) -> v + 1));
  }

  @Override
  public void initializeTopicsToRebalanceInitialScores(ClusterModel clusterModel, TopicImbalanceScoreType scoreType) {
    // distinct() is needed because Collectors.toMap throws IllegalStateException on a repeated
    // topic key.
    eligibleTopicsForRebalanceInitialScores = eligibleTopicsForRebalance.stream()
        .distinct()
        .collect(Collectors.toMap(topic -> topic,
            topic -> clusterModel.topicImbalanceScore(topic, scoreType, cellId)));

  }

  private void validateBrokerCell(Broker broker, String errorMsg) {
    // Throws rather than answering, so a broker from another cell never reads or changes this
    // cell's counts.
    if (broker.cell().id() != cellId) {
      throw new IllegalArgumentException(errorMsg);
    }
  }
}
