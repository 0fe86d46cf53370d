package org.apache.kafka.connect.storage;

import java.util.Map;

import org.apache.kafka.connect.util.ConnectorTaskId;

/**
 * A source of the Connect workers' and tasks' resource load, keyed by worker id.
 */
public interface MetricsStore {

    void start() throws Exception;

    void stop() throws Exception;

    void validate() throws IllegalArgumentException;

    /** Heap in use per worker, in bytes. */
    Map<String, Double> getWorkersMemoryLoad();

    /** CPU load per worker, in percent. */
    Map<String, Double> getWorkersCPULoad();

    /** Load per task, grouped by the worker that runs it. */
    Map<String, Map<ConnectorTaskId, Double>> getTasksLoad();
}
