package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ActionAcceptance;
import com.linkedin.kafka.cruisecontrol.analyzer.ActionType;
import com.linkedin.kafka.cruisecontrol.analyzer.BalancingActionsLog;
import com.linkedin.kafka.cruisecontrol.analyzer.BalancingConstraint;
import com.linkedin.kafka.cruisecontrol.analyzer.OptimizationOptions;
import com.linkedin.kafka.cruisecontrol.analyzer.PartitionBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.internals.DetailedProposal;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.metrics.OptimizationMetrics;
import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.Replica;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A goal that balances the cluster one topic at a time: it sets up its state, rebalances each topic that needs it,
 * most imbalanced first, then settles its state.
 */
public abstract class AbstractTopicGoal implements Goal {
  protected BalancingConstraint balancingConstraint;
  protected ProposalStats.Builder proposalStatsBuilder = new ProposalStats.Builder();
  protected OptimizationResult.Builder optimizationResultBuilder = new OptimizationResult.Builder();
  protected boolean finished;

  @Override
  public OptimizationResult optimize(ClusterModel clusterModel, Set<Goal> optimizedGoals,
                                     OptimizationOptions optimizationOptions) throws OptimizationFailureException {
    proposalStatsBuilder = new ProposalStats.Builder();
    optimizationResultBuilder = new OptimizationResult.Builder();
    finished = false;
    initGoalState(clusterModel, optimizationOptions, Optional.empty());
    for (String topic : topicsToRebalance(clusterModel, optimizationOptions.excludedTopics())) {
      rebalanceForTopic(topic, clusterModel, optimizedGoals, optimizationOptions);
    }
    updateGoalState(clusterModel, optimizationOptions.excludedTopics());
    return optimizationResultBuilder.build(proposalStatsBuilder.build());
  }

  protected abstract void initGoalState(ClusterModel clusterModel, OptimizationOptions optimizationOptions,
                                        Optional<OptimizationMetrics> optimizationMetricsOpt);

  public abstract void rebalanceForTopic(String topic, ClusterModel clusterModel, Set<Goal> optimizedGoals,
                                         OptimizationOptions optimizationOptions);

  protected abstract void updateGoalState(ClusterModel clusterModel, Set<String> excludedTopics)
      throws OptimizationFailureException;

  protected abstract double getTopicImbalanceScore(String topic, ClusterModel clusterModel);

  /**
   * Whether this goal itself wants the action applied.
   */
  public abstract boolean replicaActionSelfSatisfied(ClusterModel clusterModel, ReplicaBalancingAction action);

  public abstract boolean partitionActionSelfSatisfied(ClusterModel clusterModel, PartitionBalancingAction action);

  /**
   * The topics that are not excluded and not balanced, the most imbalanced first.
   */
  protected List<String> topicsToRebalance(ClusterModel clusterModel, Set<String> excludedTopics) {
    Map<String, Double> scores = clusterModel.topics().stream().filter(t -> !excludedTopics.contains(t))
        .collect(Collectors.toMap(t -> t, t -> getTopicImbalanceScore(t, clusterModel)));
    return scores.keySet().stream().filter(t -> scores.get(t) > 0)
        .sorted(Comparator.comparing((String t) -> scores.get(t)).reversed().thenComparing(t -> t))
        .collect(Collectors.toList());
  }

  /**
   * Tries the actions in turn and applies the first one that a candidate broker allows.
   *
   * @return the broker the replica or leadership went to, or null if none was applied.
   */
  protected Broker maybeApplyBalancingActions(ClusterModel clusterModel, Replica replica,
                                              Collection<Broker> candidateBrokers, List<ActionType> actions,
                                              Set<Goal> optimizedGoals, OptimizationOptions optimizationOptions,
                                              Optional<DetailedProposal.Builder> detailedProposalsBuilder,
                                              Optional<BalancingActionsLog> balancingActionsLogOpt) {
    for (ActionType action : actions) {
      Broker destination = maybeApplyBalancingAction(clusterModel, replica, candidateBrokers, action, optimizedGoals,
          optimizationOptions, detailedProposalsBuilder, balancingActionsLogOpt);
      if (destination != null) {
        return destination;
      }
    }
    return null;
  }

  protected Broker maybeApplyBalancingAction(ClusterModel clusterModel, Replica replica,
                                             Collection<Broker> candidateBrokers, ActionType action,
                                             Set<Goal> optimizedGoals, OptimizationOptions optimizationOptions,
                                             Optional<DetailedProposal.Builder> detailedProposalsBuilder,
                                             Optional<BalancingActionsLog> balancingActionsLogOpt) {
    return maybeApplyBalancingAction(clusterModel, replica, candidateBrokers, action, optimizedGoals,
        optimizationOptions, null, detailedProposalsBuilder, balancingActionsLogOpt);
  }

  /**
   * Applies the action to the replica with the first candidate broker that can take it, that this goal wants it for,
   * and that every goal optimized before accepts.
   *
   * @return the broker the replica or leadership went to, or null if none was applied.
   */
  protected Broker maybeApplyBalancingAction(ClusterModel clusterModel, Replica replica,
                                             Collection<Broker> candidateBrokers, ActionType action,
                                             Set<Goal> optimizedGoals, OptimizationOptions optimizationOptions,
                                             DetailedProposal.DetailedReasonBuilder detailedReason,
                                             Optional<DetailedProposal.Builder> detailedProposalsBuilder,
                                             Optional<BalancingActionsLog> balancingActionsLogOpt) {
    Broker source = replica.broker();
    for (Broker destination : candidateBrokers) {
      if (!canTake(replica, destination, action)) {
        continue;
      }
      ReplicaBalancingAction proposal =
          new ReplicaBalancingAction(replica.topicPartition(), source.id(), destination.id(), action);
      if (replicaActionSelfSatisfied(clusterModel, proposal) && optimizedGoals.stream()
          .allMatch(goal -> goal.replicaActionAcceptance(proposal, clusterModel) == ActionAcceptance.ACCEPT)) {
        BalancingActionsLog.apply(clusterModel, proposal);
        balancingActionsLogOpt.ifPresent(log -> log.log(proposal));
        proposalStatsBuilder.trackProposalAccepted();
        optimizationResultBuilder.addReplicaChange(name());
        return destination;
      }
    }
    return null;
  }

  // A replica moves to an eligible broker that holds none of its partition; leadership goes to one that holds a follower.
  // A swap is a partition action, which is not applied one replica at a time.
  private static boolean canTake(Replica replica, Broker destination, ActionType action) {
    boolean holdsPartition = destination.replica(replica.topicPartition()) != null;
    return switch (action) {
      case INTER_BROKER_REPLICA_MOVEMENT -> destination.isEligibleDestination() && !holdsPartition;
      case LEADERSHIP_MOVEMENT -> destination.isEligibleDestination() && replica.isLeader() && holdsPartition
          && destination != replica.broker();
      case INTER_BROKER_REPLICA_SWAP -> false;
    };
  }
}
