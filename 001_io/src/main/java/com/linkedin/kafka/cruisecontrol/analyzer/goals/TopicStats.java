/*
 * The methods fall into groups: average leaders and followers per broker, replica distributions
 * before and after an action, the eligible topic list with its initial scores, imbalance scores,
 * candidate brokers, and per-rack leader bounds and counts. Rack methods that take no broker
 * answer for the rack as a whole. Their overloads that take a broker answer only for that broker's
 * part.
 */
package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;
import java.util.List;
import java.util.Set;

/**
 * The per-topic statistics that {@link IncrementalTopicReplicaDistributionGoal} balances by: average leaders and
 * followers per broker, per-rack leader bounds and imbalance scores, over the whole cluster or over the cells.
 * Methods that take a broker answer for the part of the cluster that broker is in.
 */
public interface TopicStats {

  /**
   * The caller passes defaultValue along with the topic and broker.
   */
  double getAverageLeadersForBrokerForTopic(String topic, Broker broker, double defaultValue);

  void initializeAverageLeadersForBrokersForTopic(ClusterModel clusterModel, String topic);

  double getAverageFollowersForBrokerForTopic(String topic, Broker broker, double defaultValue);

  void initializeAverageFollowersForBrokersForTopic(ClusterModel clusterModel, String topic);

  /**
   * The isLeader flag is boxed, so a caller may pass null.
   */
  List<Integer> replicaDistributionForTopic(ClusterModel clusterModel, String topic, Boolean isLeader, Broker hostBroker);

  /**
   * Gives the distribution as it would be after the action. In the cell implementation it is taken
   * from the source broker's cell.
   */
  List<Integer> replicaDistributionAfterAction(ClusterModel clusterModel, ReplicaBalancingAction action, Boolean isLeader);

  List<String> getEligibleTopicsForRebalance();

  void setEligibleTopicsForRebalance(List<String> topics);

  /**
   * Boxed, so null is possible; the cell implementation returns null when any cell has no initial
   * score for the topic.
   */
  Double getEligibleTopicsForRebalanceInitialScore(String topic);

  double getTopicImbalanceScore(String topic, ClusterModel clusterModel);

  double getTopicImbalanceScore(String topic, ClusterModel clusterModel, Broker broker);

  void logChangeInTopicImbalanceScore(String topic, ClusterModel clusterModel);

  Set<Broker> getEligibleDestinationBrokers(ClusterModel clusterModel, Broker sourceBroker);

  Set<Broker> getEligibleSourceBrokers(ClusterModel clusterModel, Broker destinationBroker);

  boolean hasMoreTopicLeadersForRack(String rack);

  boolean hasLessTopicLeadersForRack(String rack);

  boolean canAccommodateMoreTopicLeadersForRack(String rack);

  boolean canAccommodateMoreTopicLeadersForRack(String rack, Broker broker);

  /**
   * A count of leaders; the cell implementation adds per-cell counts after clamping each at zero.
   */
  int numTopicLeadersThatCanBeMovedToRack(String rack);

  boolean metRackTopicLeadersUpperBound(String rack);

  boolean canReleaseMoreTopicLeadersForRack(String rack);

  boolean canReleaseMoreTopicLeadersForRack(String rack, Broker broker);

  int numTopicLeadersThatCanBeMovedFromRack(String rack);

  /**
   * The cell implementation requires every cell to meet the bound.
   */
  boolean metRackTopicLeadersLowerBound(String rack);

  boolean isCurrentTopicLeadersCountAtUpperBoundForRack(String rack, Broker broker);

  boolean isCurrentTopicLeadersCountAtLowerBoundForRack(String rack, Broker broker);

  /**
   * Adjusts the rack's current leader count by the given amount, in the part the broker belongs
   * to.
   */
  void incrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count);

  void decrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count);

  void initializeRackRelatedTopicLeaderDistribution(ClusterModel clusterModel, String topic);

  void initializeBrokersCountPerRack(ClusterModel clusterModel);

  /**
   * The score type selects which imbalance score the initial scores are computed with.
   */
  void initializeTopicsToRebalanceInitialScores(ClusterModel clusterModel, TopicImbalanceScoreType scoreType);
}
