package com.linkedin.kafka.cruisecontrol.model;

import com.linkedin.kafka.cruisecontrol.common.Statistic;
import java.util.Map;
import java.util.Set;

/**
 * Statistics of a cluster model at one moment, which goals compare before and after they optimize.
 */
public class ClusterModelStats {
  private final Map<Statistic, Number> topicLeaderReplicaStats;
  private final Map<Statistic, Number> topicFollowerReplicaStats;

  public ClusterModelStats(ClusterModel clusterModel) {
    topicLeaderReplicaStats = Map.of(Statistic.ST_DEV, topicReplicaStDev(clusterModel, true));
    topicFollowerReplicaStats = Map.of(Statistic.ST_DEV, topicReplicaStDev(clusterModel, false));
  }

  /**
   * Statistics of the per-topic leader counts on the alive brokers, each taken from its topic's mean.
   */
  public Map<Statistic, Number> topicLeaderReplicaStats() {
    return topicLeaderReplicaStats;
  }

  /**
   * Statistics of the per-topic follower counts on the alive brokers, each taken from its topic's mean.
   */
  public Map<Statistic, Number> topicFollowerReplicaStats() {
    return topicFollowerReplicaStats;
  }

  private static double topicReplicaStDev(ClusterModel clusterModel, boolean leaders) {
    Set<Broker> brokers = clusterModel.aliveBrokers();
    double sumOfSquares = 0;
    long values = 0;
    for (String topic : clusterModel.topics()) {
      double mean = brokers.stream().mapToInt(b -> ClusterModel.count(b, topic, leaders)).average().orElse(0);
      for (Broker broker : brokers) {
        double deviation = ClusterModel.count(broker, topic, leaders) - mean;
        sumOfSquares += deviation * deviation;
        values++;
      }
    }
    return values == 0 ? 0 : Math.sqrt(sumOfSquares / values);
  }
}
