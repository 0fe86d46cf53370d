package com.linkedin.kafka.cruisecontrol.detector;

import com.linkedin.kafka.cruisecontrol.KafkaCruiseControlOperationMetricsTracker;
import com.linkedin.kafka.cruisecontrol.KafkaCruiseControlUtils;
import com.linkedin.kafka.cruisecontrol.analyzer.UpdatableBalancingConstraint;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.IncrementalTopicReplicaDistributionGoal;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.ProposalStats;
import com.linkedin.kafka.cruisecontrol.analyzer.goals.thresholds.DistributionThresholdUtils;
import com.linkedin.kafka.cruisecontrol.common.Resource;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import com.linkedin.kafka.cruisecontrol.executor.ExecutorInsightsChecker;
import com.linkedin.kafka.cruisecontrol.model.Broker;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import com.yammer.metrics.core.Histogram;

import io.confluent.databalancer.metrics.GeneralSBCMetricsRegistry;
import io.confluent.databalancer.operation.BrokerAdditionV2StateManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that detects when a broker addition operation is complete, either based on CPU metrics or based on topic distribution status.
 * <p>
 * While all brokers have low CPU usage and topic balancing is expected to finish within the allowed time
 * ("broker.addition.detector.allowed.topic.balancing.operation.time.threshold.min" config value is in mins), the pending additions are marked
 * as complete once the last goal violations check shows a balanced topic distribution.
 * Otherwise, the detector marks each new broker as complete once its CPU usage reaches a configured fraction of the mean cluster CPU utilization.
 * If topic balancing is expected to take too long or has already surpassed the allowed time, the low CPU utilization threshold is lowered as well.
 * The expected topic balancing time is estimated from the average replica reassignment speed of previous rebalance operations.
 * <p>
 * Broker additions that are not completed within the configured duration threshold are cancelled.
 * <p>
 * The configurations for the detector are:
 * <ul>
 *   <li>"partition.metrics.window.ms": the size of a partition metrics window</li>
 *   <li>"num.partition.metrics.windows": the number of partition metrics windows</li>
 *   <li>The low CPU utilization ratio of the {@link UpdatableBalancingConstraint}: the CPU usage above which the cluster is considered to have high CPU usage</li>
 *   <li>"broker.addition.mean.cpu.percent.completion.threshold": The required fraction of the mean cluster CPU utilization for a newly added broker to be marked as completed</li>
 *   <li>"broker.addition.elapsed.time.ms.completion.threshold": The duration after which a pending broker addition times out</li>
 *   <li>"broker.addition.detector.allowed.topic.balancing.operation.time.threshold.min": The allowed time for the topic balancing operation (-1 means no limit)</li>
 * </ul>
 */
public class BrokerAdditionDetectorWithTopicDistribution implements ResourceUtilizationDetector {
    private static final Logger LOG = LoggerFactory.getLogger(BrokerAdditionDetectorWithTopicDistribution.class);
    public static final String BROKER_ADDITION_COMPLETION_TIMER_METRIC_NAME = "broker-addition-completion-timer";
    public static final String BROKER_ADDITION_DESIRED_NEW_BROKER_CPU_GAUGE_METRIC_NAME = "broker-addition-desired-new-broker-cpu";
    public static final String BROKER_ADDITION_COMPUTED_MEAN_CPU_GAUGE_METRIC_NAME = "broker-addition-computed-mean-cluster-cpu";
    public static final String IN_PROGRESS_ADDITIONS_METRIC_NAME = "in-progress-additions";

    private final double cpuPercentCompletionThreshold;
    private final Time time;
    private final int brokerAdditionCompletionDurationThresholdMs;
    private final int allowedTopicBalancingOperationTimeThresholdInMin;
    private final Histogram brokerAdditionCompletionTimer;
    private final BrokerAdditionV2StateManager brokerAdditionV2StateManager;
    private final KafkaCruiseControlOperationMetricsTracker operationMetricsTracker;
    private final UpdatableBalancingConstraint updatableBalancingConstraint;
    private final ExecutorInsightsChecker executorInsightsChecker;
    private final AnomalyHistoryChecker goalViolationsHistoryChecker;

    /**
     * An offset (in minutes) that accounts for the overhead in between self-healing runs:
     * the duration of all required partition metric windows plus one minute.
     */
    private final int selfHealingOverheadInMin;

    /**
     * A flag that is set to true once the initial state of the broker addition operation is tracked.
     */
    private boolean initialStateTracked;
    /**
     * The time (in ms) at which the state of the broker addition operation was initialized.
     */
    private long operationStartTime;
    /**
     * The number of brokers in the cluster at the time of the beginning of the broker addition operation.
     */
    private int initialBrokerCount;
    /**
     * The number of brokers in the cluster model at the time the state of the broker addition operation was initialized.
     */
    private int targetBrokerCount;
    /**
     * The estimated time that topic balancing operation will take in minutes.
     * This is based on the average replica reassignment speed and initial topic distribution.
     * Note that, this value includes the self-healing overheads.
     */
    private int estimatedTopicRebalancingTimeInMin;
    /**
     * If this flag is set to true, the topic balancing operation is expected to take too long. In such cases,
     * the low CPU utilization threshold is lowered and the additions are completed based on the CPU usage
     * of the new brokers instead of the topic distribution.
     */
    private boolean topicBalancingWillTakeTooLong;

    /**
     * The average CPU utilization ratio of the cluster that was computed
     * when the broker addition operation was last evaluated for completion.
     */
    private volatile double clusterMeanCpuUsage;
    /**
     * The desired CPU utilization ratio of new brokers that was computed
     * when the broker addition operation was last evaluated for completion
     * based on the mean CPU utilization of the cluster.
     */
    private volatile double desiredBrokerCpuUsage;

    public BrokerAdditionDetectorWithTopicDistribution(KafkaCruiseControlConfig kccConfig,
                                                       Time time,
                                                       GeneralSBCMetricsRegistry metricsRegistry,
                                                       BrokerAdditionV2StateManager brokerAdditionV2StateManager,
                                                       KafkaCruiseControlOperationMetricsTracker operationMetricsTracker,
                                                       UpdatableBalancingConstraint updatableBalancingConstraint,
                                                       ExecutorInsightsChecker executorInsightsChecker,
                                                       AnomalyHistoryChecker goalViolationsHistoryChecker) {
        brokerAdditionCompletionTimer = metricsRegistry.newHistogram(BrokerAdditionDetectorWithTopicDistribution.class, BROKER_ADDITION_COMPLETION_TIMER_METRIC_NAME);
        // The gauges read volatile fields, so the metrics thread sees the latest values without
        // locking.
        metricsRegistry.newGauge(BrokerAdditionDetectorWithTopicDistribution.class, BROKER_ADDITION_DESIRED_NEW_BROKER_CPU_GAUGE_METRIC_NAME, () -> desiredBrokerCpuUsage);
        metricsRegistry.newGauge(BrokerAdditionDetectorWithTopicDistribution.class, BROKER_ADDITION_COMPUTED_MEAN_CPU_GAUGE_METRIC_NAME, () -> clusterMeanCpuUsage);
        metricsRegistry.newGauge(BrokerAdditionDetectorWithTopicDistribution.class, IN_PROGRESS_ADDITIONS_METRIC_NAME, this::numInProgressAdditions);

        this.cpuPercentCompletionThreshold = kccConfig.getDouble("broker.addition.mean.cpu.percent.completion.threshold");
        this.brokerAdditionCompletionDurationThresholdMs = kccConfig.getInt("broker.addition.elapsed.time.ms.completion.threshold");
        int allowedTopicBalancingOperationTimeThresholdInMin = kccConfig.getInt("broker.addition.detector.allowed.topic.balancing.operation.time.threshold.min");
        // -1 means no limit. It is stored as Integer.MAX_VALUE so the plain comparisons in this
        // class need no special case.
        this.allowedTopicBalancingOperationTimeThresholdInMin = allowedTopicBalancingOperationTimeThresholdInMin == -1 ? Integer.MAX_VALUE : allowedTopicBalancingOperationTimeThresholdInMin;
        this.brokerAdditionV2StateManager = brokerAdditionV2StateManager;
        this.operationMetricsTracker = operationMetricsTracker;
        this.updatableBalancingConstraint = updatableBalancingConstraint;
        this.executorInsightsChecker = executorInsightsChecker;
        this.goalViolationsHistoryChecker = goalViolationsHistoryChecker;

        int metricWindowSizeInMin = (int) TimeUnit.MILLISECONDS.toMinutes(kccConfig.getLong("partition.metrics.window.ms"));
        int numMetricWindowsRequiredForSelfHealing = kccConfig.getInt("num.partition.metrics.windows");
        // Example: 5-minute windows and 5 required windows give 5 * 5 + 1 = 26 minutes between
        // self-healing iterations. Window sizes under one minute truncate to 0, which leaves only
        // the extra minute.
        this.selfHealingOverheadInMin = numMetricWindowsRequiredForSelfHealing * metricWindowSizeInMin + 1;
        this.initialStateTracked = false;
        this.operationStartTime = 0L;
        this.initialBrokerCount = 0;
        this.targetBrokerCount = 0;
        this.estimatedTopicRebalancingTimeInMin = 0;
        this.topicBalancingWillTakeTooLong = false;
        this.time = time;
    }

    private int numInProgressAdditions() {
        return brokerAdditionV2StateManager.pendingBrokerAdditions().size();
    }


    /**
     * Evaluates the completion of the pending broker additions based on one of the following criteria:
     * (a) All brokers have low CPU usage and topic balancing is expected to finish within the allowed time:
     *     the pending additions are marked as complete once the topic distribution is balanced.
     * (b) Otherwise, each new broker is marked as complete once its CPU usage reaches a fraction of the cluster's mean CPU utilization.
     *     If topic balancing is expected to take too long or has already surpassed the allowed time, the low CPU utilization threshold is lowered as well.
     * Pending additions that exceed the completion duration threshold are cancelled.
     *
     * @param clusterModel The cluster model representing the current state of the cluster
     */
    @Override
    public void detectResourceUtilization(ClusterModel clusterModel) {
        try {
            // With nothing pending, the tracked state and any lowered CPU threshold are reset. A
            // later addition therefore starts with fresh estimates and the default threshold.
            if (numInProgressAdditions() == 0) {
                // No pending broker additions to check for completion. Return early.
                resetOperationState();
                // Reset the CPU utilization threshold to the default value.
                updatableBalancingConstraint.setDefaultCpuLowUtilizationThreshold(
                        "No broker additions in progress");
                return;
            }

            // Cell-enabled clusters skip every completion criterion, including timeouts, and
            // complete all pending additions immediately.
            if (clusterModel.isCellEnabled()) {
                handleCellEnabledClusters();
                return;
            }

            // If a broker is part of pending additions, it has to exist in the cluster model.
            // We might be operating on a stale snapshot of the cluster model. So let's skip this operation and check again during the next iteration.
            Set<Integer> missingBrokers = brokerAdditionV2StateManager.pendingBrokerAdditions().stream()
                    .map(pendingAddition -> pendingAddition.brokerId)
                    .filter(brokerId -> Objects.isNull(clusterModel.broker(brokerId)))
                    .collect(Collectors.toSet());
            // The detector returns before initOperationState, so a stale model never becomes the
            // baseline for broker counts or estimates.
            if (!missingBrokers.isEmpty()) {
                LOG.warn("Cluster model is stale, skipping the broker addition check because we couldn't find some brokers in the cluster model: {}", missingBrokers);
                return;
            }

            LOG.info("Checking the completion of the broker addition operations for brokers: {}", brokerAdditionV2StateManager.pendingBrokerAdditions());
            initOperationState(clusterModel);

            long currentTime = time.milliseconds();
            // Additions that have timed out are cancelled here and dropped from the list. Only the
            // remaining additions can complete in this run.
            List<BrokerAdditionV2StateManager.PendingAddition> pendingBrokerAdditions = filterOutTimedOutAdditions(clusterModel, brokerAdditionV2StateManager.pendingBrokerAdditions(), currentTime);
            // The lowered threshold is not reverted here. It stays in place until no additions
            // remain and line 173 resets it.
            if (topicBalancingWillTakeTooLong() || topicBalancingSurpassedAllowedTime(currentTime)) {
                // If topic balancing is expected to take too long or the allowed time threshold has been surpassed already, lower the CPU low utilization threshold.
                LOG.warn("Reducing the CPU low utilization threshold because either topic balancing is expected to take too long or it has already surpassed the allowed time threshold: (topicBalancingWillTakeTooLong: {}, topicBalancingSurpassedAllowedTime: {})", topicBalancingWillTakeTooLong(), topicBalancingSurpassedAllowedTime(currentTime));
                updatableBalancingConstraint.setCpuLowUtilizationThresholdForBrokerAddition("Broker additions in progress and topic balancing is expected to take too long");
            }

            // Read after the possible lowering above, so a lowered threshold makes the high-CPU
            // check more likely to trigger CPU-based completion.
            double lowCpuUtilizationThreshold = lowCpuUtilizationThreshold();
            boolean clusterHasHighCpuUsage = clusterModel.allBrokers().stream()
                    .anyMatch(broker -> broker.load().expectedUtilizationFor(Resource.CPU) / 100 > lowCpuUtilizationThreshold);
            // 1. Check if the cluster has high CPU usage. We approximate this as some brokers having CPU usage larger than the low CPU utilization threshold.
            // 2. Check if topic balancing will take too long, in which case we should use the CPU threshold completion instead of waiting for the topic distribution to be balanced
            if (!clusterHasHighCpuUsage && !topicBalancingWillTakeTooLong() && !topicBalancingSurpassedAllowedTime(currentTime)) {
                // All brokers have low CPU utilization and the allowed time threshold hasn't been surpassed yet, so wait for the topic distribution.
                operationMetricsTracker.beginOperation(KafkaCruiseControlOperationMetricsTracker.Operation.BROKER_ADDITION_WITH_TRDG);
                LOG.info("The cluster has low enough CPU usage (i.e. all brokers are below {}%) and the topic balancing is expected to take around {} minutes, " +
                                "waiting for good topic distribution before marking the pending broker additions as complete: {}",
                        lowCpuUtilizationThreshold * 100, estimatedTopicRebalancingTimeInMin,
                        pendingBrokersCpuUsageString(pendingBrokerAdditions, clusterModel));
                tryCompletingBasedOnTopicDistribution(clusterModel, pendingBrokerAdditions, currentTime);
            } else {
                // Otherwise, we should start checking the CPU usage or perform the CPU threshold completion
                operationMetricsTracker.beginOperation(KafkaCruiseControlOperationMetricsTracker.Operation.BROKER_ADDITION_WITH_CPU);
                // Computed only on the CPU path. tryCompletingBasedOnCpu compares against the
                // desiredBrokerCpuUsage set here, so this assignment must come first.
                clusterMeanCpuUsage = DistributionThresholdUtils.clusterUtilizationAverage(clusterModel, Resource.CPU);
                // Example: a cluster mean of 0.60 with a threshold of 0.8 requires each new broker
                // to reach 0.48.
                desiredBrokerCpuUsage = clusterMeanCpuUsage * this.cpuPercentCompletionThreshold;
                LOG.info("Checking the CPU usage of brokers pending addition where pending brokers should " +
                                "have at least {}% CPU usage ({}% of mean Utilization {}%), since one or more brokers have CPU usage more than {}%, pending broker CPU usages: {}, " +
                                "topic balancing would take {} minutes for a threshold" +
                                "of {} minutes.",
                        desiredBrokerCpuUsage * 100, cpuPercentCompletionThreshold * 100, clusterMeanCpuUsage * 100,
                        lowCpuUtilizationThreshold * 100,
                        pendingBrokersCpuUsageString(pendingBrokerAdditions, clusterModel),
                        estimatedTopicRebalancingTimeInMin, allowedTopicBalancingOperationTimeThresholdInMin);
                tryCompletingBasedOnCpu(clusterModel, pendingBrokerAdditions, currentTime);
            }
        } catch (Exception e) {
            LOG.error("Broker Addition Detector encountered an unexpected exception, while evaluating the completion of the broker addition operations for brokers: {}", brokerAdditionV2StateManager.pendingBrokerAdditions(), e);
        }
    }

    /**
     * The CPU completion and topic balancing completion criteria don't work well with cell awareness,
     * since the current expansion threshold expects all brokers to have an average CPU usage
     * but balancing isn't done across cells. So all pending broker additions are marked as complete.
     */
    private void handleCellEnabledClusters() throws InterruptedException {
        LOG.info("Marking all pending broker additions as complete as it is cell enabled cluster. " +
                        "The current expansion threshold expects all brokers to have an average CPU but SBC doesn’t balance across cells. " +
                        "Broker Ids are: {}.", brokerAdditionV2StateManager.pendingBrokerAdditions());
        List<BrokerAdditionV2StateManager.PendingAddition> pendingBrokers = brokerAdditionV2StateManager.pendingBrokerAdditions();
        for (BrokerAdditionV2StateManager.PendingAddition brokerToAdd : pendingBrokers) {
            brokerAdditionV2StateManager.completeAddition(brokerToAdd.brokerId);
        }
    }

    /**
     * Initialize the state of the broker addition operation, unless it has already been tracked and
     * the number of brokers in the cluster model hasn't changed since.
     * This method collects much of the necessary data for choosing the completion criteria.
     */
    void initOperationState(ClusterModel clusterModel) {
        // Check if the state of the broker addition operation has already been tracked and the cluster model reflects no new brokers since
        final boolean noNewBrokers = clusterModel.allBrokers().size() == targetBrokerCount;
        // Re-initializes whenever the model's broker count differs from the count it was tracked
        // with. This restarts operationStartTime and the estimate when more brokers show up in the
        // middle of the operation.
        if (initialStateTracked && noNewBrokers) {
            LOG.info("The initial state of the broker addition operation has already been tracked, skipping the initialization step.");
            return;
        }
        LOG.debug("Initializing the state of the broker addition operation.");

        operationStartTime = time.milliseconds();
        targetBrokerCount = clusterModel.allBrokers().size();
        // numInProgressAdditions() could be different from number of new
        // brokers because pending broker additions might be cancelled or some
        // pending broker additions might complete before starting the operation.
        initialBrokerCount = targetBrokerCount - numInProgressAdditions();

        // We estimate the number of replicas that need to be moved from the difference between the average number of
        // replicas per broker before and after the addition, multiplied by the initial number of brokers.
        long totalReplicas = clusterModel.allBrokers().stream().mapToLong(broker -> broker.replicas().size()).sum();
        // Estimates the replicas to move as the drop in the per-broker average times the initial
        // broker count. Example: 1200 replicas going from 3 to 4 brokers gives round(400 - 300) *
        // 3 = 300. If every broker in the model is still pending, initialBrokerCount is 0, the
        // first quotient becomes infinite and Math.round clamps it to Long.MAX_VALUE.
        long replicasToBeMoved = Math.abs(Math.round(totalReplicas / (double) initialBrokerCount - totalReplicas / (double) targetBrokerCount)) * initialBrokerCount;

        // And at the end, we calculate an approximative rebalance time based on the replica reassignment speed (which could be different on each iteration, this just gives a guidance)
        int replicaReassignmentSpeedPerMinute = executorInsightsChecker.avgReplicaReassignmentSpeedPerMinute();
        // Integer division of replicas by the per-minute speed, truncated toward zero. Example:
        // 300 replicas at 40 per minute gives 7 minutes. A speed of 0 turns the quotient into
        // Infinity (or NaN for 0 replicas), and the int cast yields Integer.MAX_VALUE (or 0).
        int topicRebalancingTimeInMin = (int) ((double) replicasToBeMoved / replicaReassignmentSpeedPerMinute);
        int maxReassignmentsPerIteration = updatableBalancingConstraint.balancingConstraint().topicBalancingMaxReassignmentsPerIteration();
        // There are multiple self-healing iterations since the number of replica reassignments per iteration is limited (based on maxReassignmentsPerIteration)
        // So, the estimated time is roughly the time needed to move all replicas + one self-healing overhead between each two consecutive iterations.
        int numberOfSelfHealingRunsRequired = (int) Math.ceil(replicasToBeMoved / (double) (maxReassignmentsPerIteration == 0 ? 1 : maxReassignmentsPerIteration));
        // There is one overhead between each pair of consecutive runs, so 3 runs add 2 overheads.
        // If no replicas move, the run count is 0 and this term becomes negative, one overhead
        // below zero.
        int totalSelfHealingOverheadInMin = selfHealingOverheadInMin * (numberOfSelfHealingRunsRequired - 1);
        estimatedTopicRebalancingTimeInMin = (int) Math.min(Integer.MAX_VALUE, (long) topicRebalancingTimeInMin + totalSelfHealingOverheadInMin);
        // When the threshold is disabled (-1, stored as Integer.MAX_VALUE), no int estimate can
        // exceed it, so this flag stays false.
        topicBalancingWillTakeTooLong = estimatedTopicRebalancingTimeInMin > allowedTopicBalancingOperationTimeThresholdInMin;
        LOG.info("The broker addition operation's state is initialized. " +
                        "Number of new brokers: {}. " +
                        "Initial broker count: {}. " +
                        "Target broker count: {}. " +
                        "Replicas to be moved (in case of topic balancing): {}. " +
                        "Topic balancing (if chosen) is expected to take around {} minutes to complete ({} minutes of rebalancing + {} minutes of self-healing overhead), based on the current topic distribution and the average replica reassignment speed of {} replicas per minute",
                numInProgressAdditions(), initialBrokerCount, targetBrokerCount,
                replicasToBeMoved,
                estimatedTopicRebalancingTimeInMin,
                topicRebalancingTimeInMin,
                totalSelfHealingOverheadInMin,
                replicaReassignmentSpeedPerMinute);
        initialStateTracked = true;
    }

    /**
     * Checks whether the expected topic balancing operation time exceeds the allowed threshold or not.
     *
     * @return True if topic balancing will take too long, false otherwise.
     */
    boolean topicBalancingWillTakeTooLong() {
        return topicBalancingWillTakeTooLong;
    }

    boolean topicBalancingSurpassedAllowedTime(long currentTime) {
        // Measured from when the state was last initialized, not from each addition's creation
        // time. Duration.ofMinutes(Integer.MAX_VALUE) still fits in a long number of milliseconds,
        // so the disabled case never fires.
        return currentTime - this.operationStartTime > Duration.ofMinutes(allowedTopicBalancingOperationTimeThresholdInMin).toMillis();
    }

    void resetOperationState() {
        operationMetricsTracker.completeOperation(KafkaCruiseControlOperationMetricsTracker.Operation.BROKER_ADDITION);
        this.clusterMeanCpuUsage = 0.0;
        this.desiredBrokerCpuUsage = 0.0;
        this.initialStateTracked = false;
        this.operationStartTime = 0L;
        this.initialBrokerCount = 0;
        this.targetBrokerCount = 0;
        this.estimatedTopicRebalancingTimeInMin = 0;
        this.topicBalancingWillTakeTooLong = false;
    }

    /**
     * Make a decision whether the topic distribution is well enough balanced or not based on the last goal violations check result
     * that has an optimization result and is newer than the oldest pending broker addition.
     * The topic distribution is considered balanced if all new brokers are eligible destinations and the
     * {@link IncrementalTopicReplicaDistributionGoal} has proposal stats without any accepted proposals.
     */
    void tryCompletingBasedOnTopicDistribution(ClusterModel clusterModel, List<BrokerAdditionV2StateManager.PendingAddition> pendingAdditions, long currentTime) {
        List<GoalViolations> goalViolationsHistory = goalViolationsHistoryChecker.anomaliesHistory().stream()
                .filter(GoalViolations.class::isInstance).map(GoalViolations.class::cast).collect(Collectors.toList());
        LinkedList<GoalViolations> validGoalViolationsHistory = goalViolationsHistory.stream()
                .filter(goalViolations -> goalViolations.optimizerResult().isPresent())
                .collect(Collectors.toCollection(LinkedList::new));

        if (validGoalViolationsHistory.isEmpty()) {
            LOG.warn("The valid goal violations history is empty or their optimization results are missing, " +
                    "skipping the current check for balanced topic distribution: {}", goalViolationsHistory);
            return;
        }

        // The last entry of the history is used, which assumes the history is ordered oldest to
        // newest.
        GoalViolations lastGoalViolations = validGoalViolationsHistory.getLast();
        long violationCheckTime = lastGoalViolations.creationTime();
        long oldestBrokerAdditionTime = pendingAdditions.stream()
                .mapToLong(pendingAddition -> pendingAddition.createdTimeMs)
                .min().orElse(Long.MAX_VALUE);
        if (violationCheckTime <= oldestBrokerAdditionTime) {
            LOG.warn("The last goal violations check is older than the oldest broker addition registration (violation check time: {}, oldest broker addition time: {}), skipping the current check for balanced topic distribution",
                    KafkaCruiseControlUtils.utcDateFor(violationCheckTime), KafkaCruiseControlUtils.utcDateFor(oldestBrokerAdditionTime));
            return;
        }

        // Ensure that all new brokers are eligible destination brokers i.e. they are not newly demoted or in other invalid states before marking them as completed.
        // If issues are present for one of the new brokers, we should wait for that issue to be resolved before marking the addition as complete.
        // The check is performed using the broker stats from the last goal violations check.
        boolean unhealthyNewBrokersExist = pendingAdditions.stream()
                .map(pendingAddition -> pendingAddition.brokerId)
                .anyMatch(brokerId -> !lastGoalViolations.optimizerResult().get().brokerStatsBeforeOptimization().stats().get(brokerId)
                        .strategy().isEligibleDestination());
        if (unhealthyNewBrokersExist) {
            LOG.warn("Some of the new brokers are not eligible destination brokers due to demotions or other issues. " +
                    "Waiting for them to be healthy before checking topic distributions for the broker addition completions");
            return;
        }

        ProposalStats topicBalancingProposalStats = lastGoalViolations.optimizerResult().get().proposalStatsByGoalName()
                .get(IncrementalTopicReplicaDistributionGoal.class.getSimpleName());

        // The topic distribution is not satisfied if the goal has no proposal stats or if some of its proposals were accepted.
        boolean topicDistributionIsNotSatisfied = Objects.isNull(topicBalancingProposalStats) || topicBalancingProposalStats.proposalsAccepted() > 0;
        if (topicDistributionIsNotSatisfied) {
            LOG.info("The topic distribution is not satisfied yet, waiting for the topic distribution to be balanced before marking the pending broker additions as complete");
            return;
        }
        LOG.info("The topic distribution is balanced enough ({}% of all topics are balanced), marking the pending broker additions as complete, {}",
                clusterModel.balancedTopics().size() * 100 / clusterModel.topics().size(),
                pendingAdditions.stream().map(pendingAddition -> pendingAddition.brokerId).collect(Collectors.toList()));
        // Completion times are measured up to currentTime, which this method receives under the
        // name operationStartTime.
        completeAllPendingAdditions(pendingAdditions, currentTime);
    }

    /**
     * Complete all pending broker additions and record the completion time of each,
     * measured from the creation of the pending addition to the given time.
     */
    private void completeAllPendingAdditions(List<BrokerAdditionV2StateManager.PendingAddition> pendingAdditions, long operationStartTime) {
        // Each addition is completed independently, so one failure does not block the others.
        pendingAdditions.forEach(pendingAddition -> {
            try {
                markAdditionCompleted(pendingAddition.brokerId, operationStartTime - pendingAddition.createdTimeMs);
            } catch (Exception e) {
                LOG.error("Something went wrong while trying to mark broker {} as successfully added based on well enough balanced topic distribution", pendingAddition.brokerId, e);
            }
        });
    }

    /**
     * Check the CPU usage of the pending brokers and mark them as added if they have reached the desired CPU utilization threshold.
     * Otherwise, wait.
     */
    void tryCompletingBasedOnCpu(ClusterModel clusterModel, List<BrokerAdditionV2StateManager.PendingAddition> pendingBrokers, long currentTime) {
        // A set of broker ids that have not completed their addition yet.
        Set<Integer> notCompletedBrokerIds = new HashSet<>();

        for (BrokerAdditionV2StateManager.PendingAddition brokerToAdd : pendingBrokers) {
            try {
                Broker broker = clusterModel.broker(brokerToAdd.brokerId);
                double brokerCpuUsage = broker.load().expectedUtilizationFor(Resource.CPU) / 100; // We divide by 100 to convert the percentage to a ratio.
                long brokerCreationTime = brokerToAdd.createdTimeMs;
                long timeSinceCreation = currentTime - brokerCreationTime;

                if (brokerCpuUsage >= desiredBrokerCpuUsage) {
                    LOG.info("Broker {} is ready to be marked as added. " +
                                    "Current CPU of Broker:{}%, Mean CPU of Cluster:{}%, Desired CPU of Broker:{}%.",
                            brokerToAdd,
                            brokerCpuUsage * 100, clusterMeanCpuUsage * 100, desiredBrokerCpuUsage * 100);
                    this.markAdditionCompleted(brokerToAdd.brokerId, timeSinceCreation);
                } else {
                    notCompletedBrokerIds.add(brokerToAdd.brokerId);
                }
            } catch (Exception e) {
                LOG.error("The broker addition detector encountered an unexpected exception, while evaluating the cpu-based completion criteria of the broker addition operation for broker: {}.", brokerToAdd.brokerId, e);
            }
        }

        // Keep only the brokers that have not completed their addition yet in the list of pending brokers.
        if (!notCompletedBrokerIds.isEmpty()) {
            // Mutates the caller's list in place, so the list must be modifiable. When every
            // broker completes, the list is left unchanged.
            pendingBrokers.removeIf(pendingAddition -> !notCompletedBrokerIds.contains(pendingAddition.brokerId));
            LOG.info("Finished the broker addition completion check and was left with {} brokers that " +
                            "have not completed their addition yet because " +
                            "they didn't reach the desired {}% CPU threshold ({}% of mean Utilization {}%). " +
                            "The brokers and their current CPU usage: {}",
                    notCompletedBrokerIds.size(), desiredBrokerCpuUsage * 100, cpuPercentCompletionThreshold * 100,
                    clusterMeanCpuUsage * 100,
                    pendingBrokersCpuUsageString(pendingBrokers, clusterModel));
        }
    }

    /**
     * Ensure that the time since the broker addition operation started has not
     * exceeded the completion duration threshold. If it has, then the
     * operation must be failed because it is deemed a timeout.
     * @return The list of pending brokers additions excluding the brokers that have timed out.
     */
    List<BrokerAdditionV2StateManager.PendingAddition> filterOutTimedOutAdditions(ClusterModel clusterModel, List<BrokerAdditionV2StateManager.PendingAddition> pendingAdditions, long currentTime) {
        return pendingAdditions.stream().filter(pendingAddition -> {
            long elapsedTimeMs = currentTime - pendingAddition.createdTimeMs;
            boolean additionShouldTimeout = elapsedTimeMs >= brokerAdditionCompletionDurationThresholdMs;

            if (additionShouldTimeout) {
                try {
                    // Timeout the addition for this broker.
                    timeoutAddition(clusterModel, pendingAddition.brokerId, elapsedTimeMs);
                } catch (Exception e) {
                    LOG.error("Timed out failing the broker addition for broker {} failed", pendingAddition.brokerId, e);
                }
            }
            return !additionShouldTimeout;
        }).collect(Collectors.toList());
    }

    private void markAdditionCompleted(Integer brokerToAdd, long timeSinceCreation) throws InterruptedException {
        brokerAdditionV2StateManager.completeAddition(brokerToAdd);
        brokerAdditionCompletionTimer.update(timeSinceCreation);
        LOG.info("Marked the broker addition operation for broker: {} as complete. Time taken for completion is: {}ms", brokerToAdd, timeSinceCreation);
    }

    private synchronized void timeoutAddition(ClusterModel clusterModel, int brokerId, long timeSinceCreationMs) throws InterruptedException {
        double brokerCpuUsage = clusterModel.broker(brokerId).load().expectedUtilizationFor(Resource.CPU) / 100;
        long numTopics = clusterModel.topics().size();
        long numBalancedTopics = clusterModel.balancedTopics().size();
        long timeoutInMinutes = Duration.ofMillis(brokerAdditionCompletionDurationThresholdMs).toMinutes();
        String cause = "Broker Addition Timeout Occurred (" + timeoutInMinutes + " minutes)";
        long elapsedTimeInMinutes = Duration.ofMillis(timeSinceCreationMs).toMinutes();

        BrokerAdditionV2StateManager.CancellationResult cancellationResult;
        // Cancellation can fail when the addition is already in a terminal state. This only
        // changes the log message.
        cancellationResult = brokerAdditionV2StateManager.maybeCancelAddition(brokerId, cause);

        if (cancellationResult.cancelled) {
            LOG.warn("Broker Addition Detector detected an addition timeout for broker {}. The broker has been created {} minutes ago, and it took more than allocated time of {} minutes to reach the expected cpu utilization threshold " +
                            "of {}% -- the broker is still at {}% and the topic distribution is not good yet: {} topics are balanced out of {} in total ({}%)",
                    brokerId, elapsedTimeInMinutes, timeoutInMinutes, Math.round(desiredBrokerCpuUsage * 100), Math.round(brokerCpuUsage * 100),
                    numBalancedTopics, numTopics, Math.round((float) numBalancedTopics / numTopics * 100));
        } else {
            LOG.warn("Broker Addition Detector detected a timeout for broker {} as its already been {} minutes since its creation but it could not cancel it because of {}. (the reason for cancellation was: {}). " +
                            "It's possible that the addition was in a terminal state (already cancelled or completed).",
                    brokerId, elapsedTimeInMinutes, cancellationResult.failureReason, cause);

        }

    }

    /**
     * Return a clean string representing the CPU usage percentage per broker.
     *
     * @param pendingAdditions List of pending broker additions.
     * @param clusterModel     Cluster model providing the CPU usage of the brokers.
     * @return String representing the CPU usage percentage per broker.
     */
    private String pendingBrokersCpuUsageString(List<BrokerAdditionV2StateManager.PendingAddition> pendingAdditions, ClusterModel clusterModel) {
        return pendingAdditions.stream()
                .map(pendingAddition -> String.format("(kafka-%s: %.0f%%)", pendingAddition.brokerId,
                        clusterModel.broker(pendingAddition.brokerId).load().expectedUtilizationFor(Resource.CPU)))
                .collect(Collectors.joining(", "));
    }

    /**
     * A ratio in [0, 1], not a percentage.
     */
    private Double lowCpuUtilizationThreshold() {
        return updatableBalancingConstraint.balancingConstraint().lowUtilizationRatio(Resource.CPU);
    }
}
