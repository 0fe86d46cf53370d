/*
 * Runs BrokerAdditionExample in three modes and checks the sequence of addition states each run
 * reports. The "cpu" mode completes at once. The "topics" mode passes through PENDING before
 * COMPLETED, and the "timeout" mode ends CANCELLED.
 */
package com.linkedin.kafka.cruisecontrol.detector;

import static io.confluent.databalancer.operation.BrokerAdditionV2StateManager.AdditionState.CANCELLED;
import static io.confluent.databalancer.operation.BrokerAdditionV2StateManager.AdditionState.COMPLETED;
import static io.confluent.databalancer.operation.BrokerAdditionV2StateManager.AdditionState.PENDING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class BrokerAdditionDetectorWithTopicDistributionTest {

  @Test
  void completesWhenTheNewBrokerReachesItsShareOfTheMeanCpu() throws Exception {
    assertEquals(List.of(COMPLETED), BrokerAdditionExample.run("cpu"));
  }

  @Test
  void completesOnALowCpuClusterOnceTheTopicDistributionGoalHasNothingToMove() throws Exception {
    assertEquals(List.of(PENDING, COMPLETED), BrokerAdditionExample.run("topics"));
  }

  @Test
  void cancelsPastTheTimeLimit() throws Exception {
    assertEquals(List.of(CANCELLED), BrokerAdditionExample.run("timeout"));
  }
}
