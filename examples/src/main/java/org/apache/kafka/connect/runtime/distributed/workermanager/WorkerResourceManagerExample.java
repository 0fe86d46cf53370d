/*
 * Feeds WorkerResourceManager a made-up cluster. Each argument becomes per-pod CPU, heap and
 * per-task samples in a local metrics server, plus one worker's task list. A DistributedConfig
 * points the metrics store at that server. A separate store is queried first to show the raw
 * worker loads. The manager is then given the assignment, started, and its check is run as many
 * times as its consecutiveImbalanceThreshold. Finally it prints the high-load flag, the proactive
 * rebalance counter and the manager's snapshot of worker and task loads.
 */
package org.apache.kafka.connect.runtime.distributed.workermanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import local.prometheus.ManagedPrometheusServer;
import org.apache.kafka.clients.GroupRebalanceConfig;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.runtime.ConnectMetrics;
import org.apache.kafka.connect.runtime.distributed.ConnectClusterMetrics;
import org.apache.kafka.connect.runtime.distributed.ConnectProtocolCompatibility;
import org.apache.kafka.connect.runtime.distributed.DistributedConfig;
import org.apache.kafka.connect.runtime.distributed.WorkerCoordinator;
import org.apache.kafka.connect.runtime.distributed.WorkerRebalanceListener;
import org.apache.kafka.connect.storage.MetricsStore;
import org.apache.kafka.connect.storage.MetricsStoreFactory;
import org.apache.kafka.connect.util.ConnectorTaskId;

/**
 * Does the distributed herder's part for {@link WorkerResourceManager}: it builds the worker's
 * config and coordinator, hands the manager the task assignment, and runs the imbalance check as
 * the scheduler would, six rounds of five minutes. The workers' loads are served by a stand-in
 * Prometheus on 127.0.0.1.
 * Arguments: one "podIp,cpuPercent,heapBytes,tasks" per worker; the JVM heap is taken as 1000 bytes.
 */
public class WorkerResourceManagerExample {

    public static void main(String[] args) throws Exception {
        // The server stays up for the whole run and is closed when the try block ends.
        try (ManagedPrometheusServer prometheus = new ManagedPrometheusServer()) {
            // Credentials and the STS endpoint come from system properties that the AWS SDK reads;
            // pointing STS at the local server's URL sends those calls there.
            System.setProperty("aws.accessKeyId", "AKIDLOCAL");
            System.setProperty("aws.secretAccessKey", "local-secret");
            System.setProperty("aws.endpointUrlSts", prometheus.url());
            Map<String, List<ConnectorTaskId>> assignment = new HashMap<>();
            for (String arg : args) {
                String[] w = arg.split(",");
                List<ConnectorTaskId> tasks = new ArrayList<>();
                // CPU is stored as a fraction (percent / 100); every sample carries namespace demo
                // and the worker's pod IP as labels.
                prometheus.addSample("cpu_load", Map.of("k8s_namespace_name", "demo", "k8s_pod_ip", w[0]), Double.parseDouble(w[1]) / 100);
                prometheus.addSample("heap_used", Map.of("k8s_namespace_name", "demo", "k8s_pod_ip", w[0], "type", "heap"), Double.parseDouble(w[2]));
                for (int t = 0; t < Integer.parseInt(w[3]); t++) {
                    tasks.add(new ConnectorTaskId("connector-" + w[0], t));
                    // Task t's load is cpuPercent / (t + 2) and is not divided by 100: cpuPercent
                    // 80 gives 40, 26.67 and 20 for tasks 0 to 2.
                    prometheus.addSample("task_load", Map.of("k8s_namespace_name", "demo", "k8s_pod_ip", w[0],
                        "connector", "connector-" + w[0], "task", String.valueOf(t)), Double.parseDouble(w[1]) / (t + 2));
                }
                // Worker ids take the form connect-<podIp>:8083, and each one is the key for that
                // worker's task list.
                assignment.put("connect-" + w[0] + ":8083", tasks);
            }

            // Besides the required worker settings, the amp keys point the metrics store at the
            // local server, and the three metric-name keys must match the sample names used above.
            Map<String, String> props = new HashMap<>();
            props.put("bootstrap.servers", "127.0.0.1:9092");
            props.put("group.id", "demo.connect");
            props.put("config.storage.topic", "configs");
            props.put("offset.storage.topic", "offsets");
            props.put("status.storage.topic", "status");
            props.put("key.converter", "org.apache.kafka.connect.json.JsonConverter");
            props.put("value.converter", "org.apache.kafka.connect.json.JsonConverter");
            props.put("confluent.connect.amp.endpoint", prometheus.url());
            props.put("confluent.connect.amp.metrics.store.workspace.id", "ws-demo");
            props.put("confluent.connect.amp.reader.arn", "arn:aws:iam::123456789012:role/reader");
            props.put("confluent.connect.worker.cpu.load.metric.name", "cpu_load");
            props.put("confluent.connect.worker.memory.load.metric.name", "heap_used");
            props.put("confluent.connect.task.cpu.load.metric.name", "task_load");
            // Construction validates the properties, so a missing required key throws a
            // ConfigException here.
            DistributedConfig config = new DistributedConfig(props);

            Time time = Time.SYSTEM;
            LogContext logContext = new LogContext("[worker] ");
            ConnectMetrics connectMetrics = new ConnectMetrics("worker-1", config, time, "demo");
            // the coordinator only records the rejoin request here; no group is joined
            WorkerCoordinator coordinator = new WorkerCoordinator(
                new GroupRebalanceConfig(config, GroupRebalanceConfig.ProtocolType.CONNECT), logContext, null,
                new Metrics(), "connect", time, "http://127.0.0.1:8083", null, (WorkerRebalanceListener) null,
                ConnectProtocolCompatibility.COMPATIBLE, 0) {
                // Prints every rejoin the manager asks for, then lets super record it.
                @Override
                public void requestRejoin(String reason) {
                    System.out.println("coordinator asked to rejoin: " + reason);
                    super.requestRejoin(reason);
                }
            };
            // The manager gets its own single-thread scheduler, though the rounds below are driven
            // by direct calls.
            WorkerResourceManager manager = new WorkerResourceManager(logContext, coordinator, config,
                Executors.newSingleThreadScheduledExecutor(), 1000L, time, connectMetrics);
            // A second store built from the same config reads the loads before the manager runs,
            // and is stopped again right after.
            MetricsStore store = MetricsStoreFactory.createMetricsStore(config);
            store.start();
            System.out.println("worker cpu load: " + store.getWorkersCPULoad());
            System.out.println("worker heap used: " + store.getWorkersMemoryLoad());
            store.stop();

            // The assignment is handed over before start(), so every check below runs with it.
            manager.setLatestTaskAssignment(assignment);
            manager.start();
            // Calling startImbalanceDetection directly, once per round up to
            // consecutiveImbalanceThreshold, takes the place of the scheduled runs.
            for (int round = 1; round <= manager.consecutiveImbalanceThreshold; round++) {
                manager.startImbalanceDetection();
            }
            System.out.println("any worker load high: " + manager.IsAnyWorkerLoadHigh());
            // The counter is looked up by its name and the manager's metric group in the shared
            // ConnectMetrics registry.
            System.out.println("total-proactive-rebalances: " + connectMetrics.metrics().metric(connectMetrics.metrics()
                .metricName("total-proactive-rebalances", WorkerResourceManager.WORKER_RESOURCE_MANAGER_GROUP)).metricValue());
            ConnectClusterMetrics snapshot = manager.snapshot();
            snapshot.workerLoad().forEach(w -> System.out.printf("worker %s load %.2f%%%n", w.workerId(), w.load()));
            snapshot.taskLoad().forEach(t -> System.out.printf("task %s load %.2f%n", t.taskId(), t.load()));
            // The manager stops before the metrics it writes to; the metrics server is closed
            // afterwards by the try block.
            manager.stop();
            connectMetrics.stop();
        }
    }
}
