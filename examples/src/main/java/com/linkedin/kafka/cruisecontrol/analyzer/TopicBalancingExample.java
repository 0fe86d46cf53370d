package com.linkedin.kafka.cruisecontrol.analyzer;

import com.linkedin.kafka.cruisecontrol.analyzer.goals.Goal;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.IncrementalTopicReplicaDistributionGoal;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.OptimizationResult;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.BrokerStats;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.ClusterModelStats;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;
import com.linkedin.kafka.cruisecontrol.model.util.ClusterModelStatsComparator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.kafka.common.TopicPartition;

/**
 * Does the goal optimizer's part for {@link IncrementalTopicReplicaDistributionGoal}: builds a cluster model of three
 * racks of two brokers, runs the goal on it as the optimizer does, with the goal's stats comparator judging the
 * outcome, and prints each topic's leaders and followers per broker and what the goal reported.
 * Arguments: {@code [maxReassignmentsPerRun] [cells]}; with {@code cells}, even brokers form cell 0, odd ones cell 1.
 */
public class TopicBalancingExample {

  /**
   * What a run of one goal came to: the goal's own result, and the optimizer's.
   */
  public record Run(OptimizationResult goalResult, OptimizerResult optimizerResult) {
  }

  public static void main(String[] args) throws Exception {
    int maxReassignments = args.length > 0 ? Integer.parseInt(args[0]) : 1000;
    ClusterModel model = sampleCluster(args.length > 1 && args[1].equals("cells"));
    Goal goal = new IncrementalTopicReplicaDistributionGoal(new BalancingConstraint(new KafkaCruiseControlConfig(Map.of(
        KafkaCruiseControlConfig.TOPIC_BALANCING_MAX_REASSIGNMENTS_PER_ITERATION_CONFIG, maxReassignments))));
    print(model, "Before");
    Run run = optimize(model, goal, new OptimizationOptions.Builder().build());
    print(model, "After");
    System.out.printf("%s: %s, %d proposals accepted, balanced topics %s%n", goal.name(), run.goalResult().status(),
        run.goalResult().proposalStats().proposalsAccepted(), model.balancedTopics());
  }

  /**
   * Brokers 0 to 5, two a rack, and two topics of replication factor 2: t1 with all 12 leaders on brokers 0 and 1 and
   * their followers on brokers 2 and 3, and t2 with one leader a broker, except that broker 0 leads in broker 5's place.
   * With cells, every replica of t1 stays in the cell of its leader.
   */
  public static ClusterModel sampleCluster(boolean cells) {
    ClusterModel model = new ClusterModel();
    for (int id = 0; id < 6; id++) {
      model.createBroker("rack" + id / 2, id, cells ? id % 2 : null);
    }
    for (int p = 0; p < 12; p++) {
      model.createReplica(p % 2, new TopicPartition("t1", p), true);
      model.createReplica(2 + p % 2, new TopicPartition("t1", p), false);
    }
    for (int p = 0; p < 6; p++) {
      model.createReplica(p == 5 ? 0 : p, new TopicPartition("t2", p), true);
      model.createReplica((p + 2) % 6, new TopicPartition("t2", p), false);
    }
    return model;
  }

  /**
   * Runs a goal as the goal optimizer does, after the goals before it (none here).
   *
   * @throws OptimizationFailureException if the goal's comparator finds the model worse afterwards.
   */
  public static Run optimize(ClusterModel model, Goal goal, OptimizationOptions options)
      throws OptimizationFailureException {
    BrokerStats brokerStats = model.brokerStats();
    ClusterModelStats before = new ClusterModelStats(model);
    OptimizationResult result = goal.optimize(model, Set.of(), options);
    ClusterModelStatsComparator comparator = goal.clusterModelStatsComparator();
    if (comparator.compare(new ClusterModelStats(model), before) < 0) {
      throw new OptimizationFailureException(comparator.explainLastComparison());
    }
    return new Run(result, new OptimizerResult(brokerStats, Map.of(goal.name(), result.proposalStats())));
  }

  private static void print(ClusterModel model, String title) {
    System.out.println(title + ", per broker " + model.allBrokers().stream().map(b -> b.id() + "").collect(Collectors.joining(",")) + ":");
    for (String topic : model.topics()) {
      System.out.printf("  %s leaders %s followers %s, imbalance score %.1f%n", topic,
          model.allBrokers().stream().map(b -> b.numLeaderReplicasOfTopicInBroker(topic)).collect(Collectors.toList()),
          model.allBrokers().stream().map(b -> b.numFollowerReplicasOfTopicInBroker(topic)).collect(Collectors.toList()),
          model.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED));
    }
  }
}
