/*
 * Starts a one-node combined Apache Kafka cluster and builds a ClusterRegistryService whose
 * authorizer reads an in-memory AuthCache that gives the admin principal SystemAdmin. The service
 * is seeded from the first argument through configure, then added as a reconfigurable to the
 * broker config. The second argument goes to overwriteClusters, and the list is printed twice:
 * once unfiltered and once filtered to Kafka clusters. An optional third argument is tried the
 * same way, and a RuntimeException from it is printed as refused instead of ending the run.
 */
package io.confluent.examples.rbac;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.mds.DynamicConfigurator;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.services.ClusterRegistryGatekeeper;
import io.confluent.rbacapi.services.ClusterRegistryService;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.security.auth.metadata.AuthCache;
import io.confluent.security.authorizer.Authorizer;
import io.confluent.security.authorizer.Scope;
import io.confluent.security.rbac.RoleBinding;
import io.confluent.security.roledefinitions.RbacRoles;

import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;

/**
 * Does the metadata server's part for the cluster registry: it registers ClusterRegistryService
 * as a reconfigurable of an in-process Apache Kafka broker, so an overwrite travels through the
 * cluster-wide dynamic config and comes back as a reconfigure. Usage: ClusterRegistryExample
 * CONFIGURED_JSON OVERWRITE_JSON [CONFLICTING_JSON], each a JSON list of {clusterName, scope}.
 */
public class ClusterRegistryExample {
  public static void main(String[] args) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    KafkaPrincipal admin = new KafkaPrincipal(KafkaPrincipal.USER_TYPE, "admin");
    AuthCache authCache = new AuthCache(RbacRoles.loadDefaultPolicy());
    // This is the only role binding in the cache. It gives admin SystemAdmin on a scope built from
    // an empty path and an empty cluster map, and every service call below runs as admin.
    authCache.addRoleBinding(new RoleBinding(admin, "SystemAdmin", new Scope(List.of(), Map.of()), List.of()));
    try (KafkaClusterTestKit cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
        .setCombined(true).setNumBrokerNodes(1).setNumControllerNodes(1).build()).build();
         Admin adminClient = startAndConnect(cluster)) {
      ClusterRegistryService service = new ClusterRegistryService(mapper,
          new ClusterRegistryGatekeeper(new Authorizer(authCache)), new DynamicConfigurator(adminClient));
      // Seeds the registry from the raw JSON of the first argument before the service is attached
      // to any broker, so the first printout shows exactly this list.
      service.configure(Map.of("cluster.registry.clusters", args[0]));
      // There is one broker node, so the service is registered once, and this happens before the
      // first overwrite is sent.
      cluster.brokers().values().forEach(broker -> broker.config().addReconfigurable(service));
      System.out.println("configured: " + mapper.writeValueAsString(service.getClusters(admin, ClusterType.NOT_SPECIFIED)));

      // Jackson needs the anonymous TypeReference subclass to keep the generic List<ClusterInfo>
      // type at runtime. With a plain List.class the elements would come back as maps, not
      // ClusterInfo objects.
      service.overwriteClusters(admin, mapper.readValue(args[1], new TypeReference<List<ClusterInfo>>() { }));
      System.out.println("overwritten: " + mapper.writeValueAsString(service.getClusters(admin, ClusterType.NOT_SPECIFIED)));
      System.out.println("kafka clusters: " + mapper.writeValueAsString(service.getClusters(admin, ClusterType.KAFKA_CLUSTER)));
      if (args.length > 2) {
        try {
          // A malformed JSON argument throws a checked Jackson exception, which is not caught
          // here. Only a RuntimeException from the overwrite is printed as refused. On success,
          // getAllClusters prints the list with no type filter.
          service.overwriteClusters(admin, mapper.readValue(args[2], new TypeReference<List<ClusterInfo>>() { }));
          System.out.println("overwritten: " + mapper.writeValueAsString(service.getAllClusters()));
        } catch (RuntimeException e) {
          System.out.println("refused: " + e);
        }
      }
    }
  }

  /**
   * Formats storage, starts the nodes and blocks until the broker is ready, then returns an Admin
   * client on its bootstrap address. In main, try-with-resources closes this client before the
   * cluster because resources close in reverse order.
   */
  private static Admin startAndConnect(KafkaClusterTestKit cluster) throws Exception {
    cluster.format();
    cluster.startup();
    cluster.waitForReadyBrokers();
    return Admin.create(Map.of(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, cluster.bootstrapServers()));
  }
}
