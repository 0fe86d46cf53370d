/*
 * Tests the cluster registry service against real RBAC authorization over an in-memory
 * role-binding cache. Config writes are looped back through a mocked dynamic configurator. Writes
 * made through overwriteClusters and deleteNamedCluster reach the service's own state only by way
 * of reconfigure, as the stub in service() sets up. The tests check listing by principal and
 * cluster type, merging and deleting by name, and refusing conflicting, invalid or unauthorized
 * writes.
 */
package io.confluent.rbacapi.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.mds.DynamicConfigurator;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.exceptions.ClusterRegistryConflictException;
import io.confluent.rbacapi.exceptions.ClusterRegistryGenericClientErrorException;
import io.confluent.rbacapi.exceptions.ClusterRegistryNoAccessException;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.RbacRoles;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.junit.jupiter.api.Test;

public class ClusterRegistryServiceTest {
  private static final KafkaPrincipal ADMIN = new KafkaPrincipal("User", "admin");
  private static final KafkaPrincipal READER = new KafkaPrincipal("User", "reader");
  private static final Scope K1 = new Scope(List.of(), Map.of("kafka-cluster", "k1"));
  /**
   * Carries both the kafka and connect keys, which makes it a connect cluster scope.
   */
  private static final Scope C1 = new Scope(List.of(), Map.of("kafka-cluster", "k1", "connect-cluster", "c1"));
  private static final ClusterInfo KAFKA = new ClusterInfo("kafka", K1);
  private static final ClusterInfo CONNECT = new ClusterInfo("connect", C1);

  /**
   * The broker's part: the admin write of the dynamic config comes back as a reconfigure.
   */
  private static ClusterRegistryService service() {
    // Uses the default role definitions, so SystemAdmin and ClusterAdmin have their standard
    // permissions.
    AuthCache cache = new AuthCache(RbacRoles.loadDefaultPolicy());
    // An empty scope gives ADMIN rights over every cluster. READER has rights only within C1.
    cache.addRoleBinding(new RoleBinding(ADMIN, "SystemAdmin", new Scope(List.of(), Map.of()), List.of()));
    cache.addRoleBinding(new RoleBinding(READER, "ClusterAdmin", C1, List.of()));
    DynamicConfigurator configurator = mock(DynamicConfigurator.class);
    ClusterRegistryService service = new ClusterRegistryService(new ObjectMapper(),
        new ClusterRegistryGatekeeper(new Authorizer(cache)), configurator);
    AlterConfigsResult result = mock(AlterConfigsResult.class);
    // The write completes at once, so the service never waits on the mocked admin.
    when(result.all()).thenReturn(KafkaFuture.completedFuture(null));
    when(configurator.setClusterConfig(any())).thenAnswer(invocation -> {
      // Only the first entry of the write is replayed, as a single-key reconfigure.
      ConfigEntry entry = ((Collection<ConfigEntry>) invocation.getArgument(0)).iterator().next();
      service.reconfigure(Map.of(entry.name(), entry.value()));
      return result;
    });
    return service;
  }

  @Test
  public void listsWhatItWasConfiguredWithAndOverwritesIt() {
    ClusterRegistryService service = service();
    // The registry is read from JSON under cluster.registry.clusters.
    service.configure(Map.of("cluster.registry.clusters",
        "[{\"clusterName\":\"kafka\",\"scope\":{\"clusters\":{\"kafka-cluster\":\"k1\"}}}]"));
    assertEquals(List.of(KAFKA), service.getClusters(ADMIN, ClusterType.NOT_SPECIFIED));

    service.overwriteClusters(ADMIN, List.of(CONNECT));
    // Overwriting with CONNECT kept KAFKA: entries are merged by name, not replaced as a whole.
    assertEquals(List.of(KAFKA, CONNECT), service.getAllClusters());
    // The type filter follows the scope: a connect-cluster key makes a connect cluster.
    assertEquals(List.of(CONNECT), service.getClusters(ADMIN, ClusterType.CONNECT_CLUSTER));
    assertEquals(List.of(KAFKA), service.getClusters(ADMIN, ClusterType.KAFKA_CLUSTER));
    // READER sees only the cluster whose scope its ClusterAdmin binding covers.
    assertEquals(List.of(CONNECT), service.getClusters(READER, ClusterType.NOT_SPECIFIED));
    assertEquals("connect", service.lookupClusterNameByScope(C1, ADMIN));

    service.deleteNamedCluster(ADMIN, "kafka");
    assertEquals(List.of(CONNECT), service.getAllClusters());
  }

  @Test
  public void refusesConflictsInvalidScopesAndWritersWithoutAccess() {
    ClusterRegistryService service = service();
    service.overwriteClusters(ADMIN, List.of(KAFKA));
    // Reusing a name with a different scope is a conflict, and so is reusing a scope under a
    // different name.
    assertThrows(ClusterRegistryConflictException.class,
        () -> service.overwriteClusters(ADMIN, List.of(new ClusterInfo("kafka", C1))));
    assertThrows(ClusterRegistryConflictException.class,
        () -> service.overwriteClusters(ADMIN, List.of(new ClusterInfo("other", K1))));
    // A scope without kafka-cluster is rejected with this exact message.
    ClusterRegistryGenericClientErrorException invalid = assertThrows(ClusterRegistryGenericClientErrorException.class,
        () -> service.overwriteClusters(ADMIN, List.of(new ClusterInfo("x", new Scope(List.of(), Map.of("connect-cluster", "c1"))))));
    assertEquals("Invalid Scope : Either kafka-cluster or cmf should always be defined", invalid.getMessage());
    // READER has no binding on k2, so the write is refused.
    assertThrows(ClusterRegistryNoAccessException.class, () -> service.overwriteClusters(READER,
        List.of(new ClusterInfo("k2", new Scope(List.of(), Map.of("kafka-cluster", "k2"))))));
    // None of the refused writes changed the registry.
    assertEquals(List.of(KAFKA), service.getAllClusters());
  }
}
