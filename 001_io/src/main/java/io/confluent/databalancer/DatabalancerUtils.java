package io.confluent.databalancer;

import com.linkedin.kafka.cruisecontrol.exception.OptimizationFailureException;
import com.linkedin.kafka.cruisecontrol.model.Cell;
import com.linkedin.kafka.cruisecontrol.model.ClusterModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the balancer.
 */
public final class DatabalancerUtils {

  private DatabalancerUtils() {
  }

  /**
   * The cells a tenant's topic is expected to live in: those of the tenant named by the topic's prefix up to the first
   * "_". Empty for a topic of no tenant.
   *
   * @throws OptimizationFailureException if the tenant has a cell that the model does not hold.
   */
  public static List<Cell> expectedCellsForTenantTopic(ClusterModel clusterModel, String topic)
      throws OptimizationFailureException {
    int end = topic.indexOf('_');
    List<Cell> cells = new ArrayList<>();
    for (int cellId : end > 0 ? clusterModel.tenantCellIds(topic.substring(0, end)) : List.<Integer>of()) {
      Cell cell = clusterModel.cell(cellId);
      if (cell == null) {
        throw new OptimizationFailureException("The tenant of topic " + topic + " is in cell " + cellId
            + ", which the cluster model does not hold");
      }
      cells.add(cell);
    }
    return cells;
  }
}
