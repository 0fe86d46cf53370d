/*
 * The per-cell stats are built once, from the cells the model has at construction. Setup calls and
 * setters fan out to every cell. Calls that name a broker go only to that broker's cell. Counts
 * are added up across cells, and tests are combined with any or all. The eligible topic list is
 * stored here and also handed to each cell, so both views hold the same list.
 */
package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.Cell;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * Topic statistics of a cluster with cells: one {@link CellTopicStats} per cell, so that every topic is balanced
 * within each cell. Calls that name a broker go to the broker's cell. A rack may span cells, so calls that name only
 * a rack ask every cell: the rack has more or fewer leaders, or room to take or give one, if it has in some cell, and
 * meets its bounds if it does in all of them. A topic's score is the sum of its scores in the cells.
 */
public class CellsTopicStats implements TopicStats {
  /**
   * A TreeMap keyed by cell id, so forEachCell, the sums and the any/all tests visit cells in
   * ascending id order.
   */
  private final Map<Integer, CellTopicStats> cellStats = new TreeMap<>();
  /**
   * Starts empty, so the getter returns an empty list until setEligibleTopicsForRebalance is
   * called.
   */
  private List<String> eligibleTopicsForRebalance = List.of();

  public CellsTopicStats(ClusterModel clusterModel) {
    for (Cell cell : clusterModel.cells()) {
      cellStats.put(cell.id(), new CellTopicStats(cell.id()));
    }
  }

  /**
   * Routes by the broker's cell id. A broker whose cell was not in the model at construction has
   * no entry, and the call on the result fails.
   */
  private CellTopicStats of(Broker broker) {
    return cellStats.get(broker.cell().id());
  }

  private void forEachCell(Consumer<CellTopicStats> action) {
    cellStats.values().forEach(action);
  }

  /**
   * Returns false when there are no cells.
   */
  private boolean anyCell(Predicate<CellTopicStats> test) {
    return cellStats.values().stream().anyMatch(test);
  }

  /**
   * Returns true when there are no cells, so an empty model meets every bound.
   */
  private boolean allCells(Predicate<CellTopicStats> test) {
    return cellStats.values().stream().allMatch(test);
  }

  /**
   * Each cell's count is clamped at zero before adding. Cells reporting 3 and -2 give 3, not 1, so
   * a negative count in one cell cannot cancel room in another.
   */
  private int sumOverCells(ToIntFunction<CellTopicStats> count) {
    return cellStats.values().stream().mapToInt(s -> Math.max(0, count.applyAsInt(s))).sum();
  }

  @Override
  public double getAverageLeadersForBrokerForTopic(String topic, Broker broker, double defaultValue) {
    return of(broker).getAverageLeadersForBrokerForTopic(topic, broker, defaultValue);
  }

  @Override
  public void initializeAverageLeadersForBrokersForTopic(ClusterModel clusterModel, String topic) {
    forEachCell(s -> s.initializeAverageLeadersForBrokersForTopic(clusterModel, topic));
  }

  @Override
  public double getAverageFollowersForBrokerForTopic(String topic, Broker broker, double defaultValue) {
    return of(broker).getAverageFollowersForBrokerForTopic(topic, broker, defaultValue);
  }

  @Override
  public void initializeAverageFollowersForBrokersForTopic(ClusterModel clusterModel, String topic) {
    forEachCell(s -> s.initializeAverageFollowersForBrokersForTopic(clusterModel, topic));
  }

  @Override
  public List<Integer> replicaDistributionForTopic(ClusterModel clusterModel, String topic, Boolean isLeader, Broker hostBroker) {
    return of(hostBroker).replicaDistributionForTopic(clusterModel, topic, isLeader, hostBroker);
  }

  @Override
  public List<Integer> replicaDistributionAfterAction(ClusterModel clusterModel, ReplicaBalancingAction action, Boolean isLeader) {
    // Routed by the source broker's cell only; the destination's cell is not consulted.
    return of(clusterModel.broker(action.sourceBrokerId())).replicaDistributionAfterAction(clusterModel, action, isLeader);
  }

  @Override
  public List<String> getEligibleTopicsForRebalance() {
    return eligibleTopicsForRebalance;
  }

  @Override
  public void setEligibleTopicsForRebalance(List<String> topics) {
    // The same list object goes to the field and to every cell.
    eligibleTopicsForRebalance = topics;
    forEachCell(s -> s.setEligibleTopicsForRebalance(topics));
  }

  @Override
  public Double getEligibleTopicsForRebalanceInitialScore(String topic) {
    // The sum of the cells' initial scores, or null as soon as any cell has none. Cells scoring
    // 1.5 and 0.5 give 2.0; if there are no cells the result is 0.0.
    double sum = 0;
    for (CellTopicStats stats : cellStats.values()) {
      Double score = stats.getEligibleTopicsForRebalanceInitialScore(topic);
      if (score == null) {
        return null;
      }
      sum += score;
    }
    return sum;
  }

  @Override
  public double getTopicImbalanceScore(String topic, ClusterModel clusterModel) {
    // With no cells the score is 0.0.
    return cellStats.values().stream().mapToDouble(s -> s.getTopicImbalanceScore(topic, clusterModel)).sum();
  }

  @Override
  public double getTopicImbalanceScore(String topic, ClusterModel clusterModel, Broker broker) {
    return of(broker).getTopicImbalanceScore(topic, clusterModel, broker);
  }

  @Override
  public void logChangeInTopicImbalanceScore(String topic, ClusterModel clusterModel) {
    forEachCell(s -> s.logChangeInTopicImbalanceScore(topic, clusterModel));
  }

  @Override
  public Set<Broker> getEligibleDestinationBrokers(ClusterModel clusterModel, Broker sourceBroker) {
    return of(sourceBroker).getEligibleDestinationBrokers(clusterModel, sourceBroker);
  }

  @Override
  public Set<Broker> getEligibleSourceBrokers(ClusterModel clusterModel, Broker destinationBroker) {
    return of(destinationBroker).getEligibleSourceBrokers(clusterModel, destinationBroker);
  }

  @Override
  public boolean hasMoreTopicLeadersForRack(String rack) {
    // True if any single cell has more leaders for the rack, even if the others have fewer.
    return anyCell(s -> s.hasMoreTopicLeadersForRack(rack));
  }

  @Override
  public boolean hasLessTopicLeadersForRack(String rack) {
    return anyCell(s -> s.hasLessTopicLeadersForRack(rack));
  }

  @Override
  public boolean canAccommodateMoreTopicLeadersForRack(String rack) {
    return anyCell(s -> s.canAccommodateMoreTopicLeadersForRack(rack));
  }

  @Override
  public boolean canAccommodateMoreTopicLeadersForRack(String rack, Broker broker) {
    return of(broker).canAccommodateMoreTopicLeadersForRack(rack, broker);
  }

  @Override
  public int numTopicLeadersThatCanBeMovedToRack(String rack) {
    // The total that could move, with each cell's share clamped at zero by sumOverCells.
    return sumOverCells(s -> s.numTopicLeadersThatCanBeMovedToRack(rack));
  }

  @Override
  public boolean metRackTopicLeadersUpperBound(String rack) {
    // The rack meets its upper bound only if it does in every cell.
    return allCells(s -> s.metRackTopicLeadersUpperBound(rack));
  }

  @Override
  public boolean canReleaseMoreTopicLeadersForRack(String rack) {
    return anyCell(s -> s.canReleaseMoreTopicLeadersForRack(rack));
  }

  @Override
  public boolean canReleaseMoreTopicLeadersForRack(String rack, Broker broker) {
    return of(broker).canReleaseMoreTopicLeadersForRack(rack, broker);
  }

  @Override
  public int numTopicLeadersThatCanBeMovedFromRack(String rack) {
    return sumOverCells(s -> s.numTopicLeadersThatCanBeMovedFromRack(rack));
  }

  @Override
  public boolean metRackTopicLeadersLowerBound(String rack) {
    // Like the upper bound, the lower bound must hold in every cell.
    return allCells(s -> s.metRackTopicLeadersLowerBound(rack));
  }

  @Override
  public boolean isCurrentTopicLeadersCountAtUpperBoundForRack(String rack, Broker broker) {
    return of(broker).isCurrentTopicLeadersCountAtUpperBoundForRack(rack, broker);
  }

  @Override
  public boolean isCurrentTopicLeadersCountAtLowerBoundForRack(String rack, Broker broker) {
    return of(broker).isCurrentTopicLeadersCountAtLowerBoundForRack(rack, broker);
  }

  @Override
  public void incrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
    // Only the broker's cell changes; the other cells' counts for the rack stay as they are.
    of(broker).incrementCurrentTopicLeadersPerRack(rack, broker, count);
  }

  @Override
  public void decrementCurrentTopicLeadersPerRack(String rack, Broker broker, Integer count) {
    of(broker).decrementCurrentTopicLeadersPerRack(rack, broker, count);
  }

  @Override
  public void initializeRackRelatedTopicLeaderDistribution(ClusterModel clusterModel, String topic) {
    forEachCell(s -> s.initializeRackRelatedTopicLeaderDistribution(clusterModel, topic));
  }

  /**
   * Each cell counts brokers per rack itself, from the same model.
   */
  @Override
  public void initializeBrokersCountPerRack(ClusterModel clusterModel) {
    forEachCell(s -> s.initializeBrokersCountPerRack(clusterModel));
  }

  @Override
  public void initializeTopicsToRebalanceInitialScores(ClusterModel clusterModel, TopicImbalanceScoreType scoreType) {
    // The score type is passed unchanged to every cell.
    forEachCell(s -> s.initializeTopicsToRebalanceInitialScores(clusterModel, scoreType));
  }
}
