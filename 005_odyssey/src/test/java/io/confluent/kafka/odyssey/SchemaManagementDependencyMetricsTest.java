/*
 * Checks that SchemaManagementDependencyMetrics registers its meters as JMX beans under one domain
 * and type, counts what is recorded, rejects invalid combinations, and unregisters all beans on
 * close. Counts are read back through the platform MBean server by object name.
 */
package io.confluent.kafka.odyssey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.ErrorClass;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Outcome;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Stage;
import io.confluent.kafka.odyssey.SchemaManagementDependencyMetrics.Target;
import java.lang.management.ManagementFactory;
import java.util.EnumSet;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.jupiter.api.Test;

class SchemaManagementDependencyMetricsTest {
  private static final String GROUP = "io.confluent.kafka.schema-management:type=SchemaManagementDependency";
  private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

  /**
   * Reads the Count attribute of the bean named by the group plus the given key properties.
   */
  private Object count(String properties) throws Exception {
    return server.getAttribute(new ObjectName(GROUP + "," + properties), "Count");
  }

  @Test
  void recordsShowInJmxBeansUntilClosed() throws Exception {
    ObjectName all = new ObjectName(GROUP + ",*");
    try (SchemaManagementDependencyMetrics metrics = new SchemaManagementDependencyMetrics(EnumSet.of(Target.SR))) {
      // With only the SR target enabled, the test expects 30 beans. The 15 error meters among them
      // are reported by errorMeterCount.
      assertEquals(5 + 10 + 15, server.queryNames(all, null).size());
      assertEquals(15, metrics.errorMeterCount());
      metrics.recordOutcome(Target.SR, Stage.VALIDATE, Outcome.SUCCESS, 12);
      // Code 40401 is at least 10000, so it is divided by 100 to give status 404, a client error.
      // Likewise 50001 gives 500, a server error, which is recorded here with a count of 2.
      metrics.recordError(Target.SR, Stage.FETCH, ErrorClass.fromSrCode(40401));
      metrics.recordError(Target.SR, Stage.FETCH, ErrorClass.fromSrCode(50001), 2);
      // A zero-count error for the RM target is expected not to throw, although recordCall for RM
      // does.
      metrics.recordError(Target.RM, Stage.RESOLVE, ErrorClass.UNAVAILABLE, 0);
      assertEquals(1L, count("name=LatencyMs,target=schema_registry,stage=validate"));
      assertEquals(1L, count("name=CallsPerSec,target=schema_registry,stage=validate,outcome=success"));
      assertEquals(0L, count("name=CallsPerSec,target=schema_registry,stage=validate,outcome=failure"));
      assertEquals(1L, count("name=ErrorsPerSec,target=schema_registry,stage=fetch,error_class=client_error"));
      assertEquals(2L, count("name=ErrorsPerSec,target=schema_registry,stage=fetch,error_class=server_error"));
      assertThrows(IllegalArgumentException.class, () -> metrics.recordCall(Target.RM, Stage.RESOLVE, Outcome.SUCCESS));
      assertThrows(IllegalArgumentException.class, () -> metrics.recordOutcome(Target.SR, Stage.TOKEN, Outcome.FAILURE, 1));
      assertThrows(IllegalArgumentException.class, () -> metrics.recordError(Target.TP, Stage.TOKEN, ErrorClass.SERVER_ERROR));
    }
    // After close, no bean under the group is left registered.
    assertEquals(0, server.queryNames(all, null).size());
  }
}
