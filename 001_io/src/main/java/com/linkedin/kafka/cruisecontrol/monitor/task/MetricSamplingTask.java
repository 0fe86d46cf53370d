package com.linkedin.kafka.cruisecontrol.monitor.task;

import com.linkedin.cruisecontrol.monitor.sampling.aggregator.MetricsWindow;
import com.linkedin.cruisecontrol.monitor.sampling.aggregator.WindowCalculationHelper;
import com.linkedin.kafka.cruisecontrol.KafkaCruiseControlUtils;
import com.linkedin.kafka.cruisecontrol.common.MetadataClient;
import com.linkedin.kafka.cruisecontrol.config.ClusterBrokerCapacityConfigResolver;
import com.linkedin.kafka.cruisecontrol.config.KafkaCruiseControlConfig;
import com.linkedin.kafka.cruisecontrol.monitor.sampling.MetricFetcherManager;
import com.linkedin.kafka.cruisecontrol.monitor.sampling.SamplingOptions;
import com.linkedin.kafka.cruisecontrol.monitor.sampling.aggregator.KafkaPartitionMetricSampleAggregator;
import com.linkedin.kafka.cruisecontrol.monitor.sampling.aggregator.KafkaReplicaMetricSampleAggregator;
import com.yammer.metrics.core.Meter;

import io.confluent.databalancer.metrics.GeneralSBCMetricsRegistry;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.Immutable;

import org.apache.kafka.common.Cluster;
import org.apache.kafka.common.utils.KafkaThread;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that samples metrics once per sampling window.  After each completed window the previous window is sampled,
 * then the task sleeps until the end of the current window.  Window invalidations delay sampling until the end of the
 * window that contains the invalidation time.  Sampling failures are counted and followed by a back-off of
 * {@link #SAMPLING_ERROR_BACKOFF_DURATION}.  Sampling can be paused and resumed, tracked by {@link MetricSamplingTaskState}.
 */
public final class MetricSamplingTask extends KafkaThread {
  private static final Logger LOG = LoggerFactory.getLogger(MetricSamplingTask.class);
  private static final String THREAD_NAME = "SBK_MetricSampling";
  public static final String SAMPLING_LOOP_FAILURE_RATE_METRIC_NAME = "metric-sampling-loop-failure-rate";
  public static final String SAMPLING_LOOP_SUCCESS_RATE_METRIC_NAME = "metric-sampling-loop-success-rate";
  public static final String SAMPLING_LOOP_SKIPPED_RATE_METRIC_NAME = "metric-sampling-loop-skipped-rate";
  private final GeneralSBCMetricsRegistry metricRegistry;
  private final MetricFetcherManager metricFetcherManager;
  private final long samplingIntervalMs;

  private volatile MetricSamplingTaskState state;
  private volatile boolean awaitingPauseSampling;
  private volatile String reasonOfLatestPauseOrResume;

  // Back-off after a sampling failure.
  public static final Duration SAMPLING_ERROR_BACKOFF_DURATION = Duration.ofMinutes(1);

  // metrics
  private Meter samplingFetcherFailureRate;
  private Meter samplingFetcherSkippedRate;
  private Meter samplingFetcherSuccessRate;

  private final SamplingScheduler samplingScheduler;

  public MetricSamplingTask(KafkaCruiseControlConfig config,
                            KafkaReplicaMetricSampleAggregator replicaMetricSampleAggregator,
                            KafkaPartitionMetricSampleAggregator partitionMetricSampleAggregator,
                            MetadataClient metadataClient,
                            Time time,
                            GeneralSBCMetricsRegistry metricRegistry,
                            ClusterBrokerCapacityConfigResolver brokerCapacityConfigResolver) {
    super(THREAD_NAME, false);
    this.metricRegistry = metricRegistry;
    this.metricFetcherManager = new MetricFetcherManager(config, replicaMetricSampleAggregator,
        partitionMetricSampleAggregator, time, metricRegistry, brokerCapacityConfigResolver, null);
    this.awaitingPauseSampling = false;
    this.reasonOfLatestPauseOrResume = null;
    this.state = MetricSamplingTaskState.NOT_STARTED;
    this.samplingIntervalMs = config.samplingIntervalWindowMs();
    // Passing null selects the default interrupt check based on shutdownRequested.
    this.samplingScheduler = new SamplingScheduler(metadataClient, metricFetcherManager, time, null);
  }

  public MetricSamplingTaskState state() {
    return state;
  }

  void configure() {
    // Start the fetcher manager and register the sampling loop meters before sampling begins.
    this.metricFetcherManager.start();
    this.samplingFetcherFailureRate = this.metricRegistry.newMeter(MetricFetcherManager.class,
        SAMPLING_LOOP_FAILURE_RATE_METRIC_NAME, "metric-sampling-errors", TimeUnit.SECONDS);
    this.samplingFetcherSuccessRate = this.metricRegistry.newMeter(MetricFetcherManager.class,
        SAMPLING_LOOP_SUCCESS_RATE_METRIC_NAME, "metric-sampling-runs", TimeUnit.SECONDS);
    this.samplingFetcherSkippedRate = this.metricRegistry.newMeter(MetricFetcherManager.class,
        SAMPLING_LOOP_SKIPPED_RATE_METRIC_NAME, "metric-sampling-skips", TimeUnit.SECONDS);
    // The state becomes RUNNING only after the meters exist, because the loop marks them and
    // pause/resume rely on RUNNING.
    this.state = MetricSamplingTaskState.RUNNING;
  }

  @Override
  public void run() {
    super.run();
    LOG.info("Starting metric sampling task.");
    this.configure();
    this.samplingScheduler.run();
  }

  public void handleInvalidation(long invalidationTimeMs) {
    this.samplingScheduler.handleWindowInvalidation(invalidationTimeMs);
  }

  public void shutdown() {
    LOG.info("Shutting down metric sampling task.");
    // The scheduler is stopped first so that a sleeping loop is signalled awake before the fetcher
    // it would use goes away. Each step runs silently so one failure does not prevent the others.
    KafkaCruiseControlUtils.executeSilently(this.samplingScheduler, SamplingScheduler::shutdown);
    KafkaCruiseControlUtils.executeSilently(this.metricFetcherManager, MetricFetcherManager::shutdown);
    // The interrupt is the last resort for a thread blocked outside the awake condition.
    KafkaCruiseControlUtils.executeSilently(this, Thread::interrupt);
    LOG.info("Metric sampling task shutdown completed.");
  }

  /**
   * Pause any subsequent execution of metric sampling. If there is an ongoing metric sampling execution, the current
   * execution will run to its completion but no subsequent sampling tasks will be scheduled. Note that if Cruise Control
   * is already paused, a second pause call is treated as if it were successful.
   * @param reason the reason for pausing the metric sampling.
   */
  public synchronized void pauseSampling(String reason) {
    boolean wasPausedAlready = this.state == MetricSamplingTaskState.PAUSED;
    // NOT_STARTED or SAMPLING cannot be paused. The flag stays set so the scheduler backs off
    // until a later pause or resume call succeeds.
    if (!wasPausedAlready && this.state != MetricSamplingTaskState.RUNNING) {
      this.awaitingPauseSampling = true;
      throw new IllegalStateException("Cannot pause the load monitor because it is in " + this.state + " state.");
    }
    this.state = MetricSamplingTaskState.PAUSED;
    if (wasPausedAlready) {
      LOG.info("Pausing the load monitor a second time, the last reason was {} and the latest now is {}.",
          this.reasonOfLatestPauseOrResume, reason);
    } else {
      LOG.info("Pausing metrics sampling due to reason {}", reason);
    }
    // A successful pause clears any earlier refused request.
    this.awaitingPauseSampling = false;
    this.reasonOfLatestPauseOrResume = reason;
  }

  /**
   * Resume metric sampling if it is in paused state. Note that if Cruise Control is already running, a resume call is
   * treated as if it were successful.
   * @param reason the reason for resuming the metric sampling
   */
  public synchronized void resumeSampling(String reason) {
    // NOT_STARTED or SAMPLING cannot be resumed. Resuming while SAMPLING would let the finally
    // block in run() see RUNNING and skip its reset.
    if (this.state != MetricSamplingTaskState.RUNNING && this.state != MetricSamplingTaskState.PAUSED) {
      throw new IllegalStateException("Cannot resume the load monitor because it is in " + this.state + " state");
    }
    this.state = MetricSamplingTaskState.RUNNING;
    this.awaitingPauseSampling = false;
    this.reasonOfLatestPauseOrResume = reason;
  }

  public String reasonOfLatestPauseOrResume() {
    return reasonOfLatestPauseOrResume;
  }

  public boolean awaitingPauseSampling() {
    return awaitingPauseSampling;
  }

  SamplingScheduler samplingScheduler() {
    return samplingScheduler;
  }

  public enum MetricSamplingTaskState {
    NOT_STARTED, RUNNING, SAMPLING, PAUSED
  }

  public enum NextWindowStep {
    SLEEP_UNTIL, RUN_NOW
  }

  public enum NextSamplingStep {
    SAMPLE_AFTER, SKIP_SAMPLING, SAMPLE_NOW
  }

  public enum AwakeningReason {
    SLEEP_DURATION_COMPLETED, SHUTDOWN, INVALIDATED
  }

  public enum ActionPostWait {
    RECOMPUTE_TARGET_WINDOW, SHUTDOWN, SAMPLE_PRE_COMPUTED_WINDOW
  }

  /**
   * Runs the sampling loop on a single thread.  The task runs on an interval of {@link #samplingIntervalMs} ms.
   *
   * Run Loop:
   * <ol>
   *   <li>If a pause is awaited, we skip sampling and sleep for {@link #SAMPLING_ERROR_BACKOFF_DURATION}.</li>
   *   <li>After an invalidation, we sleep until the resumption timestamp has passed.</li>
   *   <li>If the last eligible window was already sampled, we sleep until the end of the current window.</li>
   *   <li>If the state is not {@link MetricSamplingTaskState#RUNNING} when sampling is due,
   *   we skip sampling and wait until the next eligible sampling window.</li>
   *   <li>Otherwise we transition the state to {@link MetricSamplingTaskState#SAMPLING} and sample.</li>
   *   <li>If there is an exception, we backoff {@link #SAMPLING_ERROR_BACKOFF_DURATION}</li>
   * </ol>
   */
  class SamplingScheduler {
    private final Time time;
    private final MetadataClient metadataClient;
    private final MetricFetcherManager metricFetcherManager;
    private final InterruptedCheck interruptedCheck;
    private volatile boolean shutdownRequested = false;
    private MetricsWindow lastSampledWindow;

    // Package private to grant access to the unit testing class
    final SamplingAwakeCondition samplingAwakeCondition;

    /**
     * The base timestamp used to align windows; set to the time of the latest window invalidation.
     **/
    private volatile long baseTimeMs;
    /**
     * Tracks the first time that we can resume a poll after a certain invalidation.  If this time has not passed,
     * the SamplingScheduler does not act on the current window.
     */
    private volatile long resumptionTimestampMs;

    /**
     * Construct the scheduler.
     * @param metadataClient a client used to fetch cluster metadata prior to sampling.
     * @param metricFetcherManager a provider for sampling metrics that performs the actual sampling.
     * @param time a clock.
     * @param interruptedCheck a custom interrupt check method.  Setting to null means to fall back on the shutdown boolean for the interruption.
     */
    SamplingScheduler(MetadataClient metadataClient, MetricFetcherManager metricFetcherManager, Time time, InterruptedCheck interruptedCheck) {
      this.time = time;
      this.metadataClient = metadataClient;
      this.metricFetcherManager = metricFetcherManager;
      // Starting from an empty window of the configured size satisfies computeTargetWindow's size
      // check before anything has been sampled.
      this.lastSampledWindow = MetricsWindow.empty(samplingIntervalMs);
      // The default check reads shutdownRequested under the scheduler's monitor, the same lock
      // that shutdown() holds while setting it. Passing a non-null check replaces this entirely,
      // so the loop then ends only when that check says so.
      this.interruptedCheck = Objects.requireNonNullElseGet(interruptedCheck, () -> () -> {
        synchronized (this) {
          return this.shutdownRequested;
        }
      });
      this.samplingAwakeCondition = new SamplingAwakeCondition();
    }

    public void run() {
      while (!this.interruptedCheck.isInterrupted()) {
        try {
          long nowMs = this.time.milliseconds();
          // The deadline is one interval after sampling begins. Sampling that retries past
          // it gives up, so it never overruns into the next window's slot.
          long deadlineMs = nowMs + samplingIntervalMs;

          // Decide whether it's the right time for us to sample.
          SamplingStep currentStep = takeNextStep(nowMs,
              computeTargetWindow(nowMs, samplingIntervalMs, this.lastSampledWindow));

          // Oh! We're not ready to sample yet.
          if (currentStep.nextSamplingStep == NextSamplingStep.SKIP_SAMPLING) {

            // Sleep through the sampling interval, but keep an eye out for any invalidations.
            ActionPostWait nextStep = waitForDuration(currentStep.sleepDuration.toMillis());

            // If we sleep until a shutdown, shutdown.
            if (nextStep == ActionPostWait.SHUTDOWN) {
              LOG.info("Shutting down sampling scheduler.");
              return;
            }
            // A skipped wake-up is counted as skipped, whatever the wake-up reason apart from
            // shutdown, including an invalidation.
            samplingFetcherSkippedRate.mark();
            continue;
          }

          // In this case, we'll sample after the sleep duration.
          else if (currentStep.nextSamplingStep == NextSamplingStep.SAMPLE_AFTER) {

            ActionPostWait nextStep = waitForDuration(currentStep.sleepDuration.toMillis());

            // Recompute the target window, e.g. after an invalidation or while paused.
            if (nextStep == ActionPostWait.RECOMPUTE_TARGET_WINDOW) {
              // No sampling and no metric here: the next iteration recomputes the window from the
              // current time and any new base.
              continue;
            }

            if (nextStep == ActionPostWait.SHUTDOWN) {
              LOG.info("Shutting down sampling scheduler.");
              return;
            }
            nowMs = this.time.milliseconds();
            deadlineMs = nowMs + samplingIntervalMs;
          }
          LOG.info("Beginning to sample {}", currentStep.targetWindow);

          boolean successfullySampled = sample(currentStep.targetWindow, nowMs, deadlineMs);
          LOG.debug("Finished sampling {}", currentStep.targetWindow);

          if (successfullySampled) {
            // lastSampledWindow advances only on success. After a failed or timed-out attempt, the
            // next iteration recomputes the target from the current time and may move past the
            // unsampled window.
            this.lastSampledWindow = currentStep.targetWindow;
            samplingFetcherSuccessRate.mark();
          }

        } catch (Throwable t) {
          // Just in case, avoid killing the thread.
          LOG.error("Unexpected exception caught during metric sampling", t);
          samplingFetcherFailureRate.mark();
          // The back-off still honours shutdown signals. An invalidation cuts it short, and
          // sampling is then recomputed on the next iteration.
          ActionPostWait nextStep = waitForDuration(SAMPLING_ERROR_BACKOFF_DURATION.toMillis());
          if (nextStep == ActionPostWait.SHUTDOWN) {
            LOG.info("Shutting down sampling scheduler.");
            return;
          }
        } finally {
          // Ensure the state is set back to RUNNING after any sampling attempt has concluded.
          // Do not clear any state changes to PAUSE that occurred after sampling
          if (MetricSamplingTask.this.state == MetricSamplingTaskState.SAMPLING) {
            MetricSamplingTask.this.state = MetricSamplingTaskState.RUNNING;
          }
        }
      }
    }

    /**
     * Wait for the duration or the receipt of an interrupt signal, whichever comes first.
     * @param timeoutDurationMs the duration to wait for.
     * @return The action to take after waiting
     */
    private ActionPostWait waitForDuration(long timeoutDurationMs) {
      try {
        if (this.shutdownRequested) {
          return ActionPostWait.SHUTDOWN;
        }
        long currentTimeMs = this.time.milliseconds();
        // The sleep goes ahead if the resumption timestamp has passed or lies at or beyond the end
        // of this sleep. If it falls strictly inside the sleep, the caller recomputes the target
        // window immediately. For example, sleeping 60000 ms from now=1000 with resumption at
        // 30000 returns RECOMPUTE_TARGET_WINDOW without waiting.
        if (currentTimeMs >= this.resumptionTimestampMs || this.resumptionTimestampMs >= (currentTimeMs + timeoutDurationMs)) {
          /*
          Sleep only if the resumption timestamp has already passed
           ********* OR *********
           it does not fall before the end of this sleep; otherwise the target window is recomputed right away.
           */

        } else {
          return ActionPostWait.RECOMPUTE_TARGET_WINDOW;
        }
        // The sleep end is measured on the high-resolution clock because
        // awaitForInterruptOrTimeout compares against hiResClockMs. Wall-clock milliseconds must
        // not be mixed in here.
        long nowMs = this.time.hiResClockMs();
        AwakeningReason awakeningReason = awaitForInterruptOrTimeout(nowMs + timeoutDurationMs);
        ActionPostWait wait;
        switch (awakeningReason) {
          case SLEEP_DURATION_COMPLETED:
            LOG.trace("Awakened task due to timeout : {}", timeoutDurationMs);

            // make the state change in the synchronized block.
            // ensure the resumption timestamp has passed.
            synchronized (MetricSamplingTask.this) {
              // A pause, or an invalidation that arrived between waking and taking this lock,
              // sends the loop back to recompute instead of sampling a stale window.
              if (MetricSamplingTask.this.state == MetricSamplingTaskState.PAUSED
                  || this.time.milliseconds() < this.resumptionTimestampMs) {
                return ActionPostWait.RECOMPUTE_TARGET_WINDOW;
              }
              // Only RUNNING moves to SAMPLING. Any other non-paused state still samples the
              // precomputed window, and the finally block in run() only resets SAMPLING.
              if (MetricSamplingTask.this.state == MetricSamplingTaskState.RUNNING) {
                MetricSamplingTask.this.state = MetricSamplingTaskState.SAMPLING;
              }
              wait = ActionPostWait.SAMPLE_PRE_COMPUTED_WINDOW;
            }
            break;
          case SHUTDOWN:
            LOG.info("Received shutdown request while sleeping.");
            return ActionPostWait.SHUTDOWN;
          case INVALIDATED:
            LOG.debug("Invalidation happened during sleep.");
            return ActionPostWait.RECOMPUTE_TARGET_WINDOW;
          default:
            throw new IllegalStateException("Unexpected signal found during sleep.");
        }
        return wait;
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Wait until there is a shutdown signal or the duration has passed.
     * @param waitPeriodEndMs the time we want to wait until (call to {@link Time#hiResClockMs()}).
     * @return The exact awakening reason (shutdown, timeout duration hit, or a window invalidation).
     * @throws InterruptedException used internally by the conditional variable {@code samplingAwakeCondition}
     */
    AwakeningReason awaitForInterruptOrTimeout(long waitPeriodEndMs) throws InterruptedException {
      long sleepDuration = waitPeriodEndMs - this.time.hiResClockMs();
      LOG.debug("SamplingScheduler is going to sleep : {}({}) ", KafkaCruiseControlUtils.toTimeString(sleepDuration), sleepDuration);
      synchronized (this.samplingAwakeCondition) {
        long remainingWaitDuration = waitPeriodEndMs - this.time.hiResClockMs();
        // The loop stops at a remaining duration of 0 so await never receives 0, which Object.wait
        // would treat as no timeout. A null from await (timeout or spurious wake-up) recomputes
        // the remainder and waits again; any signal ends the sleep at once.
        while (remainingWaitDuration > 0) {
          AwakeningReason awakeningReason = this.samplingAwakeCondition.await(remainingWaitDuration);
          if (awakeningReason != null) {
            return awakeningReason;
          }
          remainingWaitDuration = waitPeriodEndMs - this.time.hiResClockMs();
        }
      }
      return AwakeningReason.SLEEP_DURATION_COMPLETED;
    }

    /**
     * Delays sampling until the end of the window that contains the invalidation time, rebases the window
     * calculation on the invalidation time and wakes up the scheduler.
     * @param invalidationTimeMs the millisecond when the invalidation occurred for calculating the invalidated windows.
     */
    public synchronized void handleWindowInvalidation(long invalidationTimeMs) {
      // The window is aligned on the invalidation time itself, so sampling resumes about one
      // interval after the invalidation. For example, invalidating at 1000 with a 60000 ms
      // interval resumes near 61000, with the exact end set by currentWindow's inclusive
      // convention.
      this.resumptionTimestampMs = WindowCalculationHelper.currentWindow(invalidationTimeMs, samplingIntervalMs, invalidationTimeMs).endMsInclusive();
      // Later windows are aligned to this base, so window boundaries shift to start at the
      // invalidation time.
      this.baseTimeMs = invalidationTimeMs;
      // This wakes a sleeping scheduler so it recomputes immediately instead of finishing a sleep
      // computed from the old alignment.
      this.samplingAwakeCondition.signal(AwakeningReason.INVALIDATED);
    }

    /**
     * Sample the metrics of the given window, retrying until sampling succeeds, the deadline has passed or a shutdown
     * is requested.
     *
     * @param targetWindow last window to sample.
     * @param nowMs the original time the sampling was scheduled.
     * @param deadlineMs the latest deadline for the sampling to finish. If this deadline is reached, we skip this sampling interval.
     * @return A boolean indicating whether the data was successfully sampled or not
     */
    boolean sample(MetricsWindow targetWindow, long nowMs, long deadlineMs) {
      long now = nowMs;
      // This is used only for the timeout log message. It is clamped so the message never reports
      // a negative interval.
      long deadlineIntervalMs = Math.max(0, deadlineMs - nowMs);
      long startMs = targetWindow.startMs();
      long endMs = targetWindow.endMsInclusive();
      while (!this.shutdownRequested) { // Keep sampling until shutdown request
        // Refresh the cluster metadata before each fetch.
        Cluster latestCluster = this.metadataClient.maybeRefreshMetadata().cluster();
        SamplingOptions samplingOptions = new SamplingOptions(startMs, endMs, latestCluster);
        // The fetch is given whatever remains of the original deadline, measured from the last
        // attempt's end.
        boolean hasSamplingError = metricFetcherManager.fetchSamples(samplingOptions, deadlineMs - now);
        now = this.time.milliseconds();
        if (!hasSamplingError) {
          // We successfully finished sampling, return and wait for the next sampling
          LOG.info("Successfully finished metric sampling for time period {} to {} ({} to {}).",
              KafkaCruiseControlUtils.toTimeString(startMs), KafkaCruiseControlUtils.toTimeString(endMs), startMs, endMs);
          return true;
        }
        // Failed attempts are retried with no pause in between until the deadline passes or
        // shutdown is requested.
        if (now > deadlineMs) {
          LOG.warn("Sampling did not finish in {} ms, skipping this sampling interval of window {}.",
              deadlineIntervalMs, targetWindow);
          return false;
        }
        if (!this.shutdownRequested) {
          LOG.info("Retrying sampling interval of window {}", targetWindow);
        }
      }
      return false;
    }

    /**
     * Take a step in the metric sampling task.  This is intended to be called only once in a run loop. This will check:
     * <ol>
     *   <li>If a pause is awaited, sampling is skipped for {@link #SAMPLING_ERROR_BACKOFF_DURATION}.</li>
     *   <li>If the window instruction says to sleep, sampling happens after the sleep.</li>
     *   <li>If the state is not {@link MetricSamplingTaskState#RUNNING} when sampling is due,
     *   sampling is skipped until the end of the window after the target window.</li>
     *   </ol>
     * @param nowMs the time of calculation for the next state.
     * @param windowInstruction the next window to sample and whether we should sample immediately or sleep first.
     * @return The sampling step decided by the task, which may involve sleeping.
     */
    SamplingStep takeNextStep(long nowMs, WindowSamplingInstruction windowInstruction) {
      // pauseSampling sets this flag when the pause is refused because the state was neither
      // RUNNING nor PAUSED, for example while SAMPLING. The scheduler then keeps backing off for a
      // minute until a pause or resume succeeds and clears it.
      if (MetricSamplingTask.this.awaitingPauseSampling()) {
        String reason = MetricSamplingTask.this.reasonOfLatestPauseOrResume() == null
            ? "<unknown reason>" : MetricSamplingTask.this.reasonOfLatestPauseOrResume();
        LOG.info("The SamplingScheduler is awaiting pausation (reason given: {}). Sleeping for {}...",
            reason, SAMPLING_ERROR_BACKOFF_DURATION);
        return new SamplingStep(NextSamplingStep.SKIP_SAMPLING, windowInstruction, SAMPLING_ERROR_BACKOFF_DURATION);
      }
      if (windowInstruction.samplingInstruction == NextWindowStep.SLEEP_UNTIL) {
        // SLEEP_UNTIL times may already be in the past, so the sleep is clamped to 0.
        long sleepIntervalMs = Math.max(windowInstruction.timeMs - nowMs, 0L);
        LOG.info("Sleeping the SamplingScheduler until {} (for {}ms) as instructed due to reason {}",
            KafkaCruiseControlUtils.toTimeString(windowInstruction.timeMs), sleepIntervalMs, windowInstruction.reason);
        return new SamplingStep(NextSamplingStep.SAMPLE_AFTER, windowInstruction, Duration.ofMillis(sleepIntervalMs));

      } else if (windowInstruction.samplingInstruction != NextWindowStep.RUN_NOW) {
        LOG.warn("Computed an unknown next step {} in the sampling task. Skipping it and sleeping for the backoff duration {}.",
            windowInstruction.samplingInstruction, SAMPLING_ERROR_BACKOFF_DURATION);
        return new SamplingStep(NextSamplingStep.SKIP_SAMPLING, windowInstruction, SAMPLING_ERROR_BACKOFF_DURATION);
      }

      // State is checked only on RUN_NOW, because a SAMPLE_AFTER path rechecks PAUSED after its
      // sleep in waitForDuration.
      synchronized (MetricSamplingTask.this) {
        if (MetricSamplingTask.this.state != MetricSamplingTaskState.RUNNING) {
          // After skipping, the sleep lasts until the end of the window after the target. That is
          // the point at which the target's successor becomes the next eligible window.
          long resumeTimeMs = windowInstruction.targetWindow.nextWindow().endMsInclusive();
          long sleepIntervalMs = Math.max(resumeTimeMs - nowMs, 0L);
          LOG.info("Could not transition the SamplingScheduler to state {}. Current state is {}. Sleeping until we'd be ready for the next sampling interval {} (for {}ms)...",
              MetricSamplingTaskState.SAMPLING, MetricSamplingTask.this.state(), KafkaCruiseControlUtils.toTimeString(windowInstruction.timeMs), sleepIntervalMs);
          return new SamplingStep(NextSamplingStep.SKIP_SAMPLING, windowInstruction, Duration.ofMillis(sleepIntervalMs));
        }
        // Mark the task as sampling.
        MetricSamplingTask.this.state = MetricSamplingTaskState.SAMPLING;
      }
      return new SamplingStep(NextSamplingStep.SAMPLE_NOW, windowInstruction, Duration.ZERO);
    }

    /**
     * Advance the process by finding the next sample to collect, a sleep-until time (eligible time when the sample becomes available),
     * and whether we should wait to sample the new data or get the last eligible window to catch up.
     *
     * @param lastSampledWindow The last window that was sampled successfully.
     * @param nowMs The current time of the call.
     * @param windowMs The size of the window that we are trying to sample in ms.
     * @return A valid window to sample as well as the post-sampling wake-up time.
     */
    synchronized WindowSamplingInstruction computeTargetWindow(long nowMs, long windowMs, MetricsWindow lastSampledWindow) {
      // Windows of different sizes cannot be compared end-to-end, so a mismatch is rejected
      // instead of producing shifted targets.
      if (windowMs != lastSampledWindow.sizeMs()) {
        throw new IllegalArgumentException(String.format("Inconsistent window sizes - lastSampledWindow: %s, windowMs: %d", lastSampledWindow, windowMs));
      }

      // Never target a window before the resumption timestamp.
      long normalizedTargetWindowTimestamp = Math.max(resumptionTimestampMs, nowMs);
      // Example with 60000 ms windows aligned at base 0 and time 125000: the current window ends
      // around 180000 and the previous one ends around 120000. That previous window is what
      // RUN_NOW samples, while the resume time is the current window's end.
      MetricsWindow currentWindow = WindowCalculationHelper.currentWindow(normalizedTargetWindowTimestamp, windowMs, this.baseTimeMs);

      // If we've already sampled this window, move forward until the next window hopefully
      if (currentWindow.endMsInclusive() <= lastSampledWindow.endMsInclusive()) {
        MetricsWindow nextTargetWindow = lastSampledWindow.nextWindow();
        long sleepResumeTime = nextTargetWindow.endMsInclusive();
        LOG.warn("Tried to sample a window that we've already sampled. This is unexpected - might it be due to clock skew? Sleeping until the end of the next window we haven't sampled... "
                + " (nowMs: {}({}), normalizedTargetWindowTimestamp:{}({}) currentWindow: {}, lastSampledWindow: {}), next window: {}",
            nowMs, KafkaCruiseControlUtils.toTimeString(nowMs),
            normalizedTargetWindowTimestamp, KafkaCruiseControlUtils.toTimeString(normalizedTargetWindowTimestamp), currentWindow, lastSampledWindow, nextTargetWindow);
        return new WindowSamplingInstruction(NextWindowStep.SLEEP_UNTIL, nextTargetWindow, sleepResumeTime,
            String.format("The SamplingScheduler's current window is either behind or exactly at what it has already sampled. "
                    + "The SamplingScheduler should sleep until the window after the last sampled window passes. "
                    + "(currentWindow: %s, last sampled window: %s, target window after that: %s)",
                currentWindow.toConciseString(), lastSampledWindow.toConciseString(), nextTargetWindow.toConciseString()));
      }

      MetricsWindow lastWindow = currentWindow.previousWindow();
      MetricsWindow nextTargetWindow = currentWindow;

      // Resume at the end of the current window.
      long sampleResumeMs = nextTargetWindow.endMsInclusive();

      // The previous window equals the last sampled window, so there is nothing to catch up on;
      // the scheduler waits until the current window completes.
      if (lastWindow.endMsInclusive() == lastSampledWindow.endMsInclusive()) {
        return new WindowSamplingInstruction(NextWindowStep.SLEEP_UNTIL, nextTargetWindow, sampleResumeMs,
            String.format("The last eligible window for sampling was already sampled. "
                    + "Sleeping until the end of the current window...  (lastSampledWindow: %s, currentWindow: %s)",
                lastSampledWindow.toConciseString(), currentWindow.toConciseString()));
      } else if (lastWindow.endMsInclusive() < lastSampledWindow.endMsInclusive()) {
        String msg = String.format("The previous window is older than the last sampled window. "
                + "This code path should be impossible to enter and therefore indicates a bug, since we already checked the current window against the last sampled-at window. "
                + "Sleeping until the end of the current window... "
                + " (lastWindow: %s, lastSampledWindow: %s, currentWindow: %s)",
            lastWindow.toConciseString(), lastSampledWindow.toConciseString(), currentWindow.toConciseString());
        LOG.warn(msg);
        return new WindowSamplingInstruction(NextWindowStep.SLEEP_UNTIL, nextTargetWindow, sampleResumeMs, msg);
      }
      // Even with an eligible previous window, sampling waits while the resumption timestamp is
      // still ahead.
      if ((nowMs < this.resumptionTimestampMs)) {
        /*
        An invalidation has happened and its resumption timestamp has not passed yet.
         */
        return new WindowSamplingInstruction(NextWindowStep.SLEEP_UNTIL, nextTargetWindow, sampleResumeMs,
            String.format("There has been an invalidation of metrics. Sleeping until the end of the end of the current window... "
                    + " (lastWindow: %s, currentWindow: %s, lastSampledWindow: %s, nowMs: %d (%s) normalizedTargetWindowTimestamp: %d (%s))",
                lastWindow, currentWindow, lastSampledWindow, nowMs, KafkaCruiseControlUtils.toTimeString(nowMs), normalizedTargetWindowTimestamp,
                KafkaCruiseControlUtils.toTimeString(normalizedTargetWindowTimestamp)));
      }
      // Only the fully elapsed previous window is sampled, never the window still in progress.
      return new WindowSamplingInstruction(NextWindowStep.RUN_NOW, lastWindow, sampleResumeMs, String.format("The last window is eligible for sampling. Sampling now and resuming at the end of the current window... "
              + " (lastWindow: %s, currentWindow: %s, nowMs: %d (%s) normalizedTargetWindowTimestamp: %d (%s))", lastWindow, currentWindow, nowMs, KafkaCruiseControlUtils.toTimeString(nowMs),
          normalizedTargetWindowTimestamp, KafkaCruiseControlUtils.toTimeString(normalizedTargetWindowTimestamp)));
    }

    /**
     * Request termination of the sampling scheduler and wake it up if it is sleeping.
     */
    public synchronized void shutdown() {
      this.shutdownRequested = true;
      this.samplingAwakeCondition.signal(AwakeningReason.SHUTDOWN);
    }

    long resumptionTimestampMs() {
      return resumptionTimestampMs;
    }

    /**
     * This sets the resumption timestamp directly, bypassing handleWindowInvalidation, so no
     * wake-up signal is sent.
     */
    void resumptionTimestampMs(long sleepDurationPostInvalidationMs) {
      this.resumptionTimestampMs = sleepDurationPostInvalidationMs;
    }

    void baseTimestamp(long invalidationTimestamp) {
      this.baseTimeMs = invalidationTimestamp;
    }
  }

  @Immutable
  public static class WindowSamplingInstruction {
    public final NextWindowStep samplingInstruction;
    public final MetricsWindow targetWindow;
    /**
     * A time to resume the calculation.  Note that this may be in the past.
     */
    public final long timeMs;
    /**
     * A string describing the next window calculation.
     */
    public final String reason;

    /**
     * Create instructions for sampling.
     * @param samplingInstruction the next sampling step.
     * @param targetWindow The next window to sample
     * @param timeMs The time to resume at; it is not necessarily in the future.
     * @param reason A string describing the rational for this sampling step.  Useful for debugging invalidation issues.
     */
    public WindowSamplingInstruction(NextWindowStep samplingInstruction, MetricsWindow targetWindow, long timeMs, String reason) {
      this.samplingInstruction = samplingInstruction;
      this.timeMs = timeMs;
      this.targetWindow = targetWindow;
      this.reason = reason;
    }
  }


  /**
   * Holds the reason a sleep ended. signal wakes at most one waiter, and the only waiter is the
   * scheduler thread.
   */
  static class SamplingAwakeCondition {
    AwakeningReason awakeningReason;

    synchronized void signal(AwakeningReason reason) {
      this.awakeningReason = reason;
      notify();
    }

    /**
     * The argument is a remaining duration in milliseconds, not an end timestamp. It goes straight
     * to Object.wait, where 0 would mean waiting forever, so callers must pass only positive
     * values. The reason is cleared before waiting, so a signal sent while nobody waits is not
     * remembered. A timeout or spurious wake-up returns null.
     */
    synchronized AwakeningReason await(long waitPeriodEndMs) throws InterruptedException {
      // Clearing here is what lets a null return mean no signal arrived during this wait.
      this.awakeningReason = null;
      wait(waitPeriodEndMs);
      return this.awakeningReason;
    }
  }

  /**
   * An interface that enables mocking out interrupt checks (for internal testing) and injects
   * behavior.
   */
  interface InterruptedCheck  {
    /**
     * A method that delegates to an object or method that determines if the run loop should terminate.
     * @return true if interrupted, false otherwise.
     */
    boolean isInterrupted();
  }

  /**
   * A data holder for the target window, the {@link NextSamplingStep} and the duration to sleep before it.
   */
  public class SamplingStep {

    public final Duration sleepDuration;
    /**
     * Whether to sample now, sample after sleeping, or skip sampling.
     */
    public final NextSamplingStep nextSamplingStep;

    public final MetricsWindow targetWindow;

    /**
     * Only the target window is kept from the instruction; its resume time and reason are dropped.
     */
    public SamplingStep(NextSamplingStep nextSamplingStep, WindowSamplingInstruction wis, Duration sleepDuration) {
      this.targetWindow = wis.targetWindow;
      this.nextSamplingStep = nextSamplingStep;
      this.sleepDuration = sleepDuration;
    }

    @Override
    public String toString() {
      return "SamplingStep{" +
          "sleepDuration=" + this.sleepDuration +
          ", nextSamplingStep=" + this.nextSamplingStep +
          ", targetWindow=" + this.targetWindow +
          '}';
    }
  }
}
