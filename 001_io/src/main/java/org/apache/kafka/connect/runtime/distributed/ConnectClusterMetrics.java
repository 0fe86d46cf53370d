package org.apache.kafka.connect.runtime.distributed;

import java.util.List;

import org.apache.kafka.connect.util.ConnectorTaskId;

/**
 * A snapshot of the load of the workers and tasks of a Connect cluster; both lists are null when
 * the load is not known.
 */
public record ConnectClusterMetrics(List<WorkerResourceLoad> workerLoad, List<TaskLoad> taskLoad) {

    /** The share of a worker that is occupied, in percent. */
    public record WorkerResourceLoad(String workerId, double load) {
    }

    public record TaskLoad(ConnectorTaskId taskId, double load) {
    }
}
