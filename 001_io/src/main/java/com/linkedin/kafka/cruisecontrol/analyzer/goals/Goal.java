package com.linkedin.kafka.cruisecontrol.analyzer.goals;

import com.linkedin.kafka.cruisecontrol.analyzer.ActionAcceptance;
import com.linkedin.kafka.cruisecontrol.analyzer.OptimizationOptions;
import com.linkedin.kafka.cruisecontrol.analyzer.PartitionBalancingAction;
import com.linkedin.kafka.cruisecontrol.analyzer.ReplicaBalancingAction;
import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.linkedin.kafka.cruisecontrol.model.util.ClusterModelStatsComparator;
import com.linkedin.kafka.cruisecontrol.monitor.ModelCompletenessRequirements;
import java.util.Set;

/**
 * A balancing goal, loaded by class name and run by the goal optimizer one after another.
 */
public interface Goal {

  /**
   * Moves replicas and leadership in the model towards this goal, keeping to the goals optimized before it.
   */
  OptimizationResult optimize(ClusterModel clusterModel, Set<Goal> optimizedGoals, OptimizationOptions optimizationOptions)
      throws OptimizationFailureException;

  /**
   * Whether this goal, already optimized, lets a later goal apply the action.
   */
  ActionAcceptance replicaActionAcceptance(ReplicaBalancingAction action, ClusterModel clusterModel);

  ActionAcceptance partitionActionAcceptance(PartitionBalancingAction action, ClusterModel clusterModel);

  ClusterModelStatsComparator clusterModelStatsComparator();

  ModelCompletenessRequirements clusterModelCompletenessRequirements();

  String name();

  boolean isHardGoal();

  boolean runWithHardGoal();

  void finish();
}
