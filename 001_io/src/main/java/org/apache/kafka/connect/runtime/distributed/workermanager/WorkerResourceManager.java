package org.apache.kafka.connect.runtime.distributed.workermanager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.kafka.common.Confluent;
import org.apache.kafka.common.MetricNameTemplate;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.CumulativeSum;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.ThreadUtils;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.runtime.ConnectMetrics;
import org.apache.kafka.connect.runtime.distributed.ConnectClusterMetrics;
import org.apache.kafka.connect.runtime.distributed.DistributedConfig;
import org.apache.kafka.connect.runtime.distributed.WorkerCoordinator;
import org.apache.kafka.connect.storage.MetricsStore;
import org.apache.kafka.connect.storage.MetricsStoreFactory;
import org.apache.kafka.connect.util.ConnectorTaskId;
import org.slf4j.Logger;

/**
 * {@link WorkerResourceManager} monitors the CPU and memory usage of the workers in the cluster,
 * as reported by the metrics store. If a worker's utilization stays above the thresholds for
 * several consecutive checks and it runs more than one task, a re-balance is triggered.
 * <p>
 * It also builds {@link ConnectClusterMetrics} snapshots of the worker and task load.
 * </p>
 */
@Confluent
public class WorkerResourceManager {

    private final ResourceManagerMetrics resourceManagerMetrics;
    private MetricsStore metricsStore;
    private Logger log;
    private Time time;
    /**
     * Strictly greater than 80 counts as a breach, so exactly 80% does not.
     */
    private final Double cpuThresholdPercentage = 80.0; // means 80% worker utilization.
    private final Double memoryThresholdPercentage = 80.0; // means 80% memory utilization.
    private final long totalAvailableHeapMemory;  // the maximum JVM memory available
    /**
     * 30 minutes in milliseconds.
     */
    private final long rebalanceInterval = 1800000;
    /**
     * With checks every 5 minutes, six breaches in a row mean about 30 minutes of sustained high
     * load.
     */
    final int consecutiveImbalanceThreshold = 6;  // Number of consecutive CPU or memory threshold breaches to trigger rebalance
    private Map<String, Map<ConnectorTaskId, Double>> taskLoad;
    private Map<String, Double> workersCpuLoad;
    private Map<String, Double> workersMemoryLoad; // stores all the workers along with their memory usage
    private WorkerCoordinator coordinator;
    private ScheduledExecutorService scheduler;
    private Map<String, List<ConnectorTaskId>> latestTaskAssignment; // <worker id, assigned tasks>
    // keeps count of consecutive number of times the CPU and Memory is above threshold
    Map<String, Integer> numConsecutiveCpuLoadImbalances = new HashMap<>();
    Map<String, Integer> numConsecutiveMemoryLoadImbalances = new HashMap<>();

    public WorkerResourceManager(LogContext logContext, WorkerCoordinator coordinator, DistributedConfig config,
                                 Time time, ConnectMetrics metrics) {
        log = logContext.logger(WorkerResourceManager.class);
        this.metricsStore = MetricsStoreFactory.createMetricsStore(config);
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.workersCpuLoad = new HashMap<>();
        this.workersMemoryLoad = new HashMap<>();
        this.taskLoad = new HashMap<>();
        this.coordinator = coordinator;
        this.totalAvailableHeapMemory = Runtime.getRuntime().maxMemory();  // maximum heap the JVM will attempt to use.
        this.time = time;
        this.resourceManagerMetrics = new ResourceManagerMetrics(metrics);
    }

    WorkerResourceManager(LogContext logContext, WorkerCoordinator coordinator, DistributedConfig config,
                          ScheduledExecutorService executor, long totalHeapMemory,
                          Time time, ConnectMetrics metrics) {
        log = logContext.logger(WorkerResourceManager.class);
        this.metricsStore = MetricsStoreFactory.createMetricsStore(config);
        this.scheduler = executor;
        this.workersCpuLoad = new HashMap<>();
        this.workersMemoryLoad = new HashMap<>();
        this.taskLoad = new HashMap<>();
        this.coordinator = coordinator;
        this.totalAvailableHeapMemory = totalHeapMemory;
        this.time = time;
        this.resourceManagerMetrics = new ResourceManagerMetrics(metrics);
    }

    /**
     * Entry point for starting imbalance detection.
     */
    public void start() throws Exception {
        log.info("Starting Worker Resource Manager");
        try {
            metricsStore.start();
        } catch (Exception e) {
            log.error("Failed to start the metrics store, resource manager won't start", e);
            throw new RuntimeException(e);
        }

        // Schedule the imbalance detection task on a fixed interval of 5 minutes
        getScheduler().scheduleWithFixedDelay(() -> {
            try {
                startImbalanceDetection();
            } catch (Exception e) {
                log.error("Imbalance detection run failed, will retry on the next run", e);
            }
        }, 0, 5, TimeUnit.MINUTES);

    }

    public void stop() throws Exception {
        ScheduledExecutorService scheduler = getScheduler();
        ThreadUtils.shutdownExecutorServiceQuietly(scheduler, 60, TimeUnit.SECONDS);
        // stop the metric store before shutting down
        metricsStore.stop();
        resourceManagerMetrics.close();
        log.info("Worker Resource Manager stopped");
    }

    /**
     * Updates the latest task assignments.
     *
     * @param latestTaskAssignment latest task assignment for each worker
     */
    public synchronized void setLatestTaskAssignment(Map<String, List<ConnectorTaskId>> latestTaskAssignment) {
        // The map is copied, so later changes to the caller's map do not affect prefix lookups.
        this.latestTaskAssignment = new ConcurrentHashMap<>(latestTaskAssignment);
        log.debug("Latest Worker Resource Manager Task Assignment: {}", latestTaskAssignment);
    }

    protected synchronized Map<String, List<ConnectorTaskId>> getLatestTaskAssignment() {
        return this.latestTaskAssignment;
    }

    /**
     * Runs check for rebalancing based on CPU and Memory load.
     */
    public synchronized void startImbalanceDetection() {
        log.debug("Starting Imbalance Detection");
        workersCpuLoad = metricsStore.getWorkersCPULoad();
        workersMemoryLoad = metricsStore.getWorkersMemoryLoad();

        // Skip rebalance in case of single worker
        if (workersCpuLoad.size() == 1) {
            log.info("Only one worker present in the cluster, skipping imbalance detection");
            return;
        }
        // Counters are kept per worker id from the metrics store, which may be a prefix of the id
        // used in the task assignment.
        for (String workerId : workersCpuLoad.keySet()) {
            // this is to handle a failed worker scenario
            if (findWorkerWithWorkerIdPrefix(workerId) == null) { // not found in latest task assignment
                numConsecutiveCpuLoadImbalances.remove(workerId);
                numConsecutiveMemoryLoadImbalances.remove(workerId);
                continue;
            }
            double cpuLoad = workersCpuLoad.getOrDefault(workerId, 0.0); // range 0-100%
            // Memory is reported in bytes and turned into a percentage of the heap limit; e.g. 900
            // MB used of a 1000 MB heap gives 90%.
            double memoryLoad = workersMemoryLoad.getOrDefault(workerId, 0.0) / getTotalAvailableHeapMemory() * 100;  // range 0-100%
            boolean cpuExceeds = cpuLoad > cpuThresholdPercentage;
            boolean memoryExceeds = memoryLoad > memoryThresholdPercentage;

            // If imbalance is detected, increment the counter
            if (cpuExceeds) {
                numConsecutiveCpuLoadImbalances.put(workerId, numConsecutiveCpuLoadImbalances.getOrDefault(workerId, 0) + 1);
                log.debug("high cpu  {} detected on worker {} for consecutive {} times", cpuLoad, workerId, numConsecutiveCpuLoadImbalances.get(workerId));
            } else {
                // One check at or below the threshold restarts the count, so only consecutive
                // breaches lead to a rebalance.
                numConsecutiveCpuLoadImbalances.put(workerId, 0); // reset if not exceeding
            }

            if (memoryExceeds) {
                numConsecutiveMemoryLoadImbalances.put(workerId, numConsecutiveMemoryLoadImbalances.getOrDefault(workerId, 0) + 1);
                log.debug("high memory {} detected on worker {} for consecutive {} times", memoryLoad, workerId, numConsecutiveMemoryLoadImbalances.get(workerId));
            } else {
                numConsecutiveMemoryLoadImbalances.put(workerId, 0); // reset if not exceeding
            }

            // nothing to do if there is 0 or 1 task or if there is no history of exceeding the CPU or memory thresholds
            if ((numConsecutiveCpuLoadImbalances.get(workerId) >= consecutiveImbalanceThreshold ||
                    numConsecutiveMemoryLoadImbalances.get(workerId) >= consecutiveImbalanceThreshold) && taskCountOnWorker(workerId) > 1) {
                log.info("Worker {} has exceeded thresholds - CPU: {}%, Memory: {}%, triggering re-balance", workerId, cpuLoad, memoryLoad);
                triggerRebalance();
                // triggerRebalance() clears every worker's counters, so later workers in this pass
                // would start from zero anyway.
                break; // we will discover again whether a rebalance is needed or not in the next run
            }
        }
    }

    /**
     * Checks if any worker in the cluster exceeds the CPU or memory load threshold.
     * @return true if any worker's load exceeds the threshold, false otherwise.
     */
    public synchronized boolean IsAnyWorkerLoadHigh() {
        // Uses the loads from the last detection run or snapshot without fetching new ones, so it
        // returns false before either has run.
        for (String workerId : workersCpuLoad.keySet()) {
            double cpuLoad = workersCpuLoad.getOrDefault(workerId, 0.0);
            double memoryLoad = workersMemoryLoad.getOrDefault(workerId, 0.0) / getTotalAvailableHeapMemory() * 100;

            if (cpuLoad > cpuThresholdPercentage || memoryLoad > memoryThresholdPercentage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the worker id in the latest task assignment that starts with the given worker id.
     *
     * @return the matching worker id, or null if there is none
     */
    String findWorkerWithWorkerIdPrefix(String workerId) {
        if (latestTaskAssignment == null || latestTaskAssignment.isEmpty()) {
            return null;
        }
        // The prefix must end where the id ends or at a separator, so "connect-10.0.0.1" does not
        // match "connect-10.0.0.12:8083".
        return latestTaskAssignment.keySet().stream()
                .filter(key -> key.startsWith(workerId)
                        && (key.length() == workerId.length() || !Character.isLetterOrDigit(key.charAt(workerId.length()))))
                .findFirst().orElse(null);
    }

    /**
     * Fetches the taskLoad from metric store and returns the number of tasks on the worker.
     *
     * @return number of tasks
     */
    protected int taskCountOnWorker(String workerId) {
        // Also refreshes the cached task load read by snapshot().
        taskLoad = filterRedundantTasks(metricsStore.getTasksLoad());
        if (taskLoad == null || taskLoad.isEmpty()) {
            return 0;
        } else {
            Map<ConnectorTaskId, Double> workerTaskLoad = this.taskLoad.get(workerId);
            if (workerTaskLoad != null) {
                return workerTaskLoad.size();
            }
        }
        return 0;
    }

    /**
     * @throws Exception if stopping immbalanace detection fails
     */
    public void stopImbalanceDetection() throws Exception {
        // Stops the scheduler, the metrics store and the metrics group, not only the detection
        // task.
        stop();
    }

    public void triggerRebalance() {
        // Reset the counter after triggering a re-balance
        numConsecutiveCpuLoadImbalances.clear();
        numConsecutiveMemoryLoadImbalances.clear();
        coordinator.requestRejoin("Trigger re-balance due to worker imbalance");
        resourceManagerMetrics.reblanaceTriggered();
    }

    /**
     * Builds a {@link ConnectClusterMetrics} snapshot from the worker and task load in the metrics store.
     * The effective available ratio for each worker is calculated as the minimum of its
     * CPU-based and memory-based availability percentages, so a worker is viewed as occupied
     * if it is highly utilized on either resource.
     * <p>
     * The raw memory usage (in bytes) is turned into a percentage of available memory for each worker,
     * and the available CPU percentage is derived from the CPU load. These available percentages are
     * normalized against the total sum of available resources across all workers. The final available
     * ratio for each worker is the minimum of these two normalized values, and the reported worker
     * load is its inverse.
     * </p>
     *
     * @return the worker and task load, or an instance without details if either is missing.
     */
    public synchronized ConnectClusterMetrics snapshot() {

        List<ConnectClusterMetrics.WorkerResourceLoad> workerLoad = calculateWorkersLoad();
        // Tasks reported by workers missing from the latest assignment, and tasks no longer
        // assigned to their worker, are left out.
        taskLoad = filterRedundantTasks(metricsStore.getTasksLoad());

        log.debug("Metrics store snapshot Task Load:  {}, worker Load: {}", taskLoad, workerLoad);

        if (taskLoad == null || taskLoad.isEmpty() || workerLoad == null || workerLoad.isEmpty()) {
            return new ConnectClusterMetrics(null, null); // this creates an instance without any details.
        } else {
            // Transform the nested taskLoad map into a list of TaskLoad objects
            List<ConnectClusterMetrics.TaskLoad> load = taskLoad.entrySet().stream()
                    .flatMap(entry -> entry.getValue().entrySet().stream()
                            .map(taskEntry -> new ConnectClusterMetrics.TaskLoad(
                                    taskEntry.getKey(), taskEntry.getValue())))
                    .collect(Collectors.toList());

            return new ConnectClusterMetrics(workerLoad, load);
        }
    }


    protected List<ConnectClusterMetrics.WorkerResourceLoad> calculateWorkersLoad() {
        // defensive code in case the previous datapoint was missing or failed for some reason
        if (workersMemoryLoad.isEmpty() || workersCpuLoad.isEmpty()) {
            this.workersMemoryLoad = new ConcurrentHashMap<>(this.metricsStore.getWorkersMemoryLoad());
            workersCpuLoad = new ConcurrentHashMap<>(this.metricsStore.getWorkersCPULoad());
        }

        // not expecting to go inside the below "if" statement, but if any one is missing
        // then the data is delayed to build the snapshot.
        if (workersMemoryLoad.isEmpty() || workersCpuLoad.isEmpty()) {
            return null; // this results in  new ConnectClusterMetrics(null, null) response back to the client
        }

        // availableHeap = totalHeap - usedHeap
        // percentage available = availableHeap / totalHeap * 100
        // for memory
        Map<String, Double> workersAvailableHeapPercentage = workersMemoryLoad.entrySet()
                .stream()
                .collect(
                        HashMap::new,
                        (m, e) -> m.put(e.getKey(), ((double) getTotalAvailableHeapMemory() - e.getValue()) / (double) getTotalAvailableHeapMemory() * 100),
                        HashMap::putAll);
        // for cpu
        Map<String, Double> workersAvailableCpuPercentage = workersCpuLoad.entrySet()
                .stream()
                .collect(
                        HashMap::new,
                        (m, e) -> m.put(e.getKey(), 100.0 - e.getValue()),
                        HashMap::putAll);

        // share of cluster availability for each worker = (available for worker / total availability in cluster)
        // for memory
        double totalMemoryAvailability = workersAvailableHeapPercentage.values().stream().mapToDouble(Double::doubleValue).sum();
        Map<String, Double> workersMemoryAvailabilityInCluster = workersAvailableHeapPercentage.entrySet()
                .stream()
                .collect(
                        HashMap::new,
                        (m, e) -> m.put(e.getKey(), totalMemoryAvailability == 0 ? 0 : (double) e.getValue() / totalMemoryAvailability * 100),
                        HashMap::putAll);

        // for cpu
        double totalCpuAvailability = workersAvailableCpuPercentage.values().stream().mapToDouble(Double::doubleValue).sum();
        Map<String, Double> workersCPUAvaibiltyInCluster = workersAvailableCpuPercentage.entrySet()
                .stream()
                .collect(
                        HashMap::new,
                        (m, e) -> m.put(e.getKey(), totalCpuAvailability == 0 ? 0 : (double) e.getValue() / totalCpuAvailability * 100),
                        HashMap::putAll);

        // EffectiveResourceAvailability for each worker = minOf(availableHeap for worker/total availability in cluster), availableCpu for worker/total availability in cluster))
        Map<String, Double> workersEffectiveResourceAvailability = new HashMap<>();
        // Workers missing from the CPU data get 0 CPU share and so appear fully occupied; workers
        // with CPU data but no memory data are left out.
        workersMemoryAvailabilityInCluster.forEach((workerId, memory) -> {
            double cpu = workersCPUAvaibiltyInCluster.getOrDefault(workerId, 0.0);
            // Example: memory share 60 and CPU share 40 give 40, so the worker is reported as 60%
            // occupied.
            workersEffectiveResourceAvailability.put(workerId, Math.min(memory, cpu));
        });

        // Invert % available to get Proportion of Occupancy
        return workersEffectiveResourceAvailability.entrySet()
                .stream()
                .map(entry -> new ConnectClusterMetrics.WorkerResourceLoad(entry.getKey(), 100.0 - entry.getValue()))
                .collect(Collectors.toList());
    }

    // Filter out tasks from taskLoad related to the failed worker
    protected synchronized Map<String, Map<ConnectorTaskId, Double>> filterRedundantTasks(Map<String, Map<ConnectorTaskId, Double>> taskLoad) {
        // Before any assignment is known, the task load is passed through unfiltered.
        if (this.latestTaskAssignment == null) {
            return taskLoad;
        }
        Map<String, Map<ConnectorTaskId, Double>> filteredTaskLoad = new HashMap<>();

        taskLoad.forEach((workerId, tasks) -> {
            // this is the worker ID of the currently running worker
            String workerIdWithPrefix = findWorkerWithWorkerIdPrefix(workerId);
            if (workerIdWithPrefix != null) {

                // These are the tasks assigned to workerIdWithPrefix
                Map<ConnectorTaskId, Double> filteredTasks = tasks.entrySet().stream()
                        .filter(taskEntry -> latestTaskAssignment.get(workerIdWithPrefix).contains(taskEntry.getKey()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
                // The result stays keyed by the metrics store's worker id, not the matched
                // assignment id.
                filteredTaskLoad.put(workerId, filteredTasks);
            }
        });
        log.debug("Metrics store Task Load:  {} Filtered Task Load: {}", taskLoad, filteredTaskLoad);

        return filteredTaskLoad;
    }

    protected ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    protected long getTotalAvailableHeapMemory() {
        return totalAvailableHeapMemory;
    }

    protected ResourceManagerMetrics resourceManagerMetrics() {
        return resourceManagerMetrics;
    }

    static final String WORKER_RESOURCE_MANAGER_GROUP = "worker-resource-manager";
    static final MetricNameTemplate PROACTIVE_REBALANCE_COUNT = new MetricNameTemplate("total-proactive-rebalances",
            WORKER_RESOURCE_MANAGER_GROUP, "The total number of rebalances requested because a worker was overloaded.");

    class ResourceManagerMetrics {

        private final ConnectMetrics.MetricGroup metricGroup;
        private final Sensor proactiveRebalanceCompletedCounts;

        public ResourceManagerMetrics(ConnectMetrics connectMetrics) {
            metricGroup = connectMetrics.group(WORKER_RESOURCE_MANAGER_GROUP);
            // Counts rebalances requested by this manager; each call adds 1 to a cumulative sum.
            proactiveRebalanceCompletedCounts = metricGroup.sensor("total-proactive-rebalances");
            proactiveRebalanceCompletedCounts.add(metricGroup.metricName(PROACTIVE_REBALANCE_COUNT),
                    new CumulativeSum());
        }

        void close() {
            metricGroup.close();
        }

        void reblanaceTriggered() {
            proactiveRebalanceCompletedCounts.record(1.0);
        }

        protected ConnectMetrics.MetricGroup metricGroup() {
            return metricGroup;
        }
    }
}
