package com.linkedin.kafka.cruisecontrol.detector;

import com.linkedin.kafka.cruisecontrol.model.ClusterModel;

/**
 * A detector that the anomaly detector loop runs on each fresh cluster model.
 */
public interface ResourceUtilizationDetector {

  void detectResourceUtilization(ClusterModel clusterModel);
}
