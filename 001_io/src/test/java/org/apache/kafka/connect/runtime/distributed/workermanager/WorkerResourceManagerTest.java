/*
 * Runs AmazonManagedPrometheusMetricsStore and WorkerResourceManager against a local Prometheus
 * server. The server is filled once, before any test, with CPU, memory and task samples for two
 * workers whose pod IPs share a prefix. One test checks the per-worker averages and label
 * filtering the store produces. The other feeds task assignments to the manager, runs imbalance
 * detection enough times to trigger one proactive rebalance, and checks the load snapshot.
 */
package org.apache.kafka.connect.runtime.distributed.workermanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import local.prometheus.ManagedPrometheusServer;
import org.apache.kafka.common.MetricName;
import org.apache.kafka.common.utils.LogContext;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.connect.runtime.ConnectMetrics;
import org.apache.kafka.connect.runtime.distributed.ConnectClusterMetrics;
import org.apache.kafka.connect.runtime.distributed.DistributedConfig;
import org.apache.kafka.connect.runtime.distributed.WorkerCoordinator;
import org.apache.kafka.connect.storage.amp.AmazonManagedPrometheusMetricsStore;
import org.apache.kafka.connect.util.ConnectorTaskId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class WorkerResourceManagerTest {

    /**
     * Used both as the k8s_namespace_name label on every sample and as the prefix of the group id.
     * The sample added in namespace "other" appears in no expected result.
     */
    private static final String NS = "mycluster";
    private static ManagedPrometheusServer prometheus;

    @BeforeAll
    public static void startPrometheus() throws Exception {
        prometheus = new ManagedPrometheusServer();
        // Point the AWS SDK's credentials and STS endpoint at the local server, so the reader role
        // can be assumed without reaching a real service.
        System.setProperty("aws.accessKeyId", "AKIDLOCAL");
        System.setProperty("aws.secretAccessKey", "local-secret");
        System.setProperty("aws.endpointUrlSts", prometheus.url());
        // worker 10.0.0.1 runs hot with two tasks; 10.0.0.12 shares its prefix and is idle
        sample("cpu_load", "10.0.0.1", Map.of(), 0.85);
        sample("cpu_load", "10.0.0.1", Map.of(), 0.95);
        sample("cpu_load", "10.0.0.12", Map.of(), 0.10);
        // Only type=heap samples count toward memory: (300 + 200) / 2 = 250 for 10.0.0.1. The 900
        // nonheap sample is left out.
        sample("heap_used", "10.0.0.1", Map.of("type", "heap"), 300);
        sample("heap_used", "10.0.0.1", Map.of("type", "heap"), 200);
        sample("heap_used", "10.0.0.1", Map.of("type", "nonheap"), 900);
        sample("heap_used", "10.0.0.12", Map.of("type", "heap"), 100);
        // The connector and task labels become ConnectorTaskId keys, grouped under the worker's
        // id.
        sample("task_load", "10.0.0.1", Map.of("connector", "c1", "task", "0"), 40);
        sample("task_load", "10.0.0.1", Map.of("connector", "c1", "task", "1"), 30);
        sample("task_load", "10.0.0.12", Map.of("connector", "c2", "task", "0"), 5);
        prometheus.addSample("cpu_load", Map.of("k8s_namespace_name", "other", "k8s_pod_ip", "10.9.9.9"), 1.0);
    }

    /**
     * The extra labels are copied into a HashMap because Map.of is immutable and the namespace and
     * pod IP still have to be added.
     */
    private static void sample(String metric, String podIp, Map<String, String> extra, double value) {
        Map<String, String> labels = new HashMap<>(extra);
        labels.put("k8s_namespace_name", NS);
        labels.put("k8s_pod_ip", podIp);
        prometheus.addSample(metric, labels, value);
    }

    @AfterAll
    public static void stopPrometheus() {
        prometheus.close();
    }

    private static DistributedConfig config(String workspaceId) {
        Map<String, String> props = new HashMap<>();
        props.put("bootstrap.servers", "127.0.0.1:9092");
        props.put("group.id", NS + ".connect");
        props.put("config.storage.topic", "configs");
        props.put("offset.storage.topic", "offsets");
        props.put("status.storage.topic", "status");
        props.put("key.converter", "org.apache.kafka.connect.json.JsonConverter");
        props.put("value.converter", "org.apache.kafka.connect.json.JsonConverter");
        props.put("confluent.connect.amp.endpoint", prometheus.url());
        props.put("confluent.connect.amp.metrics.store.workspace.id", workspaceId);
        props.put("confluent.connect.amp.reader.arn", "arn:aws:iam::123456789012:role/reader");
        props.put("confluent.connect.worker.cpu.load.metric.name", "cpu_load");
        props.put("confluent.connect.worker.memory.load.metric.name", "heap_used");
        props.put("confluent.connect.task.cpu.load.metric.name", "task_load");
        return new DistributedConfig(props);
    }

    @Test
    public void storeReadsLoadsFromPrometheusAndValidatesSettings() throws Exception {
        AmazonManagedPrometheusMetricsStore store = new AmazonManagedPrometheusMetricsStore(config("ws-1"));
        store.start();
        try {
            // Worker ids are "connect-" followed by the pod IP.
            assertEquals(Map.of("connect-10.0.0.1", 90.0, "connect-10.0.0.12", 10.0), store.getWorkersCPULoad());
            assertEquals(Map.of("connect-10.0.0.1", 250.0, "connect-10.0.0.12", 100.0), store.getWorkersMemoryLoad());
            assertEquals(Map.of(
                    "connect-10.0.0.1", Map.of(new ConnectorTaskId("c1", 0), 40.0, new ConnectorTaskId("c1", 1), 30.0),
                    "connect-10.0.0.12", Map.of(new ConnectorTaskId("c2", 0), 5.0)),
                store.getTasksLoad());
        } finally {
            store.stop();
        }
        // A workspace id of only whitespace is rejected by validate.
        assertThrows(IllegalArgumentException.class, () -> new AmazonManagedPrometheusMetricsStore(config(" ")).validate());
    }

    @Test
    public void rebalancesAfterSustainedLoadAndTellsPrefixSharingWorkersApart() throws Exception {
        WorkerCoordinator coordinator = mock(WorkerCoordinator.class);
        DistributedConfig config = config("ws-1");
        ConnectMetrics metrics = new ConnectMetrics("worker-1", config, Time.SYSTEM, "cluster-1");
        WorkerResourceManager manager = new WorkerResourceManager(new LogContext(), coordinator, config,
            Executors.newSingleThreadScheduledExecutor(), 1000L, Time.SYSTEM, metrics);
        manager.start();
        try {
            manager.setLatestTaskAssignment(Map.of("connect-10.0.0.12:8083", List.of(new ConnectorTaskId("c2", 0))));
            assertNull(manager.findWorkerWithWorkerIdPrefix("connect-10.0.0.1"));

            manager.setLatestTaskAssignment(Map.of(
                "connect-10.0.0.1:8083", List.of(new ConnectorTaskId("c1", 0), new ConnectorTaskId("c1", 1)),
                "connect-10.0.0.12:8083", List.of(new ConnectorTaskId("c2", 0))));
            // Detection has to see the imbalance on threshold-many consecutive runs. This loop
            // does exactly that, so one rejoin is expected and the rebalance counter reads 1.
            for (int i = 0; i < manager.consecutiveImbalanceThreshold; i++) {
                manager.startImbalanceDetection();
            }
            verify(coordinator, times(1)).requestRejoin(anyString());
            MetricName rebalances = metrics.metrics().metricName("total-proactive-rebalances",
                WorkerResourceManager.WORKER_RESOURCE_MANAGER_GROUP);
            assertEquals(1.0, metrics.metrics().metric(rebalances).metricValue());

            ConnectClusterMetrics snapshot = manager.snapshot();
            Map<String, Double> workerLoads = new HashMap<>();
            snapshot.workerLoad().forEach(w -> workerLoads.put(w.workerId(), w.load()));
            // available cpu 10 and 90, heap 75% and 90%: shares 10/100 and 75/165 give loads 90 and 45.45..
            assertEquals(90.0, workerLoads.get("connect-10.0.0.1"), 0.01);
            // 90 / 165 * 100 is about 54.55, below the cap of 90, so the expected load is about
            // 45.45.
            assertEquals(100.0 - Math.min(90.0 / 165 * 100, 90.0), workerLoads.get("connect-10.0.0.12"), 0.01);
            // Three tasks in all: c1-0 and c1-1 on the hot worker and c2-0 on the idle one.
            assertEquals(3, snapshot.taskLoad().size());
        } finally {
            // The manager is stopped before the metrics it reports into.
            manager.stop();
            metrics.stop();
        }
    }
}
