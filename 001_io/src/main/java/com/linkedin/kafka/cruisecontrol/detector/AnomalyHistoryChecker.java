package com.linkedin.kafka.cruisecontrol.detector;

import java.util.List;

/**
 * Read access to the anomalies the anomaly detector loop found, oldest first. The loop hands it to detectors.
 */
public interface AnomalyHistoryChecker {

  List<Anomaly> anomaliesHistory();
}
