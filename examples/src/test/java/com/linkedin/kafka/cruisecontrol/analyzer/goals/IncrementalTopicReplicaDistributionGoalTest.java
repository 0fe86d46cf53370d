/*
 * Checks the incremental topic replica distribution goal by running it through
 * TopicBalancingExample.optimize on the sample clusters from TopicBalancingExample.sampleCluster.
 * After each run the tests read the model back: the per-broker leader and follower counts of topic
 * t1, the set the model reports as balanced, and the goal's result status and accepted-proposal
 * count. The goal helper sets only the per-iteration reassignment cap, so the tests differ by that
 * cap: 1000 lets a run finish and 2 stops it early. One test asks the optimized goal to judge
 * other goals' actions, and one scores plain count lists with no optimization at all.
 */
package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.linkedin.kafka.cruisecontrol.analyzer.ActionAcceptance;
import com.linkedin.kafka.cruisecontrol.analyzer.ActionType;
import com.linkedin.kafka.cruisecontrol.analyzer.BalancingConstraint;
import com.linkedin.kafka.cruisecontrol.analyzer.OptimizationOptions;
import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.TopicBalancingExample;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.Replica;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.kafka.common.TopicPartition;
import org.junit.jupiter.api.Test;

class IncrementalTopicReplicaDistributionGoalTest {

  /**
   * The config map holds only the reassignment cap, so the cap is the one setting that varies
   * between tests.
   */
  private static IncrementalTopicReplicaDistributionGoal goal(int maxReassignmentsPerRun) {
    return new IncrementalTopicReplicaDistributionGoal(new BalancingConstraint(new KafkaCruiseControlConfig(Map.of(
        KafkaCruiseControlConfig.TOPIC_BALANCING_MAX_REASSIGNMENTS_PER_ITERATION_CONFIG, maxReassignmentsPerRun))));
  }

  private static TopicBalancingExample.Run optimize(ClusterModel model, Goal goal) throws Exception {
    // An empty builder gives default optimization options, so runs differ only by the cluster and
    // the goal's cap.
    return TopicBalancingExample.optimize(model, goal, new OptimizationOptions.Builder().build());
  }

  /**
   * Every broker must hold exactly two leaders and two followers of t1. Comparing both counts as
   * one list shows both in a failure message, and broker.toString() names the broker that failed.
   */
  private static void assertEvenShares(ClusterModel model) {
    for (Broker broker : model.allBrokers()) {
      assertEquals(List.of(2, 2), List.of(broker.numLeaderReplicasOfTopicInBroker("t1"),
          broker.numFollowerReplicasOfTopicInBroker("t1")), broker.toString());
    }
  }

  @Test
  void balancesEveryTopicAndReportsSuccess() throws Exception {
    ClusterModel model = TopicBalancingExample.sampleCluster(false);
    TopicBalancingExample.Run run = optimize(model, goal(1000));
    assertEvenShares(model);
    assertEquals(Set.of("t1", "t2"), model.balancedTopics());
    assertEquals(OptimizationResult.Status.SUCCESSFUL, run.goalResult().status());
    // Twenty is the exact number of moves the goal makes on this sample cluster. It changes if the
    // sample cluster or the goal's choice of moves changes.
    assertEquals(20, run.goalResult().proposalStats().proposalsAccepted());
  }

  @Test
  void stopsAtTheCapAndReportsWorkLeft() throws Exception {
    ClusterModel model = TopicBalancingExample.sampleCluster(false);
    // A cap of two reassignments is enough to finish t1 but not t2. The run therefore reports
    // IN_PROGRESS, not a failure, and t2 keeps a nonzero score of 2.0.
    TopicBalancingExample.Run run = optimize(model, goal(2));
    assertEquals(Set.of("t1"), model.balancedTopics());
    assertEquals(2.0, model.topicImbalanceScore("t2", TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED));
    assertEquals(OptimizationResult.Status.IN_PROGRESS, run.goalResult().status());
  }

  @Test
  void balancesWithinEachCell() throws Exception {
    // The true flag builds the cluster with cells. The loop below requires every t1 replica to sit
    // in the cell numbered partition % 2; for example, partition 3 must stay in cell 1. Balancing
    // must never move a replica across cells.
    ClusterModel model = TopicBalancingExample.sampleCluster(true);
    optimize(model, goal(1000));
    assertEvenShares(model);
    for (Broker broker : model.allBrokers()) {
      for (Replica replica : broker.replicas()) {
        if (replica.topicPartition().topic().equals("t1")) {
          assertEquals(replica.topicPartition().partition() % 2, broker.cell().id(), replica.toString());
        }
      }
    }
  }

  @Test
  void acceptsOnlyActionsOfOtherGoalsThatKeepTheTopicBalanced() throws Exception {
    ClusterModel model = TopicBalancingExample.sampleCluster(false);
    IncrementalTopicReplicaDistributionGoal goal = goal(1000);
    optimize(model, goal);
    // After balancing, broker 0 holds two t1 followers. One of them is picked, together with a
    // broker holding no replica of its partition and the broker holding that partition's leader.
    Replica follower = model.broker(0).followerReplicasOfTopicInBroker("t1").iterator().next();
    TopicPartition tp = follower.topicPartition();
    Broker other = model.allBrokers().stream().filter(b -> b.replica(tp) == null).findFirst().orElseThrow();
    Broker leader = model.allBrokers().stream().filter(b -> b.replica(tp) != null && b.replica(tp).isLeader()).findFirst().orElseThrow();
    // Moving this follower would leave broker 0 with one t1 follower and the other broker with
    // three. The counts then differ by two, so the goal rejects the move.
    assertEquals(ActionAcceptance.REPLICA_REJECT, goal.replicaActionAcceptance(
        new ReplicaBalancingAction(tp, 0, other.id(), ActionType.INTER_BROKER_REPLICA_MOVEMENT), model));
    // Handing leadership to broker 0 leaves every broker's total of t1 replicas at four. The test
    // expects this accepted, even though leader counts shift to three and one.
    assertEquals(ActionAcceptance.ACCEPT, goal.replicaActionAcceptance(
        new ReplicaBalancingAction(tp, leader.id(), 0, ActionType.LEADERSHIP_MOVEMENT), model));
  }

  @Test
  void scoresZeroExactlyWhenNoTwoBrokersDifferByMoreThanOne() {
    // An empty model is built only to reach the scoring method; the counts are passed in directly.
    ClusterModel model = new ClusterModel();
    assertEquals(0.0, model.replicaDistributionImbalanceScore(List.of(3, 2, 2)));
    assertEquals(0.0, model.replicaDistributionImbalanceScore(List.of(2, 2, 2)));
    // With counts 3, 2, 1 the largest and smallest differ by two, so the score must be above zero.
    // With 4, 1, 1 they differ by three, so the score must be higher still. Lists 3, 2, 2 and 2,
    // 2, 2 differ by at most one and score zero.
    double oneMoveAway = model.replicaDistributionImbalanceScore(List.of(3, 2, 1));
    assertTrue(oneMoveAway > 0 && model.replicaDistributionImbalanceScore(List.of(4, 1, 1)) > oneMoveAway);
  }
}
