package com.linkedin.kafka.cruisecontrol.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.apache.kafka.common.TopicPartition;

/**
 * The balancer's in-memory picture of a cluster: racks, cells, brokers and the replicas on them. The balancing goals
 * move replicas and leadership in it; the moves it went through are kept as its actions history.
 */
public class ClusterModel {
  private static final Comparator<Broker> BY_ID = Comparator.comparingInt(Broker::id);

  private final SortedMap<String, Rack> racks = new TreeMap<>();
  private final SortedMap<Integer, Broker> brokers = new TreeMap<>();
  private final SortedMap<Integer, Cell> cells = new TreeMap<>();
  private final Map<String, List<Integer>> tenantCellIds = new HashMap<>();
  private final Set<String> topics = new TreeSet<>();
  private final List<ActionHistoryItem> actionsHistory = new ArrayList<>();

  /**
   * Adds a broker on the given rack, in the given cell (null where cells are off).
   */
  public Broker createBroker(String rackId, int brokerId, Integer cellId) {
    Rack rack = racks.computeIfAbsent(rackId, Rack::new);
    Broker broker = new Broker(brokerId, rack, cellId == null ? null : cells.computeIfAbsent(cellId, Cell::new));
    rack.addBroker(broker);
    brokers.put(brokerId, broker);
    return broker;
  }

  public void createReplica(int brokerId, TopicPartition topicPartition, boolean isLeader) {
    Broker broker = brokers.get(brokerId);
    broker.addReplica(new Replica(topicPartition, broker, isLeader));
    topics.add(topicPartition.topic());
  }

  public void setTenantCells(String tenant, List<Integer> cellIds) {
    tenantCellIds.put(tenant, cellIds);
  }

  public List<Integer> tenantCellIds(String tenant) {
    return tenantCellIds.getOrDefault(tenant, List.of());
  }

  public Broker broker(int brokerId) {
    return brokers.get(brokerId);
  }

  public Collection<Broker> allBrokers() {
    return brokers.values();
  }

  public SortedSet<Broker> aliveBrokers() {
    return brokers(Broker::isAlive);
  }

  public SortedSet<Broker> eligibleSourceBrokers() {
    return brokers(Broker::isEligibleSource);
  }

  public SortedSet<Broker> eligibleSourceBrokers(int cellId) {
    return brokers(b -> b.isEligibleSource() && inCell(b, cellId));
  }

  public SortedSet<Broker> eligibleDestinationBrokers() {
    return brokers(Broker::isEligibleDestination);
  }

  public SortedSet<Broker> eligibleDestinationBrokers(int cellId) {
    return brokers(b -> b.isEligibleDestination() && inCell(b, cellId));
  }

  public SortedSet<Broker> eligibleSourceOrDestinationBrokers() {
    return brokers(b -> b.isEligibleSource() || b.isEligibleDestination());
  }

  public Set<String> aliveRackIds() {
    return racks.values().stream().filter(Rack::isAlive).map(Rack::id).collect(Collectors.toCollection(TreeSet::new));
  }

  public Rack rack(String rackId) {
    return racks.get(rackId);
  }

  public Collection<Cell> cells() {
    return cells.values();
  }

  public Cell cell(int cellId) {
    return cells.get(cellId);
  }

  public boolean isCellEnabled() {
    return !cells.isEmpty();
  }

  public Set<String> topics() {
    return topics;
  }

  public Set<String> balancedTopics() {
    return topics.stream().filter(t -> topicImbalanceScore(t, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED) == 0)
        .collect(Collectors.toSet());
  }

  /**
   * The topic's imbalance score over the eligible destination brokers; with cells on, the sum of its scores in the
   * cells, so that it is 0 exactly when the topic is balanced in every cell.
   */
  public double topicImbalanceScore(String topic, TopicImbalanceScoreType scoreType) {
    if (isCellEnabled()) {
      return cells.keySet().stream().mapToDouble(cellId -> topicImbalanceScore(topic, scoreType, cellId)).sum();
    }
    return topicImbalanceScore(topic, scoreType, eligibleDestinationBrokers());
  }

  public double topicImbalanceScore(String topic, TopicImbalanceScoreType scoreType, int cellId) {
    return topicImbalanceScore(topic, scoreType, eligibleDestinationBrokers(cellId));
  }

  private double topicImbalanceScore(String topic, TopicImbalanceScoreType scoreType, Set<Broker> brokers) {
    return switch (scoreType) {
      case REPLICA_DISTRIBUTION_BASED -> calculateTopicReplicaDistributionBasedImbalanceScore(
          replicaDistribution(topic, true, brokers), replicaDistribution(topic, false, brokers));
    };
  }

  public List<Integer> replicaDistributionForTopic(String topic, Boolean isLeader) {
    return replicaDistribution(topic, isLeader, eligibleDestinationBrokers());
  }

  public List<Integer> replicaDistributionForTopic(String topic, Boolean isLeader, int cellId) {
    return replicaDistribution(topic, isLeader, eligibleDestinationBrokers(cellId));
  }

  public int numLeaderReplicasForTopicOnEligibleDestinationBrokers(String topic) {
    return numReplicas(topic, true, eligibleDestinationBrokers());
  }

  public int numLeaderReplicasForTopicOnEligibleDestinationBrokers(String topic, int cellId) {
    return numReplicas(topic, true, eligibleDestinationBrokers(cellId));
  }

  public int numFollowerReplicasForTopicOnEligibleDestinationBrokers(String topic) {
    return numReplicas(topic, false, eligibleDestinationBrokers());
  }

  public int numFollowerReplicasForTopicOnEligibleDestinationBrokers(String topic, int cellId) {
    return numReplicas(topic, false, eligibleDestinationBrokers(cellId));
  }

  /**
   * The imbalance of per-broker replica counts: how far the sum of their squares lies above the least it can be for
   * the same total over as many brokers. That least is reached exactly when no two counts differ by more than one, so
   * the score is 0 for a balanced distribution, and each move from a broker to one with at least two fewer lowers it.
   */
  public double replicaDistributionImbalanceScore(List<Integer> distribution) {
    long brokerCount = distribution.size();
    if (brokerCount == 0) {
      return 0;
    }
    long total = 0;
    long sumOfSquares = 0;
    for (int count : distribution) {
      total += count;
      sumOfSquares += (long) count * count;
    }
    long floor = total / brokerCount;
    long brokersAboveFloor = total % brokerCount;
    return sumOfSquares - brokersAboveFloor * (floor + 1) * (floor + 1) - (brokerCount - brokersAboveFloor) * floor * floor;
  }

  public double calculateTopicReplicaDistributionBasedImbalanceScore(List<Integer> leaderDistribution,
                                                                     List<Integer> followerDistribution) {
    return replicaDistributionImbalanceScore(leaderDistribution) + replicaDistributionImbalanceScore(followerDistribution);
  }

  /**
   * Moves a replica, with its role, from one broker to another.
   */
  public void relocateReplica(TopicPartition topicPartition, int sourceBrokerId, int destinationBrokerId) {
    Broker source = brokers.get(sourceBrokerId);
    Broker destination = brokers.get(destinationBrokerId);
    Replica replica = source.replica(topicPartition);
    source.removeReplica(topicPartition);
    replica.setBroker(destination);
    destination.addReplica(replica);
    actionsHistory.add(new ActionHistoryItem(topicPartition, destinationBrokerId));
  }

  /**
   * Hands a partition's leadership from its replica on one broker to its replica on another.
   */
  public void relocateLeadership(TopicPartition topicPartition, int sourceBrokerId, int destinationBrokerId) {
    brokers.get(sourceBrokerId).replica(topicPartition).setLeadership(false);
    brokers.get(destinationBrokerId).replica(topicPartition).setLeadership(true);
    actionsHistory.add(new ActionHistoryItem(topicPartition, destinationBrokerId));
  }

  /**
   * The moves made in this model so far, oldest first.
   */
  public List<ActionHistoryItem> actionsHistoryItem() {
    return actionsHistory;
  }

  /**
   * The strategy of every broker, as it is now.
   */
  public BrokerStats brokerStats() {
    return new BrokerStats(brokers.values().stream().collect(
        Collectors.toMap(Broker::id, b -> new BrokerStats.SingleBrokerStats(b.strategy()))));
  }

  private SortedSet<Broker> brokers(Predicate<Broker> filter) {
    return brokers.values().stream().filter(filter).collect(Collectors.toCollection(() -> new TreeSet<>(BY_ID)));
  }

  private static boolean inCell(Broker broker, int cellId) {
    return broker.cell() != null && broker.cell().id() == cellId;
  }

  private static int numReplicas(String topic, boolean leaders, Set<Broker> brokers) {
    return brokers.stream().mapToInt(b -> count(b, topic, leaders)).sum();
  }

  static int count(Broker broker, String topic, boolean leaders) {
    return leaders ? broker.numLeaderReplicasOfTopicInBroker(topic) : broker.numFollowerReplicasOfTopicInBroker(topic);
  }

  // Per-broker counts, largest first, cut to the number of such replicas, since no more brokers can hold one.
  private static List<Integer> replicaDistribution(String topic, boolean leaders, Set<Broker> brokers) {
    return brokers.stream().map(b -> count(b, topic, leaders)).sorted(Comparator.reverseOrder())
        .limit(numReplicas(topic, leaders, brokers)).collect(Collectors.toList());
  }

  /**
   * A move made in the model: the partition and the broker it went to.
   */
  public static final class ActionHistoryItem {
    private final TopicPartition topicPartition;
    private final int destinationBrokerId;

    ActionHistoryItem(TopicPartition topicPartition, int destinationBrokerId) {
      this.topicPartition = topicPartition;
      this.destinationBrokerId = destinationBrokerId;
    }

    public TopicPartition getTopicPartition() {
      return topicPartition;
    }

    public int getDestinationBrokerId() {
      return destinationBrokerId;
    }
  }
}
