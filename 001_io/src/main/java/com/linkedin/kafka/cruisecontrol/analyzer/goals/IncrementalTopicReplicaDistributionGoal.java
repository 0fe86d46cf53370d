package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ActionAcceptance;
import com.linkedin.kafka.cruisecontrol.analyzer.ActionType;
import com.linkedin.kafka.cruisecontrol.analyzer.AnalyzerUtils;
import com.linkedin.kafka.cruisecontrol.analyzer.BalancingActionsLog;
import com.linkedin.kafka.cruisecontrol.analyzer.BalancingConstraint;
import com.linkedin.kafka.cruisecontrol.analyzer.OptimizationOptions;
import com.linkedin.kafka.cruisecontrol.analyzer.PartitionBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.TopicPartitionMovement;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.internals.DetailedProposal;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.metrics.OptimizationMetrics;
import com.linkedin.kafka.cruisecontrol.common.Statistic;
import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.Cell;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.ClusterModelStats;
import com.linkedin.kafka.cruisecontrol.model.Replica;
import com.linkedin.kafka.cruisecontrol.model.TopicImbalanceScoreType;
import com.linkedin.kafka.cruisecontrol.model.util.ClusterModelStatsComparator;
import com.linkedin.kafka.cruisecontrol.monitor.ModelCompletenessRequirements;

import io.confluent.databalancer.DatabalancerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A topic replica distribution goal based on AbstractTopicGoal.
 * It can rebalance topics incrementally over multiple rounds.
 */
public class IncrementalTopicReplicaDistributionGoal extends AbstractTopicGoal {
  private static final Logger LOG = LoggerFactory.getLogger(IncrementalTopicReplicaDistributionGoal.class);
  private TopicStats topicStats;
  // shouldTrigger indicates if this goal should trigger a self heal operation.
  private Boolean shouldTrigger;
  private int numProposedReassignments = 0;
  private Mode runMode;
  private Set<String> eligibleReplicaMoves;

  public IncrementalTopicReplicaDistributionGoal() {
    super();
    this.shouldTrigger = false;
    this.runMode = Mode.DEFAULT;
    this.eligibleReplicaMoves = Collections.emptySet();
  }

  public IncrementalTopicReplicaDistributionGoal(BalancingConstraint balancingConstraint) {
    this();
    this.balancingConstraint = balancingConstraint;
  }

  private boolean isSuspended(Replica replica, ActionType actionType, OptimizationOptions optimizationOptions) {
    // Offline replicas are never suspended, so they can always be moved off even when their
    // movement oscillates.
    return !replica.isCurrentOffline() && optimizationOptions.oscillatingTopicPartitionMovements().contains(
        new TopicPartitionMovement(replica.topicPartition(), actionType));
  }

  @Override
  protected Broker maybeApplyBalancingAction(ClusterModel clusterModel,
                                             Replica sourceReplica,
                                             Collection<Broker> candidateBrokers,
                                             ActionType action,
                                             Set<Goal> optimizedGoals,
                                             OptimizationOptions optimizationOptions,
                                             DetailedProposal.DetailedReasonBuilder detailedReason,
                                             Optional<DetailedProposal.Builder> detailedProposalsBuilder,
                                             Optional<BalancingActionsLog> balancingActionsLogOpt) {
    if (isSuspended(sourceReplica, action, optimizationOptions)) {
      LOG.trace("Did not apply action {} to Replica {} since it is suspended from movement", action, sourceReplica);
      proposalStatsBuilder.trackProposalSuspended();
      return null;
    }

    return super.maybeApplyBalancingAction(
        clusterModel, sourceReplica, candidateBrokers, action, optimizedGoals, optimizationOptions,
        detailedReason, detailedProposalsBuilder, balancingActionsLogOpt);
  }

  @Override
  public ActionAcceptance replicaActionAcceptance(ReplicaBalancingAction proposedAction, ClusterModel clusterModel) {
    Broker sourceBroker = clusterModel.broker(proposedAction.sourceBrokerId());
    Broker destinationBroker = clusterModel.broker(proposedAction.destinationBrokerId());
    String sourceTopic = proposedAction.topic();
    Replica sourceReplica = sourceBroker.replica(proposedAction.topicPartition());

    if (sourceReplica == null) {
      throw new IllegalStateException("Failed to find the replica that's being moved.");
    }

    switch (proposedAction.balancingAction()) {
      case INTER_BROKER_REPLICA_MOVEMENT:
        return isReplicaCountUnderBalanceUpperLimitAfterChange(sourceTopic, sourceReplica, destinationBroker,
                                                               ReplicaDistributionAbstractGoal.ChangeType.ADD)
            && isReplicaCountAboveBalanceLowerLimitAfterChange(sourceTopic, sourceReplica, sourceBroker,
                                                               ReplicaDistributionAbstractGoal.ChangeType.REMOVE)
            ? ActionAcceptance.ACCEPT : ActionAcceptance.REPLICA_REJECT;
      case LEADERSHIP_MOVEMENT:
        return ActionAcceptance.ACCEPT;
      case INTER_BROKER_REPLICA_SWAP:
        // Swaps and all partition actions are always rejected, so other goals cannot make this
        // goal's topic balance worse through them.
        return ActionAcceptance.REPLICA_REJECT;
      default:
        throw new IllegalArgumentException("Unsupported balancing action " + proposedAction.balancingAction() + " is provided.");
    }
  }

  @Override
  public ActionAcceptance partitionActionAcceptance(PartitionBalancingAction proposedAction, ClusterModel clusterModel) {
    return ActionAcceptance.REPLICA_REJECT;
  }

  private boolean isReplicaCountUnderBalanceUpperLimitAfterChange(String topic,
                                                                  Replica replica,
                                                                  Broker destinationBroker,
                                                                  ReplicaDistributionAbstractGoal.ChangeType changeType) {
    int numTopicLeaders = destinationBroker.numLeaderReplicasOfTopicInBroker(topic);
    int numTopicFollowers = destinationBroker.numFollowerReplicasOfTopicInBroker(topic);
    // A dead destination gets an upper limit of 0, so any add is rejected.
    int brokerLeaderBalanceUpperLimit = destinationBroker.isAlive() ? leadersForBrokerForTopicUpperLimit(topic, destinationBroker) : 0;
    int brokerFollowerBalanceUpperLimit = destinationBroker.isAlive() ? followersForBrokerForTopicUpperLimit(topic, destinationBroker) : 0;
    if (changeType == ReplicaDistributionAbstractGoal.ChangeType.ADD) {
      if (replica.isLeader()) {
        return (numTopicLeaders + 1) <= brokerLeaderBalanceUpperLimit;
      } else {
        return (numTopicFollowers + 1) <= brokerFollowerBalanceUpperLimit;
      }
    }
    return true;
  }

  private boolean isReplicaCountAboveBalanceLowerLimitAfterChange(String topic,
                                                                  Replica replica,
                                                                  Broker sourceBroker,
                                                                  ReplicaDistributionAbstractGoal.ChangeType changeType) {
    int numTopicLeaders = sourceBroker.numLeaderReplicasOfTopicInBroker(topic);
    int numTopicFollowers = sourceBroker.numFollowerReplicasOfTopicInBroker(topic);
    // A dead source gets a lower limit of 0, so removing from it always passes.
    int brokerLeaderBalanceLowerLimit = sourceBroker.isAlive() ? leadersForBrokerForTopicLowerLimit(topic, sourceBroker) : 0;
    int brokerFollowerBalanceLowerLimit = sourceBroker.isAlive() ? followersForBrokerForTopicLowerLimit(topic, sourceBroker) : 0;
    if (changeType == ReplicaDistributionAbstractGoal.ChangeType.REMOVE) {
      if (replica.isLeader()) {
        return (numTopicLeaders - 1) >= brokerLeaderBalanceLowerLimit;
      } else {
        return (numTopicFollowers - 1) >= brokerFollowerBalanceLowerLimit;
      }
    }
    return true;
  }

  @Override
  public ClusterModelStatsComparator clusterModelStatsComparator() {
    return new TopicReplicaDistributionGoalStatsComparator();
  }

  @Override
  public ModelCompletenessRequirements clusterModelCompletenessRequirements() {
    // Needs at least one window but accepts any share of monitored partitions.
    return new ModelCompletenessRequirements(1, 0.0, true);
  }

  @Override
  public String name() {
    return IncrementalTopicReplicaDistributionGoal.class.getSimpleName();
  }

  @Override
  public boolean isHardGoal() {
    return false;
  }

  @Override
  public boolean runWithHardGoal() {
    return balancingConstraint.topicBalancingITRDGRunWithHardGoalsEnabled();
  }

  private SortedSet<Broker> brokersToBalanceForAllTopics(ClusterModel clusterModel) {
    // Only brokers that are eligible as a source or a destination take part in the topic rebalance.
    return clusterModel.eligibleSourceOrDestinationBrokers();
  }

  @Override
  protected void initGoalState(ClusterModel clusterModel, OptimizationOptions optimizationOptions,
                               Optional<OptimizationMetrics> optimizationMetricsOpt) {
    initializeRunMode(optimizationOptions);
    topicStats = getTopicStats(clusterModel);

    initializeShouldTrigger(clusterModel, optimizationOptions);

    topicStats.initializeTopicsToRebalanceInitialScores(clusterModel, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED);
    initializeAverageLeaderAndFollowerReplica(clusterModel);
    topicStats.initializeBrokersCountPerRack(clusterModel);
    if (LOG.isDebugEnabled()) {
      logTopicDistributions(LOG::debug, clusterModel, "PRE-BALANCING");
    }
    // Reset the counter for number of reassignments and balance per attempt.
    numProposedReassignments = 0;
  }

  TopicStats getTopicStats(ClusterModel clusterModel) {
    if (clusterModel.isCellEnabled()) {
      LOG.debug("Using CellsTopicStats for topic distribution goal.");
      return new CellsTopicStats(clusterModel);
    } else {
      LOG.debug("Using ClusterTopicStats for topic distribution goal.");
      return new ClusterTopicStats();
    }
  }

  private void initializeRunMode(OptimizationOptions optimizationOptions) {
    runMode = (runWithHardGoal() && optimizationOptions.wereProposalsGeneratedByHardGoals())
              ? Mode.HARD_GOAL_TRIGGERED
              : Mode.DEFAULT;

    LOG.info("iTRDG will run in {} mode", runMode);
  }

  @Override
  public boolean replicaActionSelfSatisfied(ClusterModel clusterModel, ReplicaBalancingAction action) {
    Broker sourceBroker = clusterModel.broker(action.sourceBrokerId());
    Broker destinationBroker = clusterModel.broker(action.destinationBrokerId());
    String sourceRackId = sourceBroker.rack().id();
    String destinationRackId = destinationBroker.rack().id();

    if (!runMode.isReplicaActionAllowed(action, eligibleReplicaMoves)) {
      LOG.trace("rejecting replica movement {}, run mode: {}", action, runMode);
      return false;
    }
    // Check the action condition to self-admit the action or not based on the relocation type and rack-awareness.
    if (!Objects.equals(sourceRackId, destinationRackId) && sourceBroker.replica(action.topicPartition()).isLeader()) {
      return interRackActionSelfSatisfy(clusterModel, action);
    } else if (sourceBroker.replica(action.topicPartition()).isLeader()) {
      return leaderActionSelfSatisfy(clusterModel, action);
    } else {
      return followerActionSelfSatisfy(clusterModel, action);
    }
  }

  @Override
  public boolean partitionActionSelfSatisfied(ClusterModel clusterModel, PartitionBalancingAction action) {
    // Does not involve replica leadership in inter-broker replica swap.
    return false;
  }

  @Override
  protected void updateGoalState(ClusterModel clusterModel, Set<String> excludedTopics) throws OptimizationFailureException {
    // When the goal did not trigger, no statistics or result marks are produced, but finish()
    // still runs.
    if (shouldTrigger) {
      if (LOG.isDebugEnabled()) {
        logTopicDistributions(LOG::debug, clusterModel, "POST-BALANCING");
      }
      Set<String> balancedTopics = topicStats.getEligibleTopicsForRebalance().stream().filter(
              s -> topicStats.getTopicImbalanceScore(s, clusterModel) == 0)
          .collect(Collectors.toSet());
      Set<String> improvedTopics = topicStats.getEligibleTopicsForRebalance().stream().filter(
              s -> topicStats.getTopicImbalanceScore(s, clusterModel) < topicStats.getEligibleTopicsForRebalanceInitialScore(s))
          .collect(Collectors.toSet());
      Set<String> unimprovedTopics = topicStats.getEligibleTopicsForRebalance().stream().filter(
              s -> !improvedTopics.contains(s) && !balancedTopics.contains(s))
          .collect(Collectors.toSet());
      LOG.info("The topic distribution goal managed to improve the following topics {} (out of which the following are even considered completely balanced {}), but it couldn't improve {}",
                improvedTopics, balancedTopics, unimprovedTopics);

      improvedTopics.forEach(t -> topicStats.logChangeInTopicImbalanceScore(t, clusterModel));

      // this goal has been successfully optimized
      optimizationResultBuilder.markSuccessfulOptimization();

      // Re-check the trigger only after shouldTrigger has been used in this round.
      OptimizationOptions options = new OptimizationOptions.Builder().triggeredByGoalViolation(true).build();
      // Re-running the trigger check with triggeredByGoalViolation set tells whether the goal
      // would still fire under detection; this overwrites shouldTrigger and the eligible topic
      // list, so it must come after everything above that reads them.
      boolean stopsBeingTriggering = !initializeShouldTrigger(clusterModel, options);
      LOG.info("Topic distribution goal will stop triggering from the next round: {}", stopsBeingTriggering);
      // The goal has more work only when the per-iteration cap was hit, i.e. rebalancing stopped
      // on the cap rather than on balance.
      boolean hasMoreToRebalance = numProposedReassignments >= balancingConstraint.topicBalancingMaxReassignmentsPerIteration();
      LOG.info("Topic distribution goal can do {} more reassignments which means it has more work for the next round: {}",
          numProposedReassignments, hasMoreToRebalance);
      // In DEFAULT mode the goal is marked in progress only when detection would no longer fire
      // but the cap cut work short, so unfinished balancing is not lost.
      if (runMode.shouldMarkAsInProgress(stopsBeingTriggering, hasMoreToRebalance)) {
        LOG.info("The topic distribution goal will not be triggering in the next self-healing round, marking the goal as 'in progress'");
        optimizationResultBuilder.markInProgressOptimization();
      }
    }
    finish();
  }

  private Set<Broker> getTopicHostBrokers(String topic, ClusterModel clusterModel) {
    if (!clusterModel.isCellEnabled()) {
      return clusterModel.aliveBrokers();
    }
    try {
      List<Cell> tenantCells = DatabalancerUtils.expectedCellsForTenantTopic(clusterModel, topic);
      if (tenantCells.isEmpty()) {
        return clusterModel.aliveBrokers();
      }
      Set<Integer> tenantCellIds = tenantCells.stream().map(Cell::id).collect(Collectors.toSet());
      return clusterModel.aliveBrokers().stream().filter(b -> tenantCellIds.contains(b.cell().id()))
          .collect(Collectors.toSet());
    } catch (OptimizationFailureException e) {
      LOG.info("Received exception while getting expected cells for topic {}. Returning all brokers in the cluster as topic host brokers.", topic, e);
      return clusterModel.aliveBrokers();
    }
  }

  /**
   * Provide debugging information on topic distribution of leader and follower replicas in brokers.
   * </br>
   * What to print?
   * <ol>
   * <li> Maximum and minimum leaders and followers for each broker in the cluster </li>
   * <li> Maximum and minimum allowed leaders and followers for each broker in the cluster </li>
   * </ol>
   */
  private void logTopicDistributions(Consumer<String> logConsumer, ClusterModel clusterModel, String logPrefix) {
    topicStats.getEligibleTopicsForRebalance().forEach(topic -> {

      // LinkedHashMap keeps broker order stable within each log line.
      Map<Integer, Integer> leaderReplicas = new LinkedHashMap<>();
      int maxLeaders = Integer.MIN_VALUE;
      int maxAllowedLeadersForBrokerWithMaxLeaders = Integer.MIN_VALUE;
      int minLeaders = Integer.MAX_VALUE;
      int minRequiredLeadersForBrokerWithMinLeaders = Integer.MAX_VALUE;
      Set<Broker> topicHostBrokers = getTopicHostBrokers(topic, clusterModel);
      topicHostBrokers.forEach(b -> leaderReplicas.put(b.id(), b.leaderReplicasOfTopicInBroker(topic).size()));
      for (Map.Entry<Integer, Integer> entry : leaderReplicas.entrySet()) {
        int currentLeaders = entry.getValue();
        int currentMaxLeaders = leadersForBrokerForTopicUpperLimit(topic, clusterModel.broker(entry.getKey()));
        int currentMinLeaders = leadersForBrokerForTopicLowerLimit(topic, clusterModel.broker(entry.getKey()));
        if (currentMaxLeaders == Integer.MAX_VALUE) {
          continue;
        }
        // On a tie at the maximum, the tightest allowed maximum is kept so the imbalance check
        // below reports a breach if any broker breaches.
        if (currentLeaders >= maxLeaders) {
          if (currentLeaders == maxLeaders
              && currentMaxLeaders < maxAllowedLeadersForBrokerWithMaxLeaders) {
            maxAllowedLeadersForBrokerWithMaxLeaders = currentMaxLeaders;
          } else if (currentLeaders > maxLeaders) {
            maxLeaders = currentLeaders;
            maxAllowedLeadersForBrokerWithMaxLeaders = currentMaxLeaders;
          }
        }
        if (currentLeaders <= minLeaders) {
          if (currentLeaders == minLeaders
              && currentMinLeaders > minRequiredLeadersForBrokerWithMinLeaders) {
            minRequiredLeadersForBrokerWithMinLeaders = currentMinLeaders;
          } else if (currentLeaders < minLeaders) {
            minLeaders = currentLeaders;
            minRequiredLeadersForBrokerWithMinLeaders = currentMinLeaders;
          }
        }
      }

      Map<Integer, Integer> followerReplicas = new LinkedHashMap<>();
      int maxFollowers = Integer.MIN_VALUE;
      int minFollowers = Integer.MAX_VALUE;
      int maxAllowedFollowersForBrokerWithMaxFollowers = Integer.MIN_VALUE;
      int minRequiredFollowersForBrokerWithMinFollowers = Integer.MAX_VALUE;
      topicHostBrokers.forEach(b -> followerReplicas.put(b.id(), b.followerReplicasOfTopicInBroker(topic).size()));
      for (Map.Entry<Integer, Integer> entry : followerReplicas.entrySet()) {
        int currentFollowers = entry.getValue();
        int currentMaxFollowers = followersForBrokerForTopicUpperLimit(topic, clusterModel.broker(entry.getKey()));
        int currentMinFollowers = followersForBrokerForTopicLowerLimit(topic, clusterModel.broker(entry.getKey()));
        if (currentMaxFollowers == Integer.MAX_VALUE) {
          continue;
        }
        if (currentFollowers >= maxFollowers) {
          if (currentFollowers == maxFollowers
              && currentMaxFollowers < maxAllowedFollowersForBrokerWithMaxFollowers) {
            maxAllowedFollowersForBrokerWithMaxFollowers = currentMaxFollowers;
          } else if (currentFollowers > maxFollowers) {
            maxFollowers = currentFollowers;
            maxAllowedFollowersForBrokerWithMaxFollowers = currentMaxFollowers;
          }
        }
        if (currentFollowers <= minFollowers) {
          if (currentFollowers == minFollowers
              && currentMinFollowers > minRequiredFollowersForBrokerWithMinFollowers) {
            minRequiredFollowersForBrokerWithMinFollowers = currentMinFollowers;
          } else if (currentFollowers < minFollowers) {
            minFollowers = currentFollowers;
            minRequiredFollowersForBrokerWithMinFollowers = currentMinFollowers;
          }
        }
      }

      logConsumer.accept(String.format("%s> Distributions for topic '%s': \nLeader difference: %d; \nFollower difference: %d; \nLeader: \n(%s); \nFollower: \n(%s)",
          logPrefix,
          topic,
          maxLeaders - minLeaders,
          maxFollowers - minFollowers,
          leaderReplicas.entrySet().stream().map(e -> String.format("{\"%d\": %d}", e.getKey(), e.getValue()))
                        .collect(Collectors.joining(", \n")),
          followerReplicas.entrySet().stream().map(e -> String.format("{\"%d\": %d}", e.getKey(), e.getValue()))
                          .collect(Collectors.joining(", \n"))));

      if (minLeaders < minRequiredLeadersForBrokerWithMinLeaders
          || maxLeaders > maxAllowedLeadersForBrokerWithMaxLeaders
          || minFollowers < minRequiredFollowersForBrokerWithMinFollowers
          || maxFollowers > maxAllowedFollowersForBrokerWithMaxFollowers) {
        logConsumer.accept(String.format("Topic %s is imbalanced, it has leaders count [%d, %d] for leader bounds [%d, %d], and followers count [%d, %d] for follower bounds [%d, %d], imbalance score: %f",
            topic, minLeaders, maxLeaders, minRequiredLeadersForBrokerWithMinLeaders,
            maxAllowedLeadersForBrokerWithMaxLeaders,
            minFollowers, maxFollowers, minRequiredFollowersForBrokerWithMinFollowers,
            maxAllowedFollowersForBrokerWithMaxFollowers, topicStats.getTopicImbalanceScore(topic, clusterModel)));
      }

    });
  }

  @Override
  public void finish() {
    finished = true;
  }

  @Override
  protected double getTopicImbalanceScore(String topic, ClusterModel clusterModel) {
    return clusterModel.topicImbalanceScore(topic, TopicImbalanceScoreType.REPLICA_DISTRIBUTION_BASED);
  }

  @Override
  public void rebalanceForTopic(String topic, ClusterModel clusterModel, Set<Goal> optimizedGoals,
                                OptimizationOptions optimizationOptions) {
    LOG.debug("Rebalancing topic {}.", topic);

    // HARD_GOAL_TRIGGERED never skips, so the per-iteration reassignment cap and shouldTrigger
    // apply only in DEFAULT mode.
    if (runMode.shouldSkipRebalance(shouldTrigger, numProposedReassignments, balancingConstraint.topicBalancingMaxReassignmentsPerIteration())) {
      LOG.debug("Skipping rebalance for topic {} because the goal is not triggering or the maximum number of reassignments is reached.", topic);
      return;
    }

    // The score and counter are captured before any movement so that
    // revertMovementsIfImbalanceScoreIncreases can restore both.
    double initialTopicImbalanceScore = topicStats.getTopicImbalanceScore(topic, clusterModel);
    int initialNumProposedReassignments = numProposedReassignments;
    // A fresh log per topic makes a revert undo only this topic's movements.
    Optional<BalancingActionsLog> balancingActionsLogOpt = Optional.of(new BalancingActionsLog());

    // Operate on a per-rack level.
    rebalanceRackLeaderReplicaDistribution(clusterModel, optimizedGoals, optimizationOptions, balancingActionsLogOpt, topic);
    // Operate on a per-broker level.
    rebalanceTopicReplicaDistribution(topic, clusterModel, optimizedGoals, optimizationOptions, balancingActionsLogOpt);

    double finalTopicImbalanceScore = topicStats.getTopicImbalanceScore(topic, clusterModel);
    revertMovementsIfImbalanceScoreIncreases(balancingActionsLogOpt, clusterModel, initialTopicImbalanceScore,
        finalTopicImbalanceScore, initialNumProposedReassignments, topic, optimizedGoals, optimizationOptions);
  }

  @Override
  protected List<String> topicsToRebalance(ClusterModel clusterModel, Set<String> excludedTopics) {
    List<String> defaultTopicsToRebalance = super.topicsToRebalance(clusterModel, excludedTopics);
    TopicSelectionResult topicSelectionResult = runMode.topicsToRebalance(clusterModel, defaultTopicsToRebalance);
    eligibleReplicaMoves = topicSelectionResult.eligibleReplicaMoves();
    return topicSelectionResult.topicsToRebalance();
  }

  private void revertMovementsIfImbalanceScoreIncreases(Optional<BalancingActionsLog> balancingActionsLogOpt,
                                                        ClusterModel clusterModel,
                                                        double initialTopicImbalanceScore,
                                                        double finalTopicImbalanceScore,
                                                        int initialNumProposedReassignments,
                                                        String topic,
                                                        Set<Goal> optimizedGoals,
                                                        OptimizationOptions optimizationOpts) {
    if (balancingActionsLogOpt.isEmpty()) {
      return;
    }
    BalancingActionsLog balancingActionsLog = balancingActionsLogOpt.get();
    // Equal scores are kept; only a strict increase reverts the movements.
    if (finalTopicImbalanceScore > initialTopicImbalanceScore) {
      LOG.warn("Topic {} imbalance score increased from {} to {} after the rebalance.", topic,
               initialTopicImbalanceScore, finalTopicImbalanceScore);
      // If the imbalance score increases, revert the movements done for this topic.
      balancingActionsLog.revertActions(clusterModel);
      balancingActionsLog.revertAcceptedProposals(proposalStatsBuilder, null, Optional.of(name()));
      // The counter goes back to its value from before this topic, so reverted moves do not count
      // against the per-iteration cap.
      numProposedReassignments = initialNumProposedReassignments;

      // Attempt to rebalance the topic again on top of the reverted movements, this time without recording the actions.
      rebalanceTopicReplicaDistribution(topic, clusterModel, optimizedGoals, optimizationOpts,
                                        Optional.empty());
    }

    // The counter covers all topics this round, so the summary is removed only while nothing has
    // been proposed for any topic so far.
    if (numProposedReassignments == 0) {
      // If the goal did not propose any movements, remove the goal from the replica change summary.
      optimizationResultBuilder.removeReplicaChange(name());
    }
  }

  private void rebalanceRackLeaderReplicaDistribution(ClusterModel clusterModel,
                                                      Set<Goal> optimizedGoals,
                                                      OptimizationOptions optimizationOpts,
                                                      Optional<BalancingActionsLog> balancingActionsLogOpt,
                                                      String topic) {
    // With no eligible destination no leader can move between racks, so rack statistics are not
    // even initialized.
    int eligibleBrokersCount = clusterModel.eligibleDestinationBrokers().size();
    if (eligibleBrokersCount == 0) {
      LOG.debug("No eligible brokers to move leaders for topic '{}'", topic);
      return;
    }

    // Rack leader counts must be recomputed per topic before the loops below, which update them
    // incrementally through increment and decrement calls.
    topicStats.initializeRackRelatedTopicLeaderDistribution(clusterModel, topic);

    // Try to move leaders from racks with more leaders to racks with less leaders. This is a per-rack operation.
    List<String> rackIds = clusterModel.aliveRackIds().stream()
        .sorted(Comparator.comparingInt((String r) -> clusterModel.rack(r).numLeaderReplicas()).reversed())
        .collect(Collectors.toList());
    for (String rack : rackIds) {
      LOG.debug("Rebalancing leader replica distribution for rack {} for topic '{}'", rack, topic);

      boolean hasMoreLeadersForTopic = topicStats.hasMoreTopicLeadersForRack(rack);
      boolean hasLessLeadersForTopic = topicStats.hasLessTopicLeadersForRack(rack);
      if (hasMoreLeadersForTopic) {
        rebalanceByMovingRackLeaderReplicasOut(rack, topic, clusterModel, optimizedGoals, optimizationOpts,
                                               balancingActionsLogOpt);
      }

      if (hasLessLeadersForTopic) {
        rebalanceByMovingRackLeaderReplicasIn(rack, topic, clusterModel, optimizedGoals, optimizationOpts,
                                              balancingActionsLogOpt);
      }
    }
  }

  private void rebalanceByMovingRackLeaderReplicasOut(String rack,
                                                      String topic,
                                                      ClusterModel clusterModel,
                                                      Set<Goal> optimizedGoals,
                                                      OptimizationOptions optimizationOptions,
                                                      Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // Distribution of topic leaders in candidate racks by leaders moves that we can accept.
    PriorityQueue<String> candidateRacks = clusterModel.aliveRackIds().stream()
        .filter(r -> !r.equals(rack))
        .filter(topicStats::canAccommodateMoreTopicLeadersForRack).collect(
            Collectors.toCollection(() -> new PriorityQueue<>(Comparator
                .<String>comparingInt(r -> topicStats.numTopicLeadersThatCanBeMovedToRack(r) * -1)
                .thenComparingInt(r -> clusterModel.rack(r).numLeaderReplicas())
                .thenComparingInt(r -> clusterModel.rack(r).numReplicas()))));

    // Try to move replicas from source rack to candidate racks until source rack is fixed.
    while (!candidateRacks.isEmpty()) {
      // Get destination rack with the most accepted topic leaders for us to move.
      String destinationRack = candidateRacks.poll();
      // An empty result drops that destination rack for the rest of this call, since it is not
      // re-queued.
      Optional<InterRackMovement> interRackMovement =
          doInterRackLeaderMovement(clusterModel, topic, rack, destinationRack, optimizedGoals,
                                    optimizationOptions, balancingActionsLogOpt);
      if (interRackMovement.isEmpty()) {
        // We couldn't find a movement to the destination rack.
        continue;
      }

      // Do necessary bookkeeping and re-queue the rack, if necessary.
      numProposedReassignments++;
      // Both rack counters must change together, or later bounds checks would work from stale
      // numbers.
      topicStats.incrementCurrentTopicLeadersPerRack(destinationRack, interRackMovement.get().destinationBroker, 1);
      topicStats.decrementCurrentTopicLeadersPerRack(rack, interRackMovement.get().sourceBroker, 1);
      // Returning here stops at the upper bound, even if other racks could still take more
      // leaders.
      if (topicStats.metRackTopicLeadersUpperBound(rack)) {
        // We are done with moving replicas out of the source rack.
        LOG.debug("Rack {} successfully met the leaders upper bound for topic {} by moving out extra replicas.", rack, topic);
        return;
      }

      // A rack is re-queued only while it can take more, which together with the poll ensures the
      // loop ends.
      if (topicStats.canAccommodateMoreTopicLeadersForRack(destinationRack)) {
        // The destination rack can still accept more topic leaders.
        candidateRacks.add(destinationRack);
      }
    }
  }

  private void rebalanceByMovingRackLeaderReplicasIn(String rack,
                                                     String topic,
                                                     ClusterModel clusterModel,
                                                     Set<Goal> optimizedGoals,
                                                     OptimizationOptions optimizationOptions,
                                                     Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // Distribution of acceptable topic leader movements in contributing racks.
    PriorityQueue<String> candidateRacks = clusterModel.aliveRackIds().stream()
        .filter(r -> !r.equals(rack))
        .filter(topicStats::canReleaseMoreTopicLeadersForRack).collect(
            Collectors.toCollection(() -> new PriorityQueue<>(
                Comparator.<String>comparingInt(r -> topicStats.numTopicLeadersThatCanBeMovedFromRack(r)).reversed()))
        );

    // Try to move replicas from candidate racks to the given rack until it is fixed.
    while (!candidateRacks.isEmpty()) {
      // Get source rack with the most acceptable topic leaders to contribute.
      String sourceRack = candidateRacks.poll();
      Optional<InterRackMovement> interRackMovement = doInterRackLeaderMovement(clusterModel, topic, sourceRack, rack,
                                                                                optimizedGoals, optimizationOptions,
                                                                                balancingActionsLogOpt);
      if (interRackMovement.isEmpty()) {
        // We couldn't find a movement from the source rack.
        continue;
      }

      // Do necessary bookkeeping and re-queue the rack, if necessary.
      numProposedReassignments++;
      topicStats.incrementCurrentTopicLeadersPerRack(rack, interRackMovement.get().destinationBroker, 1);
      topicStats.decrementCurrentTopicLeadersPerRack(sourceRack, interRackMovement.get().sourceBroker, 1);
      // Reaching the lower bound ends the pull-in; racks may still differ by up to the bound
      // spread.
      if (topicStats.metRackTopicLeadersLowerBound(rack)) {
        // We are done with moving replicas into the given rack.
        LOG.debug("Rack {} successfully met the leaders lower bound for topic {} by moving out extra replicas.", rack, topic);
        return;
      }

      if (topicStats.canReleaseMoreTopicLeadersForRack(sourceRack)) {
        // The source rack can still release more topic leaders.
        candidateRacks.add(sourceRack);
      }
    }
  }

  private Optional<InterRackMovement> doInterRackLeaderMovement(ClusterModel clusterModel,
                                                                String topic,
                                                                String sourceRack,
                                                                String destinationRack,
                                                                Set<Goal> optimizedGoals,
                                                                OptimizationOptions optimizationOptions,
                                                                Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // Brokers holding the most topic leaders are tried first; brokers with none, or with nothing
    // left to release, are dropped.
    List<Broker> candidateSourceBrokers = clusterModel
        .eligibleSourceBrokers()
        .stream()
        .filter(b -> b.rack().id().equals(sourceRack))
        .filter(b -> topicStats.canReleaseMoreTopicLeadersForRack(sourceRack, b))
        .filter(b -> b.numLeaderReplicasOfTopicInBroker(topic) > 0)
        .sorted(Comparator.comparingInt((Broker b) -> b.numLeaderReplicasOfTopicInBroker(topic)).reversed())
        .collect(Collectors.toList());

    LOG.debug("Doing inter-rack leadership movement for sourceRack {} and destination rack {} and source brokers are: {}",
              sourceRack, destinationRack, candidateSourceBrokers);
    // Pick a source broker that is not satisfied.
    for (Broker sourceBroker : candidateSourceBrokers) {
      Collection<Replica> replicasToMove = sourceBroker.leaderReplicasOfTopicInBroker(topic);
      // Choose a leader replica that we can move out.
      for (Replica replica : replicasToMove) {
        // Find a broker that we can move leader to.
        // Filter out brokers that have already accepted replicas of current topic in excess of the upper limit.
        Collection<Broker> destinationBrokers = topicStats
            .getEligibleDestinationBrokers(clusterModel, sourceBroker)
            .stream()
            .filter(broker -> broker.rack().id().equals(destinationRack))
            .filter(broker -> topicStats.canAccommodateMoreTopicLeadersForRack(destinationRack, broker))
            .collect(Collectors.toList());
        LOG.debug("Trying moving replica {} from  source broker {} to destination brokers {}",
                  replica, sourceBroker, destinationBrokers);

        // Leadership transfer is tried before a full replica move, since it changes no data
        // placement.
        Broker destinationBroker = maybeApplyBalancingActions(clusterModel, replica, destinationBrokers,
            Arrays.asList(ActionType.LEADERSHIP_MOVEMENT, ActionType.INTER_BROKER_REPLICA_MOVEMENT),
            optimizedGoals, optimizationOptions, Optional.empty(), balancingActionsLogOpt);
        if (destinationBroker == null) {
          continue;
        }

        // managed to do inter-rack leader movement.
        LOG.debug("Successfully did inter-rack leadership movement for leader replica {} from rack {} to rack {} with "
                  + "source broker {} and destination broker {}",
            replica, sourceRack, destinationRack, sourceBroker, destinationBroker);
        // Returns after the first success so the callers can redo bookkeeping and re-pick the rack
        // order.
        return Optional.of(new InterRackMovement(replica, sourceBroker, destinationBroker));
      }
    }
    return Optional.empty();
  }

  private void rebalanceTopicReplicaDistribution(String topic,
                                                 ClusterModel clusterModel,
                                                 Set<Goal> optimizedGoals,
                                                 OptimizationOptions optimizationOpts,
                                                 Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // First balance the leader replica distribution.
    rebalanceLeaderReplicaDistribution(clusterModel, optimizedGoals, optimizationOpts, balancingActionsLogOpt, topic);
    // Balance the follower replica distribution. Always balance the followers.
    rebalanceFollowerReplicaDistribution(clusterModel, optimizedGoals, optimizationOpts, balancingActionsLogOpt, topic);
  }

  private void rebalanceFollowerReplicaDistribution(ClusterModel clusterModel,
                                                    Set<Goal> optimizedGoals,
                                                    OptimizationOptions optimizationOpts,
                                                    Optional<BalancingActionsLog> balancingActionsLogOpt,
                                                    String topic) {
    Set<Broker> brokersToBalance = brokersToBalanceForAllTopics(clusterModel);
    // Balance the follower replica distribution for the over- and underloaded brokers.
    for (Broker broker : brokersToBalance) {
      LOG.debug("Rebalancing follower replica distribution for broker {} for topic '{}'", broker, topic);
      Collection<Replica> replicas = broker.followerReplicasOfTopicInBroker(topic);
      int numFollowerReplicas = replicas.size();
      // A broker exactly at the upper limit still counts as over when the upper limit exceeds the
      // lower one. Example: average 2.5 gives limits 3 and 2, so a broker with 3 tries to shed one
      // and move toward 2.
      boolean hasMoreFollowersForTopic = numFollowerReplicas > followersForBrokerForTopicUpperLimit(topic, broker)
                                         || (numFollowerReplicas == followersForBrokerForTopicUpperLimit(topic, broker)
                                             && followersForBrokerForTopicUpperLimit(topic, broker)
                                                > followersForBrokerForTopicLowerLimit(topic, broker));
      boolean hasLessFollowersForTopic = numFollowerReplicas < followersForBrokerForTopicLowerLimit(topic, broker);
      // Only eligible sources shed and only eligible destinations receive; a broker can do both in
      // the same pass only if the limits allow it.
      boolean requireLessFollowers = broker.isEligibleSource() && hasMoreFollowersForTopic;
      boolean requireMoreFollowers = broker.isEligibleDestination() && hasLessFollowersForTopic;
      if (requireLessFollowers) {
        rebalanceByMovingFollowerReplicasOut(broker, topic, clusterModel, optimizedGoals,
                                             optimizationOpts, balancingActionsLogOpt);
      }
      if (requireMoreFollowers) {
        rebalanceByMovingFollowerReplicasIn(broker, topic, clusterModel, optimizedGoals,
                                            optimizationOpts, balancingActionsLogOpt);
      }
    }
  }

  private void rebalanceLeaderReplicaDistribution(ClusterModel clusterModel,
                                                  Set<Goal> optimizedGoals,
                                                  OptimizationOptions optimizationOpts,
                                                  Optional<BalancingActionsLog> balancingActionsLogOpt,
                                                  String topic) {
    Set<Broker> brokersToBalance = brokersToBalanceForAllTopics(clusterModel);
    // Balance the leader replica distribution for the over- and underloaded brokers.
    for (Broker broker : brokersToBalance) {
      LOG.debug("Rebalancing leader replica distribution for broker {} for topic '{}'", broker, topic);
      Collection<Replica> topicLeaderReplicas = broker.leaderReplicasOfTopicInBroker(topic);
      boolean hasMoreLeadersForTopic = topicLeaderReplicas.size() > leadersForBrokerForTopicUpperLimit(topic, broker)
                                       || (topicLeaderReplicas.size() == leadersForBrokerForTopicUpperLimit(topic, broker)
                                           && leadersForBrokerForTopicUpperLimit(topic, broker)
                                              > leadersForBrokerForTopicLowerLimit(topic, broker));
      boolean hasLessLeadersForTopic = topicLeaderReplicas.size() < leadersForBrokerForTopicLowerLimit(topic, broker);
      boolean requireLessLeaders = broker.isEligibleSource() && hasMoreLeadersForTopic;
      boolean requireMoreLeaders = broker.isEligibleDestination() && hasLessLeadersForTopic;

      if (requireLessLeaders) {
        rebalanceByMovingLeaderReplicasOut(broker, topic, clusterModel, optimizedGoals, optimizationOpts,
                                           balancingActionsLogOpt);
      }

      if (requireMoreLeaders) {
        rebalanceByMovingLeaderReplicasIn(broker, topic, clusterModel, optimizedGoals, optimizationOpts,
                                          balancingActionsLogOpt);
      }
    }
  }

  /**
   * Balance the follower replica distribution of the given broker by trying to move replicas from this broker to other
   * brokers with less accepted topic followers.
   *
   * @param broker            Broker whose replica distribution needs to be balanced.
   * @param topic             Topic to be balanced for a specific broker.
   * @param clusterModel      The cluster hosting the brokers.
   * @param optimizedGoals    Optimized goals.
   */
  void rebalanceByMovingFollowerReplicasOut(Broker broker,
                                            String topic,
                                            ClusterModel clusterModel,
                                            Set<Goal> optimizedGoals,
                                            OptimizationOptions optimizationOptions,
                                            Optional<BalancingActionsLog> balancingActionsLogOpt) {

    // Set up candidate brokers.
    final SortedSet<Broker> destinationBrokers = new TreeSet<>(Comparator
        .comparingInt((Broker b) -> b.numFollowerReplicasOfTopicInBroker(topic))
        .thenComparingInt(b -> b.numReplicasOfTopicInBroker(topic))
        .thenComparingInt(Broker::numReplicas).thenComparingInt(Broker::id));
    // Filter out brokers already accepted all possible replicas of current topic.
    topicStats.getEligibleDestinationBrokers(clusterModel, broker)
        .stream().filter(b -> b.numFollowerReplicasOfTopicInBroker(topic) < followersForBrokerForTopicUpperLimit(topic, b))
        .collect(Collectors.toCollection(() -> destinationBrokers));

    Collection<Replica> followerReplicasOfTopicInBroker = broker.followerReplicasOfTopicInBroker(topic);
    int followerReplicasOfTopicInBrokerCount = followerReplicasOfTopicInBroker.size();
    // Try to move all the follower replicas in the broker out.
    for (Replica replica : followerReplicasOfTopicInBroker) {
      LOG.debug("Trying to move follower replica out {} for topic '{}' from broker {} to one of brokers {}",
                replica, topic, broker, destinationBrokers);
      Broker newHostBroker = maybeApplyBalancingAction(clusterModel, replica, destinationBrokers,
                                                       ActionType.INTER_BROKER_REPLICA_MOVEMENT, optimizedGoals,
                                                       optimizationOptions, Optional.empty(), balancingActionsLogOpt);
      boolean movementSuccessful = newHostBroker != null;
      if (movementSuccessful) {
        LOG.debug("Successfully moved follower replica out {} from broker {} to broker {}", replica, broker, newHostBroker);
        numProposedReassignments++;
        followerReplicasOfTopicInBrokerCount--;
        // Mirrors the check that started this pass: it stops below the upper limit, or at it when
        // upper equals lower (an integral average).
        boolean metTopicUpperBound = followerReplicasOfTopicInBrokerCount < followersForBrokerForTopicUpperLimit(topic, broker)
                                     || (followerReplicasOfTopicInBrokerCount == followersForBrokerForTopicUpperLimit(topic, broker)
                                        && followersForBrokerForTopicUpperLimit(topic, broker)
                                           == followersForBrokerForTopicLowerLimit(topic, broker));
        // We are done with moving replicas out of the source broker.
        if (metTopicUpperBound) {
          LOG.debug("Broker {} successfully met the followers upper bound for topic {} by moving out extra replicas.",
                    broker, topic);
          return;
        }

        // Remove the current candidate broker and re-add it to destinationBrokers if it continues to be under upper limit.
        destinationBrokers.removeIf(b -> b.equals(newHostBroker));
        boolean candidateCanTakeMoreTopicReplicas =
            newHostBroker.numFollowerReplicasOfTopicInBroker(topic) < followersForBrokerForTopicUpperLimit(topic,
                                                                                                           newHostBroker);
        if (candidateCanTakeMoreTopicReplicas) {
          destinationBrokers.add(newHostBroker);
        }
      }
    }
  }

  /**
   * Balance the follower replica distribution of the given broker by trying to move replicas from other brokers to this
   * broker.
   *
   * @param broker            Broker whose replica distribution needs to be balanced.
   * @param topic             Topic to be balanced for a specific broker.
   * @param clusterModel      The cluster hosting the brokers.
   * @param optimizedGoals    Optimized goals.
   */
  void rebalanceByMovingFollowerReplicasIn(Broker broker,
                                           String topic,
                                           ClusterModel clusterModel,
                                           Set<Goal> optimizedGoals,
                                           OptimizationOptions optimizationOptions,
                                           Optional<BalancingActionsLog> balancingActionsLogOpt) {

    // Set up candidate source brokers.
    PriorityQueue<Broker> sourceBrokers = new PriorityQueue<>(Comparator
        .comparingInt((Broker b) -> b.numFollowerReplicasOfTopicInBroker(topic))
        .thenComparingInt(b -> b.numReplicasOfTopicInBroker(topic))
        .thenComparingInt(Broker::numReplicas).thenComparingInt(Broker::id).reversed());
    // Filter out brokers already moved all possible replicas of current topic.
    topicStats.getEligibleSourceBrokers(clusterModel, broker).stream()
        .filter(b -> b.numFollowerReplicasOfTopicInBroker(topic) > followersForBrokerForTopicLowerLimit(topic, b))
        .collect(Collectors.toCollection(() -> sourceBrokers));

    Collection<Replica> followerReplicasOfTopicInBroker = broker.followerReplicasOfTopicInBroker(topic);
    int numFollowerReplicasOfTopicInBroker = followerReplicasOfTopicInBroker.size();
    // A single-broker candidate set forces every move onto the broker being filled.
    Set<Broker> candidateBrokers = Collections.singleton(broker);
    // Try to move follower replicas from source brokers to the given broker.
    while (!sourceBrokers.isEmpty()) {
      // Get one of the brokers with the most topic followers to move.
      Broker sourceBroker = sourceBrokers.poll();
      Collection<Replica> sourceBrokerReplicasForTopic = sourceBroker.followerReplicasOfTopicInBroker(topic);
      // Try to move the source broker's follower replicas to the given broker.
      for (Replica replica : sourceBrokerReplicasForTopic) {
        LOG.debug("Trying to move follower replica in {} for topic '{}' from broker {} to one of brokers {}",
                  replica, topic, sourceBroker, candidateBrokers);
        Broker newHostBroker = maybeApplyBalancingAction(clusterModel, replica, candidateBrokers,
                                                         ActionType.INTER_BROKER_REPLICA_MOVEMENT, optimizedGoals,
                                                         optimizationOptions, Optional.empty(), balancingActionsLogOpt);
        boolean movementSuccessful = newHostBroker != null;
        if (movementSuccessful) {
          LOG.debug("Successfully moved follower replica in {} from broker {} to broker {}", replica, sourceBroker, newHostBroker);
          numProposedReassignments++;
          numFollowerReplicasOfTopicInBroker++;
          boolean metTopicLowerBound = numFollowerReplicasOfTopicInBroker >= followersForBrokerForTopicLowerLimit(topic, broker);
          // We are done with moving replicas from the source broker.
          if (metTopicLowerBound) {
            LOG.debug("Broker {} successfully met the followers lower bound for topic {} by accepting additional replicas.",
                    broker, topic);
            return;
          }
          // The source broker still has replicas of the current topic that can be moved to other eligible brokers.
          // One of the following will happen.
          // 1. The source broker may remain in the same source broker queue, if it is still the most loaded one.
          // 2. The source broker may be deprioritized in the source broker queue, if other brokers are more loaded.
          // 3. The source broker may be dropped from the source broker queue, if there are no replicas eligible to move.
          if (sourceBroker.numFollowerReplicasOfTopicInBroker(topic) > followersForBrokerForTopicLowerLimit(topic, sourceBroker)) {
            // If the source broker remains highest priority, continue working on it.
            boolean sourceShouldBeReplaced = !sourceBrokers.isEmpty()
                                             && sourceBroker.numFollowerReplicasOfTopicInBroker(topic)
                                                < sourceBrokers.peek().numFollowerReplicasOfTopicInBroker(topic);
            if (sourceShouldBeReplaced) {
              sourceBrokers.add(sourceBroker);
              break;
            }
          } else {
            break;
          }
        }
      }
    }
  }

  /**
   * Balance the leader replica distribution of the given broker by trying to move replicas from this broker to other
   * brokers with less accepted leader replicas.
   *
   * @param broker            Broker whose leader replicas distribution needs to be balanced.
   * @param topic             Topic to be balanced for a specific broker.
   * @param clusterModel      The cluster hosting the brokers.
   * @param optimizedGoals    Optimized goals.
   */
  void rebalanceByMovingLeaderReplicasOut(Broker broker,
                                          String topic,
                                          ClusterModel clusterModel,
                                          Set<Goal> optimizedGoals,
                                          OptimizationOptions optimizationOptions,
                                          Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // Set up candidate brokers.
    SortedSet<Broker> destinationBrokers = new TreeSet<>(Comparator
        .comparingInt((Broker b) -> b.numLeaderReplicasOfTopicInBroker(topic))
        .thenComparingInt(b -> b.numReplicasOfTopicInBroker(topic))
        .thenComparingInt(Broker::numLeaderReplicas).thenComparingInt(Broker::numReplicas).thenComparingInt(Broker::id));
    // Filter out brokers already accepted possible replicas of current topic leaders.
    topicStats.getEligibleDestinationBrokers(clusterModel, broker)
        .stream().filter(b -> b
            .rack() == broker.rack()).filter(b -> b.numLeaderReplicasOfTopicInBroker(topic) < leadersForBrokerForTopicUpperLimit(
            topic, b)).collect(Collectors.toCollection(() -> destinationBrokers));

    // Try to move all the leader replicas in the broker out.
    Collection<Replica> replicasToMove = broker.leaderReplicasOfTopicInBroker(topic);
    int numLeaderReplicasInBroker = replicasToMove.size();
    for (Replica replica : replicasToMove) {
      LOG.debug("Trying to move leader replica out {} for topic '{}' from broker {} to one of brokers {}",
                replica, topic, broker, destinationBrokers);
      Broker newHostBroker = maybeApplyBalancingActions(clusterModel, replica, destinationBrokers,
          Arrays.asList(ActionType.INTER_BROKER_REPLICA_MOVEMENT, ActionType.LEADERSHIP_MOVEMENT),
          optimizedGoals, optimizationOptions, Optional.empty(), balancingActionsLogOpt);
      boolean movementSuccessful = newHostBroker != null;
      if (movementSuccessful) {
        LOG.debug("Successfully moved leader replica out {} for topic {} from broker {} to broker {}", replica, topic,
                broker, newHostBroker);
        numProposedReassignments++;
        numLeaderReplicasInBroker--;
        // We are done with rebalancing the current broker when the upper limit is met.
        boolean metTopicLeadersUpperBound = numLeaderReplicasInBroker < leadersForBrokerForTopicUpperLimit(topic, broker)
                                            || (numLeaderReplicasInBroker == leadersForBrokerForTopicUpperLimit(topic, broker)
                                               && leadersForBrokerForTopicUpperLimit(topic, broker)
                                                  == leadersForBrokerForTopicLowerLimit(topic, broker));
        if (metTopicLeadersUpperBound) {
          LOG.debug("Broker {} successfully met the leaders upper bound for topic {} by moving out extra replicas.",
                    broker, topic);
          return;
        }
        // Remove the current candidate broker and re-add it to destinationBrokers if it continues to be under upper limit.
        destinationBrokers.removeIf(b -> b.equals(newHostBroker));
        boolean candidateCanTakeMoreTopicLeaderReplicas =
            newHostBroker.numLeaderReplicasOfTopicInBroker(topic) < leadersForBrokerForTopicUpperLimit(topic, newHostBroker);
        if (candidateCanTakeMoreTopicLeaderReplicas) {
          destinationBrokers.add(newHostBroker);
        }
      }
    }
  }

  /**
   * Balance the leader replica distribution of the given broker by trying to move replicas from other brokers to this
   * broker.
   *
   * @param broker            Broker whose leader replicas distribution needs to be balanced.
   * @param topic             Topic to be balanced for a specific broker.
   * @param clusterModel      The cluster hosting the brokers.
   * @param optimizedGoals    Optimized goals.
   */
  void rebalanceByMovingLeaderReplicasIn(Broker broker,
                                         String topic,
                                         ClusterModel clusterModel,
                                         Set<Goal> optimizedGoals,
                                         OptimizationOptions optimizationOptions,
                                         Optional<BalancingActionsLog> balancingActionsLogOpt) {
    // Set up source brokers.
    PriorityQueue<Broker> sourceBrokers = new PriorityQueue<>(Comparator
        .comparingInt((Broker b) -> b.numLeaderReplicasOfTopicInBroker(topic))
        .thenComparingInt(b -> b.numReplicasOfTopicInBroker(topic))
        .thenComparingInt(Broker::numLeaderReplicas).thenComparingInt(Broker::numReplicas).thenComparingInt(Broker::id).reversed());
    // Filter out brokers that have already moved all possible replicas of current topic.
    topicStats.getEligibleSourceBrokers(clusterModel, broker).stream()
        .filter(b -> b
            .rack() == broker.rack()).filter(b -> b.numLeaderReplicasOfTopicInBroker(topic) > leadersForBrokerForTopicLowerLimit(topic, b)).collect(
            Collectors.toCollection(() -> sourceBrokers));

    // Try to move the leader replicas of the rebalancing topic to the current broker until balance is achieved.
    int numLeaderReplicasOfTopicInBroker = broker.numLeaderReplicasOfTopicInBroker(topic);
    Set<Broker> candidateBrokers = Collections.singleton(broker);
    while (!sourceBrokers.isEmpty()) {
      Broker sourceBroker = sourceBrokers.poll();
      Collection<Replica> replicasToMove = sourceBroker.leaderReplicasOfTopicInBroker(topic);
      // Try to move the source broker's leader replicas to the given broker.
      for (Replica replica : replicasToMove) {
        LOG.debug("Trying to move leader replica in {} for topic '{}' from broker {} to one of brokers {}",
                  replica, topic, sourceBroker, candidateBrokers);
        Broker newHostBroker = maybeApplyBalancingActions(clusterModel, replica, candidateBrokers,
            Arrays.asList(ActionType.INTER_BROKER_REPLICA_MOVEMENT, ActionType.LEADERSHIP_MOVEMENT),
            optimizedGoals, optimizationOptions, Optional.empty(), balancingActionsLogOpt);
        boolean movementSuccessful = newHostBroker != null;
        if (movementSuccessful) {
          LOG.debug("Successfully moved leader replica in {} from broker {} to broker {}", replica, sourceBroker, newHostBroker);
          numProposedReassignments++;
          numLeaderReplicasOfTopicInBroker++;
          boolean metTopicLeaderLowerBound = numLeaderReplicasOfTopicInBroker >= leadersForBrokerForTopicLowerLimit(topic, broker);
          // The given broker has moved in replicas until it is balanced wrt its topic replica distribution.
          if (metTopicLeaderLowerBound) {
            LOG.debug("Broker {} successfully met the leaders lower bound for topic {} by accepting additional replicas.",
                    broker, topic);
            return;
          }

          // The source broker still has replicas of the current topic that can be moved to other eligible brokers.
          if (sourceBroker.numLeaderReplicasOfTopicInBroker(topic) > leadersForBrokerForTopicLowerLimit(topic, sourceBroker)) {
            // We can move more replicas from the source broker or try to find another source broker.
            boolean requeueSourceBroker = !sourceBrokers.isEmpty()
                                          && sourceBroker.numLeaderReplicasOfTopicInBroker(topic)
                                             < sourceBrokers.peek().numLeaderReplicasOfTopicInBroker(topic);
            if (requeueSourceBroker) {
              sourceBrokers.add(sourceBroker);
              break;
            }
          } else {
            // We cannot move any more topic replicas out of this broker.
            break;
          }
        }
      }
    }
  }

  private void initializeAverageLeaderAndFollowerReplica(ClusterModel clusterModel) {
    // Initialize the average leader and follower counts of every eligible topic.
    for (String topic : topicStats.getEligibleTopicsForRebalance()) {
      topicStats.initializeAverageLeadersForBrokersForTopic(clusterModel, topic);
      topicStats.initializeAverageFollowersForBrokersForTopic(clusterModel, topic);
    }
  }

  boolean initializeShouldTrigger(ClusterModel clusterModel, OptimizationOptions options) {
    // This also refreshes eligibleReplicaMoves through topicsToRebalance, so in
    // HARD_GOAL_TRIGGERED mode calling it changes which replica actions are allowed.
    topicStats.setEligibleTopicsForRebalance(topicsToRebalance(clusterModel, options.excludedTopics()));
    if (topicStats.getEligibleTopicsForRebalance().isEmpty()) {
      LOG.warn("No topics to rebalance for {} so it won't trigger", name());
      shouldTrigger = false;
      return false;
    }

    // HARD_GOAL_TRIGGERED always triggers once there are topics, skipping the threshold checks
    // entirely.
    if (runMode.shouldTrigger()) {
      LOG.info("{} will trigger, mode {}", name(), runMode);
      shouldTrigger = true;
      return true;
    }

    // Goal should trigger if at least one of the topics is badly imbalanced
    // or the configured share of the topics is imbalanced.
    //
    // If the max topic imbalance score > topicBalancingBadlyImbalancedTopicImbalanceScoreThreshold, then we will
    // balance the topics.
    Double maxTopicImbalancedScore = topicStats.getTopicImbalanceScore(topicStats.getEligibleTopicsForRebalance().get(0),
                                                                       clusterModel);
    boolean anyTopicBadlyImbalanced = maxTopicImbalancedScore
                                      > balancingConstraint.topicBalancingBadlyImbalancedTopicImbalanceScoreThreshold();
    LOG.debug("Max topic imabalance score is {} and threshold is {}", maxTopicImbalancedScore,
              balancingConstraint.topicBalancingBadlyImbalancedTopicImbalanceScoreThreshold());
    if (anyTopicBadlyImbalanced) {
      LOG.info("{} will trigger, one of the topics is badly imbalanced with a replica distribution based imbalance score: {}", name(), maxTopicImbalancedScore);
    }

    // If the configured share of the topics have an imbalance score > topicBalancingSlightlyImbalancedTopicImbalanceScoreThreshold
    // we will balance the topics.
    int numTotalTopics = clusterModel.topics().size();
    // Example: 200 topics with a trigger share of 0.1 gives 20, so the topic at index 20 (the 21st
    // worst) must exceed the slight threshold, meaning more than 20 topics are over it.
    double slightlyImbalancedTopicsNum = Math.round(numTotalTopics
                                                    * balancingConstraint.topicBalancingSlightlyImbalancedTopicsPercentageGoalTrigger());
    // The size check guards the get() below: with 20 or fewer eligible topics, index 20 does not
    // exist, and the condition short-circuits to false.
    boolean manyTopicsImbalanced = topicStats.getEligibleTopicsForRebalance().size() > slightlyImbalancedTopicsNum
                                   && topicStats.getTopicImbalanceScore(
        topicStats.getEligibleTopicsForRebalance().get((int) slightlyImbalancedTopicsNum), clusterModel)
                                      > balancingConstraint.topicBalancingSlightlyImbalancedTopicImbalanceScoreThreshold();
    if (manyTopicsImbalanced) {
      LOG.info("{} will trigger, more than {} topics have an imbalance score greater than: {}",
               name(), slightlyImbalancedTopicsNum,
               balancingConstraint.topicBalancingSlightlyImbalancedTopicImbalanceScoreThreshold());
    }

    shouldTrigger = anyTopicBadlyImbalanced || manyTopicsImbalanced;
    // If none of the above, trigger unless the check was invoked by a goal violation detection.
    LOG.info("{}'s trigger check is invoked by a goal violation detection: {}", name(), options.isTriggeredByGoalViolation());
    // A check not invoked by goal-violation detection always triggers; only violation-driven
    // checks depend on the two thresholds above.
    shouldTrigger = shouldTrigger || !options.isTriggeredByGoalViolation();
    return shouldTrigger;
  }

  private boolean interRackActionSelfSatisfy(ClusterModel clusterModel, ReplicaBalancingAction action) {
    String sourceRackId = clusterModel.broker(action.sourceBrokerId()).rack().id();
    String destinationRackId = clusterModel.broker(action.destinationBrokerId()).rack().id();

    // Rack counterpart of leaderActionSelfSatisfy: when the source rack is at its upper bound and
    // the destination rack at its lower bound, moving still needs a gap of at least 2. Example: 10
    // against 8 is accepted, leaving 9 and 9; 10 against 9 is rejected, since it would just swap
    // the imbalance.
    if (topicStats.isCurrentTopicLeadersCountAtUpperBoundForRack(sourceRackId, clusterModel.broker(action.sourceBrokerId()))
        && topicStats.isCurrentTopicLeadersCountAtLowerBoundForRack(destinationRackId, clusterModel.broker(action.destinationBrokerId()))) {
      // With both racks at their bounds, accept the action only if the relocation does not invoke further
      // rack-related leader distribution imbalance.
      return clusterModel.rack(sourceRackId).numLeaderReplicas() - 2 >= clusterModel.rack(destinationRackId).numLeaderReplicas();
    }
    return true;
  }

  private boolean leaderActionSelfSatisfy(ClusterModel clusterModel, ReplicaBalancingAction action) {
    Broker sourceBroker = clusterModel.broker(action.sourceBrokerId());
    Broker destinationBroker = clusterModel.broker(action.destinationBrokerId());
    String topic = action.topic();

    if (sourceBroker.numLeaderReplicasOfTopicInBroker(topic) == leadersForBrokerForTopicUpperLimit(topic, sourceBroker)
        && destinationBroker.numLeaderReplicasOfTopicInBroker(topic) == leadersForBrokerForTopicLowerLimit(topic, destinationBroker)) {
      // With both brokers at their bounds, a move only helps if total leader counts differ by 2 or
      // more; otherwise it swaps which broker is heavier.
      return sourceBroker.numLeaderReplicas() - 2 >= destinationBroker.numLeaderReplicas();
    }

    // Check if the leadership imbalance score improves with the new action
    return checkLeadershipImbalanceScore(clusterModel, action);
  }

  private boolean followerActionSelfSatisfy(ClusterModel clusterModel, ReplicaBalancingAction action) {
    Broker sourceBroker = clusterModel.broker(action.sourceBrokerId());
    Broker destinationBroker = clusterModel.broker(action.destinationBrokerId());
    String topic = action.topic();

    if (sourceBroker.numFollowerReplicasOfTopicInBroker(topic) == followersForBrokerForTopicUpperLimit(topic, sourceBroker)
        && destinationBroker.numFollowerReplicasOfTopicInBroker(topic) == followersForBrokerForTopicLowerLimit(topic, destinationBroker)) {
      // Same rule as for leaders, but applied to total replica counts.
      return sourceBroker.numReplicas() - 2 >= destinationBroker.numReplicas();
    }

    return checkTopicReplicaDistributionBasedImbalanceScore(clusterModel, action);
  }

  private boolean checkLeadershipImbalanceScore(ClusterModel clusterModel, ReplicaBalancingAction action) {
    String topic = action.topic();
    List<Integer> leadershipDistributionBefore = topicStats.replicaDistributionForTopic(clusterModel, topic, true,
                                                                                        clusterModel.broker(action.sourceBrokerId()));
    Double leadershipImbalanceScoreBefore = clusterModel.replicaDistributionImbalanceScore(leadershipDistributionBefore);
    List<Integer> leadershipDistributionAfter = topicStats.replicaDistributionAfterAction(clusterModel, action, true);
    Double leadershipImbalanceScoreAfter = clusterModel.replicaDistributionImbalanceScore(leadershipDistributionAfter);
    // Strict improvement is required; a neutral action is rejected.
    return leadershipImbalanceScoreBefore > leadershipImbalanceScoreAfter;
  }

  private boolean checkTopicReplicaDistributionBasedImbalanceScore(ClusterModel clusterModel,
                                                                   ReplicaBalancingAction action) {
    String topic = action.topic();
    Double topicImbalanceScoreBefore = topicStats.getTopicImbalanceScore(topic, clusterModel, clusterModel.broker(action.sourceBrokerId()));
    // Leader distribution stays unchanged because only a follower moves; only the follower side is
    // recomputed after the action.
    List<Integer> leadershipDistributionAfter = topicStats.replicaDistributionForTopic(clusterModel, topic, true,
                                                                                        clusterModel.broker(action.sourceBrokerId()));
    List<Integer> followerDistributionAfter = topicStats.replicaDistributionAfterAction(clusterModel, action, false);
    Double topicImbalanceScoreAfter =
        clusterModel.calculateTopicReplicaDistributionBasedImbalanceScore(leadershipDistributionAfter,
                                                                          followerDistributionAfter);
    return topicImbalanceScoreBefore > topicImbalanceScoreAfter;
  }

  // Helper methods

  int leadersForBrokerForTopicUpperLimit(String topic, Broker broker) {
    // MAX_VALUE and 0.0 are defaults passed into getAverage…; a default ceiling of MAX_VALUE is
    // why logTopicDistributions skips brokers whose upper limit is Integer.MAX_VALUE. Example:
    // average 2.4 gives upper 3, lower 2.
    return (int) Math.ceil(topicStats.getAverageLeadersForBrokerForTopic(topic, broker, Double.MAX_VALUE));
  }

  int leadersForBrokerForTopicLowerLimit(String topic, Broker broker) {
    return (int) Math.floor(topicStats.getAverageLeadersForBrokerForTopic(topic, broker, 0.0));
  }

  int followersForBrokerForTopicUpperLimit(String topic, Broker broker) {
    return (int) Math.ceil(topicStats.getAverageFollowersForBrokerForTopic(topic, broker, Double.MAX_VALUE));
  }

  int followersForBrokerForTopicLowerLimit(String topic, Broker broker) {
    return (int) Math.floor(topicStats.getAverageFollowersForBrokerForTopic(topic, broker, 0.0));
  }

  // Helper classes

  /**
   * A helper class that represents an inter-rack replica movement. The inter-rack replica movement is defined by source
   * broker, destination broker, and the replica to move.
   *
   * <p> The source and destination brokers must be from different racks for the replica movement to be considered
   * a valid inter-rack replica movement.
   */
  private class InterRackMovement {
    final Replica replica;
    final Broker sourceBroker;
    final Broker destinationBroker;

    InterRackMovement(Replica replica, Broker sourceBroker, Broker destinationBroker) {
      // Racks are compared by reference, so this depends on brokers sharing one Rack instance per
      // rack.
      if (sourceBroker.rack() == destinationBroker.rack()) {
        throw new IllegalArgumentException("For inter rack movement, source broker and destination broker can't "
                                           + "be in same rack.");
      }
      this.replica = replica;
      this.sourceBroker = sourceBroker;
      this.destinationBroker = destinationBroker;
    }
  }

  enum Mode {
    DEFAULT {
      @Override
      boolean shouldSkipRebalance(boolean shouldTrigger,
                                  int numProposedReassignments,
                                  int maxReassignmentsPerIteration) {
        return !shouldTrigger || numProposedReassignments >= maxReassignmentsPerIteration;
      }

      @Override
      boolean isReplicaActionAllowed(ReplicaBalancingAction action, Set<String> eligibleReplicaMoves) {
        return true;
      }

      @Override
      boolean shouldMarkAsInProgress(boolean stopsBeingTriggering, boolean hasMoreToRebalance) {
        return stopsBeingTriggering && hasMoreToRebalance;
      }

      @Override
      TopicSelectionResult topicsToRebalance(ClusterModel clusterModel, List<String> defaultTopicsToRebalance) {
        return new TopicSelectionResult(defaultTopicsToRebalance, Collections.emptySet());
      }

      @Override
      boolean shouldTrigger() {
        return false;
      }
    },
    HARD_GOAL_TRIGGERED {
      @Override
      boolean shouldSkipRebalance(boolean shouldTrigger,
                                  int numProposedReassignments,
                                  int maxReassignmentsPerIteration) {
        return false;
      }

      @Override
      boolean isReplicaActionAllowed(ReplicaBalancingAction action, Set<String> eligibleReplicaMoves) {
        // The key is built from the action's source broker, while
        // HARD_GOAL_TRIGGERED.topicsToRebalance builds keys from each history action's destination
        // broker, so only replicas sitting where an earlier hard-goal action put them may be moved
        // again.
        return eligibleReplicaMoves.contains(action.topicPartition() + "-" + action.sourceBrokerId());
      }

      @Override
      boolean shouldMarkAsInProgress(boolean stopsBeingTriggering, boolean hasMoreToRebalance) {
        return false;
      }

      @Override
      TopicSelectionResult topicsToRebalance(ClusterModel clusterModel, List<String> defaultTopicsToRebalance) {
        Set<String> topics = new HashSet<>();
        Set<String> eligibleMoves = new HashSet<>();
        clusterModel.actionsHistoryItem().forEach(action -> {
          // Keys have the form "<topicPartition>-<destinationBrokerId>"; isReplicaActionAllowed
          // matches them against "<topicPartition>-<sourceBrokerId>", so the two formats must stay
          // identical.
          eligibleMoves.add(action.getTopicPartition() + "-" + action.getDestinationBrokerId());
          topics.add(action.getTopicPartition().topic());
        });
        // Duplicate history entries collapse in the sets; topic order in the returned list is
        // whatever the HashSet yields, not sorted by imbalance score.
        return new TopicSelectionResult(new ArrayList<>(topics), eligibleMoves);
      }

      @Override
      boolean shouldTrigger() {
        return true;
      }
    };

    abstract boolean shouldSkipRebalance(boolean shouldTrigger,
                                         int numProposedReassignments,
                                         int maxReassignmentsPerIteration);

    abstract boolean isReplicaActionAllowed(ReplicaBalancingAction action, Set<String> eligibleReplicaMoves);

    abstract boolean shouldMarkAsInProgress(boolean stopsBeingTriggering, boolean hasMoreToRebalance);

    abstract TopicSelectionResult topicsToRebalance(ClusterModel clusterModel, List<String> defaultTopicsToRebalance);

    abstract boolean shouldTrigger();
  }

  record TopicSelectionResult(List<String> topicsToRebalance,
                              Set<String> eligibleReplicaMoves) {
  }

  /**
   * A helper class for comparing the cluster model stats with the topic replica distribution goal-specific stats.
   */
  private class TopicReplicaDistributionGoalStatsComparator implements ClusterModelStatsComparator {
    private String reasonForLastNegativeResult;

    /**
     * Compare the given stats by the standard deviation of the topic leader replica distribution and, on a tie, by the
     * standard deviation of the topic follower replica distribution. Note that the given stats come from
     * post-optimization (stats1) and pre-optimization (stats2).
     *
     * @param stats1 Cluster model stats from source 1.
     * @param stats2 Cluster model stats from source 2.
     * @return A negative value if stats1 is worse than stats2, otherwise the leader distribution comparison result.
     */
    @Override
    public int compare(ClusterModelStats stats1, ClusterModelStats stats2) {
      // Standard deviation of topic leader replica distribution: The smaller, the better.
      double postLeaderStdDev = stats1.topicLeaderReplicaStats().get(Statistic.ST_DEV).doubleValue();
      double preLeaderStdDev = stats2.topicLeaderReplicaStats().get(Statistic.ST_DEV).doubleValue();
      // Pre comes first in the comparison, so a post deviation larger than pre by more than 1e-5
      // gives a negative result.
      int leaderResult = AnalyzerUtils.compare(preLeaderStdDev, postLeaderStdDev, 0.00001);
      if (leaderResult < 0) {
        reasonForLastNegativeResult = String.format("Violated %s. [Std Deviation of Topic Leader Replica Distribution] "
                                                    + "post-optimization:%.3f pre-optimization:%.3f", name(),
                                                    postLeaderStdDev, preLeaderStdDev);
        return leaderResult;
      }
      if (leaderResult == 0) {
        // Standard deviation of topic follower replica distribution: The smaller, the better.
        double postFollowerStdDev = stats1.topicFollowerReplicaStats().get(Statistic.ST_DEV).doubleValue();
        double preFollowerStdDev = stats2.topicFollowerReplicaStats().get(Statistic.ST_DEV).doubleValue();
        int followerResult = AnalyzerUtils.compare(preFollowerStdDev, postFollowerStdDev, 0.00001);
        if (followerResult < 0) {
          reasonForLastNegativeResult = String.format("Violated %s. [Std Deviation of Topic Follower Replica Distribution] "
                                                      + "post-optimization:%.3f pre-optimization:%.3f", name(),
                                                      postFollowerStdDev, preFollowerStdDev);
          return followerResult;
        }
      }
      // Follower deviation only settles a tie on leaders, and only a worse result changes the
      // answer; an improvement on followers still returns 0.
      return leaderResult;
    }

    /**
     * Provide the reason for the last negative result of {@link #compare(ClusterModelStats, ClusterModelStats)}.
     *
     * @return Reason for the last negative result of {@link #compare(ClusterModelStats, ClusterModelStats)}.
     */
    @Override
    public String explainLastComparison() {
      return reasonForLastNegativeResult;
    }
  }
}
