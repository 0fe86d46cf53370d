package com.linkedin.kafka.cruisecontrol.analyzer;

import com.linkedin.kafka.cruisecontrol.analyzer.goals.ProposalStats;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.internals.DetailedProposal;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The actions a goal applied to a cluster model, kept so that they can be undone.
 */
public class BalancingActionsLog {
  private static final Logger LOG = LoggerFactory.getLogger(BalancingActionsLog.class);
  private final List<ReplicaBalancingAction> actions = new ArrayList<>();

  public void log(ReplicaBalancingAction action) {
    actions.add(action);
  }

  /**
   * Undoes the logged actions in the model, the last first.
   */
  public void revertActions(ClusterModel clusterModel) {
    for (int i = actions.size() - 1; i >= 0; i--) {
      ReplicaBalancingAction action = actions.get(i);
      apply(clusterModel, new ReplicaBalancingAction(action.topicPartition(), action.destinationBrokerId(),
          action.sourceBrokerId(), action.balancingAction()));
    }
  }

  /**
   * Takes the logged actions off the accepted proposals. Detailed proposals are not kept in this build, so there are
   * none to drop from detailedProposals.
   */
  public void revertAcceptedProposals(ProposalStats.Builder proposalStatsBuilder,
                                      DetailedProposal.Builder detailedProposals,
                                      Optional<String> goalName) {
    proposalStatsBuilder.revertProposalsAccepted(actions.size());
    LOG.debug("Reverted {} accepted proposals of goal {}", actions.size(), goalName.orElse("(unnamed)"));
  }

  /**
   * Applies a replica movement or leadership movement to the model.
   */
  public static void apply(ClusterModel clusterModel, ReplicaBalancingAction action) {
    if (action.balancingAction() == ActionType.LEADERSHIP_MOVEMENT) {
      clusterModel.relocateLeadership(action.topicPartition(), action.sourceBrokerId(), action.destinationBrokerId());
    } else {
      clusterModel.relocateReplica(action.topicPartition(), action.sourceBrokerId(), action.destinationBrokerId());
    }
  }
}
