package com.linkedin.kafka.cruisecontrol.model;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.kafka.common.TopicPartition;

/**
 * A broker in the cluster model: its rack, its cell (null where cells are off), its load and its replicas.
 */
public class Broker {
  /**
   * What the balancer may do with a broker.
   */
  public enum Strategy {
    /** Alive; gives and takes replicas. */
    ELIGIBLE(true, true, true),
    /** Alive but demoted: may only give replicas away. */
    DEMOTED(true, true, false),
    /** Alive but left out of balancing: neither gives nor takes replicas. */
    EXCLUDED(true, false, false),
    /** Dead: its replicas are offline and may only move away. */
    DEAD(false, true, false);

    private final boolean alive;
    private final boolean eligibleSource;
    private final boolean eligibleDestination;

    Strategy(boolean alive, boolean eligibleSource, boolean eligibleDestination) {
      this.alive = alive;
      this.eligibleSource = eligibleSource;
      this.eligibleDestination = eligibleDestination;
    }

    public boolean isEligibleDestination() {
      return eligibleDestination;
    }
  }

  private final int id;
  private final Rack rack;
  private final Cell cell;
  private final Load load = new Load();
  private final Map<TopicPartition, Replica> replicas = new LinkedHashMap<>();
  private Strategy strategy = Strategy.ELIGIBLE;

  Broker(int id, Rack rack, Cell cell) {
    this.id = id;
    this.rack = rack;
    this.cell = cell;
  }

  public int id() {
    return id;
  }

  public Rack rack() {
    return rack;
  }

  public Cell cell() {
    return cell;
  }

  public Load load() {
    return load;
  }

  public Strategy strategy() {
    return strategy;
  }

  public void setStrategy(Strategy strategy) {
    this.strategy = strategy;
  }

  public boolean isAlive() {
    return strategy.alive;
  }

  public boolean isEligibleSource() {
    return strategy.eligibleSource;
  }

  public boolean isEligibleDestination() {
    return strategy.isEligibleDestination();
  }

  public Replica replica(TopicPartition topicPartition) {
    return replicas.get(topicPartition);
  }

  public Collection<Replica> replicas() {
    return Collections.unmodifiableCollection(replicas.values());
  }

  public int numReplicas() {
    return replicas.size();
  }

  public int numLeaderReplicas() {
    return (int) replicas.values().stream().filter(Replica::isLeader).count();
  }

  public Collection<Replica> leaderReplicasOfTopicInBroker(String topic) {
    return replicasOfTopic(topic, true);
  }

  public Collection<Replica> followerReplicasOfTopicInBroker(String topic) {
    return replicasOfTopic(topic, false);
  }

  public int numLeaderReplicasOfTopicInBroker(String topic) {
    return replicasOfTopic(topic, true).size();
  }

  public int numFollowerReplicasOfTopicInBroker(String topic) {
    return replicasOfTopic(topic, false).size();
  }

  public int numReplicasOfTopicInBroker(String topic) {
    return (int) replicas.keySet().stream().filter(tp -> tp.topic().equals(topic)).count();
  }

  // A copy, so that callers may move the replicas while they go through it.
  private List<Replica> replicasOfTopic(String topic, boolean leaders) {
    return replicas.values().stream()
        .filter(r -> r.topicPartition().topic().equals(topic) && r.isLeader() == leaders)
        .collect(Collectors.toList());
  }

  void addReplica(Replica replica) {
    replicas.put(replica.topicPartition(), replica);
  }

  void removeReplica(TopicPartition topicPartition) {
    replicas.remove(topicPartition);
  }

  @Override
  public String toString() {
    return "Broker " + id;
  }
}
