/*
 * Tracks partition reassignment and leader-action tasks that are in execution, and decides which
 * have finished, which must be killed and, with the v2 executor, which go back to pending after an
 * intermediate step. waitForAnyExecutionTaskToFinish sleeps and polls
 * collectFinishedExecutionTasks until it collects at least one task or none remain in execution.
 * Each poll checks the in-execution tasks against the partitions the admin client reports as
 * reassigning; a task whose partition is absent counts as done. A task still reassigning after the
 * dead-task timeout triggers one metadata fetch per poll, which finishes tasks of deleted topics
 * and kills tasks whose target brokers are gone. The shared stop flag requests cancellation.
 */
package com.linkedin.kafka.cruisecontrol.executor;

import com.linkedin.kafka.cruisecontrol.common.MetadataClient;
import com.linkedin.kafka.cruisecontrol.common.SbcClusterSnapshot;
import com.linkedin.kafka.cruisecontrol.common.SbkAdminUtils;
import com.linkedin.kafka.cruisecontrol.model.ReplicaId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.common.Node;
import org.apache.kafka.common.PartitionInfo;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for taking the decision based on the tasks execution state.
 */
public class ExecutionTracker {
  private static final Logger LOG = LoggerFactory.getLogger(ExecutionTracker.class);

  private final SbkAdminUtils adminUtils;
  private final ExecutionTaskManager executionTaskManager;
  /**
   * Milliseconds, counted from a task's start time, after which an in-progress or aborting leader
   * action is failed.
   */
  public long leaderActionTimeoutMs;
  private final long statusCheckingIntervalMs;
  private final Time time;
  private final MetadataClient metadataClient;
  private final AtomicBoolean stopRequested;
  /**
   * Milliseconds, counted from a task's start time, after which a still-reassigning task causes
   * the broker availability check.
   */
  public long executorDeadTaskCheckTimeoutMs;
  /**
   * When false, every task whose partition stops reassigning is marked done; when true, an
   * inter-broker move may instead return to pending.
   */
  private final boolean isV2ExecutorEnabled;

  public ExecutionTracker(ExecutionTaskManager executionTaskManager,
                          MetadataClient metadataClient,
                          AtomicBoolean stopRequested,
                          Time time,
                          long leaderActionTimeoutMs,
                          long executorDeadTaskTimeoutMs,
                          long statusCheckingIntervalMs,
                          SbkAdminUtils adminUtils,
                          boolean isV2ExecutorEnabled) {
    this.executionTaskManager = executionTaskManager;
    this.metadataClient = metadataClient;
    this.stopRequested = stopRequested;
    this.time = time;
    this.leaderActionTimeoutMs = leaderActionTimeoutMs;
    this.executorDeadTaskCheckTimeoutMs = executorDeadTaskTimeoutMs;
    this.statusCheckingIntervalMs = statusCheckingIntervalMs;
    this.adminUtils = adminUtils;
    this.isV2ExecutorEnabled = isV2ExecutorEnabled;
  }

  // Polls until at least one task has finished or no tasks remain in execution.
  public List<ExecutionTask> waitForAnyExecutionTaskToFinish() {
    List<ExecutionTask> finishedTasks = new ArrayList<>();
    boolean anyTaskFinished = false;
    boolean inExecutionTasksPresent = true;
    do {
      try {
        // The sleep comes before the first check, so even a call with nothing in execution waits
        // one full interval before returning.
        Thread.sleep(statusCheckingIntervalMs);
      } catch (InterruptedException e) {
        LOG.warn("The execution thread got interrupted during the execution.progress.check.interval.ms check", e);
        // Restores the interrupt flag so the caller can see it; any tasks collected in earlier
        // iterations are still returned.
        Thread.currentThread().interrupt();
        return finishedTasks;
      }
      // Results accumulate across polls, but the loop stops as soon as any poll adds one.
      finishedTasks.addAll(collectFinishedExecutionTasks());
      anyTaskFinished = !finishedTasks.isEmpty();
      inExecutionTasksPresent = !executionTaskManager.inExecutionTasks().isEmpty();
    } while (inExecutionTasksPresent && !anyTaskFinished);
    return finishedTasks;
  }

  /**
   * Check in progress execution tasks and see whether any of them has finished. Also check the dead tasks.
   * Furthermore tasks whose topic has been deleted are marked as done.
   */
  List<ExecutionTask> collectFinishedExecutionTasks() {
    List<ExecutionTask> finishedTasks = new ArrayList<>();
    Set<ExecutionTask> inExecutionTasks = executionTaskManager.inExecutionTasks();
    boolean checkForOfflineBrokers = false;
    // Get an up-to-date metadata for the reassignments in execution.
    Set<TopicPartition> reassigningPartitions = adminUtils.listTargetReplicasBeingReassigned(Optional.empty()).keySet();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Tasks in execution: {}, Ongoing reassigning partitions: {}", inExecutionTasks, reassigningPartitions);
    }
    // Read once, so every task in this poll sees the same cancellation decision even if the flag
    // changes mid-loop.
    boolean cancelRequested = stopRequested.get();
    if (cancelRequested) {
      LOG.info("User initiated a cancellation of all ongoing tasks.");
    }

    for (ExecutionTask task : inExecutionTasks) {
      TopicPartition tp = task.partitionProposal().topicPartition();
      boolean isTaskDone = !reassigningPartitions.contains(tp);
      if (isTaskDone) {
        // task is complete

        if (!isV2ExecutorEnabled || task.type() == ExecutionTask.TaskType.LEADER_ACTION
                || task.partitionProposal().isLeadershipShuffle()) {
          executionTaskManager.markTaskDone(task);
        } else if (task.partitionProposal().wouldCompleteAfterCurrentReassignment()) {
          // The proposal reports this reassignment as its last, so the task is done and the
          // proposal records the added replica.
          executionTaskManager.markTaskDone(task);
          task.partitionProposal().finishAddingReplica();
        } else {
          // More steps remain: the task returns to pending so a later step can be scheduled, yet
          // it is still reported as finished for this poll.
          executionTaskManager.markTaskBackAsPendingAfterIntermediateSuccess(task);
          task.partitionProposal().finishAddingReplica();
        }
        finishedTasks.add(task);

      } else if (checkIfCancelRequestedOrLeadershipTimeoutOccurs(task, cancelRequested)) {

        // task will never get done without our help. we cancel it!

        executionTaskManager.markTaskDead(task);
        finishedTasks.add(task);
      } else if (time.milliseconds() > (task.startTime() + executorDeadTaskCheckTimeoutMs)) {
        // task might still have a chance but if a participating node has changed, we abort

        checkForOfflineBrokers = true;
      }
    }

    if (checkForOfflineBrokers) {

      // we need to check if brokers remain available for executing tasks

      inExecutionTasks = executionTaskManager.inExecutionTasks();
      Set<String> topicNames =
          inExecutionTasks.stream().map(x -> x.partitionProposal().topic()).collect(Collectors.toSet());
      SbcClusterSnapshot sbcClusterSnapshot;

      try {
        // With no snapshot, the tasks already collected are returned and the termination checks
        // wait for a later poll.
        Optional<SbcClusterSnapshot> clusterSnapshotResult = metadataClient.fetchSbcClusterSnapshot(topicNames);
        if (clusterSnapshotResult.isPresent()) {
          sbcClusterSnapshot = clusterSnapshotResult.get();
        } else {
          return finishedTasks;
        }
      } catch (InterruptedException e) {
        LOG.warn("The execution thread has been interrupted while trying to retrieve the cluster state to log progress on these tasks: {}",
            inExecutionTasks);
        return finishedTasks;
      }

      // A broker id missing from this map means the broker is absent from the snapshot; duplicate
      // ids would make toMap throw.
      Map<Integer, Node> nodesById = sbcClusterSnapshot.nodes().stream().collect(Collectors.toMap(Node::id, Function.identity()));
      for (ExecutionTask task : inExecutionTasks) {
        TopicPartition tp = task.partitionProposal().topicPartition();

        PartitionInfo partitionInfo = sbcClusterSnapshot.partitionsByTopicPartition().get(tp);
        // This check covers every task still in execution, not only those past the dead-task
        // timeout.
        if (partitionInfo == null) {
            LOG.debug("Task {} is marked as finished because the topic has been deleted", task);
            //We are treating this as a finished task since there is no need to move replica in a deleted topic
            finishedTasks.add(task);
            // The task moves through aborting before done, so it ends done rather than dead.
            executionTaskManager.markTaskAborting(task);
            executionTaskManager.markTaskDone(task);
        } else if (shouldTaskBeTerminated(nodesById, task)) {
          executionTaskManager.markTaskDead(task);
          finishedTasks.add(task);
        }
      }
    }
    return finishedTasks;
  }

  /**
   * For the given task, check if we should stop its progress.
   */
  private boolean shouldTaskBeTerminated(Map<Integer, Node> nodesById, ExecutionTask task) {
    // Passing false means only the leader-action timeout applies here; cancellation was already
    // handled in the first loop.
    if (checkIfCancelRequestedOrLeadershipTimeoutOccurs(task, false)) {
      return true;
    }

    // Tasks in other states are never terminated for missing brokers.
    if (task.state() == ExecutionTask.State.IN_PROGRESS || task.state() == ExecutionTask.State.ABORTING) {
      switch (task.type()) {
        case LEADER_ACTION:
          if (nodesById.get(task.partitionProposal().newLeader().brokerId()) == null) {
            LOG.warn("Killing execution for task {} because the target leader is down", task);
            return true;
          }
          break;

        case INTER_BROKER_REPLICA_ACTION:
          for (ReplicaId broker : task.partitionProposal().newReplicas()) {
            if (nodesById.get(broker.brokerId()) == null) {
              LOG.warn("Killing execution for task {} because the new replica to be added {} is down.", task, broker);
              return true;
            }
          }
          break;

        default:
          // Any other task type throws, and the exception propagates out of
          // collectFinishedExecutionTasks.
          throw new IllegalStateException("Unknown task type " + task.type());
      }
    }
    return false;
  }

  /**
   * Returns true for an in-progress task when cancellation is requested, or for an in-progress or
   * aborting leader action past its timeout.
   */
  private boolean checkIfCancelRequestedOrLeadershipTimeoutOccurs(ExecutionTask task, boolean cancelRequested) {
    if (cancelRequested && task.state() == ExecutionTask.State.IN_PROGRESS) {
      LOG.info("Cancelling task {}", task);
      return true;
    }

    if (task.type() == ExecutionTask.TaskType.LEADER_ACTION &&
            (task.state() == ExecutionTask.State.IN_PROGRESS || task.state() == ExecutionTask.State.ABORTING)) {

      // The comparison is strict: with start 5000 and timeout 30000, the task fails only once the
      // clock reads 35001 or later.
      if (time.milliseconds() > task.startTime() + leaderActionTimeoutMs) {
        LOG.warn("Failed task {} because it took longer than {} to finish.", task, leaderActionTimeoutMs);
        return true;
      } else {
        LOG.info("Evaluating timeout of start: {} now: {} timeout: {}", task.startTime(), time.milliseconds(), leaderActionTimeoutMs);
      }
    }
    return false;
  }
}
