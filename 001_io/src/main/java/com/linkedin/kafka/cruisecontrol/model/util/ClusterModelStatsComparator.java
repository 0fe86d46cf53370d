package com.linkedin.kafka.cruisecontrol.model.util;

import com.linkedin.kafka.cruisecontrol.model.ClusterModelStats;

/**
 * A goal's judgement of whether an optimization left the cluster model better or worse by that goal's measure.
 */
public interface ClusterModelStatsComparator {

  /**
   * @return a negative value if stats1 is worse than stats2, otherwise 0 or a positive value.
   */
  int compare(ClusterModelStats stats1, ClusterModelStats stats2);

  String explainLastComparison();
}
