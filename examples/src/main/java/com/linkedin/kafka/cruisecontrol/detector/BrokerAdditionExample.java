package com.linkedin.kafka.cruisecontrol.detector;

import com.linkedin.kafka.cruisecontrol.KafkaCruiseControlOperationMetricsTracker;
import com.linkedin.kafka.cruisecontrol.analyzer.OptimizationOptions;
import com.linkedin.kafka.cruisecontrol.analyzer.TopicBalancingExample;
import com.linkedin.kafka.cruisecontrol.analyzer.UpdatableBalancingConstraint;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.IncrementalTopicReplicaDistributionGoal;
import com.linkedin.kafka.cruisecontrol.common.Resource;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.yammer.metrics.core.Histogram;
import com.yammer.metrics.core.MetricsRegistry;
import io.confluent.databalancer.metrics.GeneralSBCMetricsRegistry;
import io.confluent.databalancer.operation.BrokerAdditionV2StateManager;
import io.confluent.databalancer.operation.BrokerAdditionV2StateManager.AdditionState;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import org.apache.kafka.common.utils.Time;

/**
 * Does the anomaly detector loop's part for {@link BrokerAdditionDetectorWithTopicDistribution}: broker 6 joins the
 * cluster of {@link TopicBalancingExample} and its addition is registered; then each round checks goal violations,
 * running the topic distribution goal as the optimizer does, and runs the detector, until the addition is no longer
 * pending. Argument: {@code cpu} (the cluster runs at 60% CPU, the new broker at 50%), {@code topics} (everything
 * runs at 10% CPU, so the detector waits for the topics to be balanced) or {@code timeout} (the addition was
 * registered two days ago, past the one-day limit).
 */
public class BrokerAdditionExample {
  private static final int NEW_BROKER = 6;

  public static void main(String[] args) throws OptimizationFailureException {
    run(args[0]);
  }

  /**
   * @return the state of the addition after each round.
   */
  public static List<AdditionState> run(String scenario) throws OptimizationFailureException {
    Time time = Time.SYSTEM;
    ClusterModel model = TopicBalancingExample.sampleCluster(false);
    model.createBroker("rack0", NEW_BROKER, null);
    for (Broker broker : model.allBrokers()) {
      boolean highCpu = scenario.equals("cpu");
      broker.load().setExpectedUtilization(Resource.CPU, broker.id() == NEW_BROKER ? (highCpu ? 50 : 2) : (highCpu ? 60 : 10));
    }
    BrokerAdditionV2StateManager additions = new BrokerAdditionV2StateManager();
    additions.registerAddition(NEW_BROKER, time.milliseconds() - (scenario.equals("timeout") ? Duration.ofDays(2) : Duration.ofMinutes(1)).toMillis());

    KafkaCruiseControlConfig config = new KafkaCruiseControlConfig(Map.of());
    UpdatableBalancingConstraint constraint = new UpdatableBalancingConstraint(config);
    MetricsRegistry metrics = new MetricsRegistry();
    List<Anomaly> history = new ArrayList<>();
    ResourceUtilizationDetector detector = new BrokerAdditionDetectorWithTopicDistribution(config, time,
        new GeneralSBCMetricsRegistry(metrics), additions, new KafkaCruiseControlOperationMetricsTracker(time),
        constraint, () -> 100, () -> history);
    Histogram completionTimer = (Histogram) metrics.allMetrics().get(GeneralSBCMetricsRegistry.metricName(
        BrokerAdditionDetectorWithTopicDistribution.class, BrokerAdditionDetectorWithTopicDistribution.BROKER_ADDITION_COMPLETION_TIMER_METRIC_NAME));

    List<AdditionState> states = new ArrayList<>();
    OptimizationOptions options = new OptimizationOptions.Builder().triggeredByGoalViolation(true).build();
    while (additions.state(NEW_BROKER) == AdditionState.PENDING && states.size() < 5) {
      TopicBalancingExample.Run run = TopicBalancingExample.optimize(model,
          new IncrementalTopicReplicaDistributionGoal(constraint.balancingConstraint()), options);
      history.add(new GoalViolations(time.milliseconds(), Optional.of(run.optimizerResult())));
      System.out.printf("Round %d: the topic distribution goal accepted %d proposals; ", states.size() + 1,
          run.goalResult().proposalStats().proposalsAccepted());
      detector.detectResourceUtilization(model);
      states.add(additions.state(NEW_BROKER));
      System.out.printf("the addition of broker %d is %s; completion timer count %d, mean %.0f ms%n", NEW_BROKER,
          states.get(states.size() - 1), completionTimer.count(), completionTimer.mean());
    }
    return states;
  }
}
