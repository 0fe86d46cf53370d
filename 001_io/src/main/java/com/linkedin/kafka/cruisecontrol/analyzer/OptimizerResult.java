package com.linkedin.kafka.cruisecontrol.analyzer;

import com.linkedin.kafka.cruisecontrol.analyzer.goals.ProposalStats;
import com.linkedin.kafka.cruisecontrol.model.BrokerStats;
import java.util.Map;

/**
 * What an optimizer run over all goals came to.
 *
 * @param brokerStatsBeforeOptimization the brokers as the run found them
 * @param proposalStatsByGoalName       each goal's proposal counts, by goal name
 */
public record OptimizerResult(BrokerStats brokerStatsBeforeOptimization,
                              Map<String, ProposalStats> proposalStatsByGoalName) {
}
