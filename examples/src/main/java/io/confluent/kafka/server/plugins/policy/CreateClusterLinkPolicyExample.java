package io.confluent.kafka.server.plugins.policy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.PolicyViolationException;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.server.interceptor.ClusterLinkInterceptor;
import org.apache.kafka.server.policy.CreateClusterLinkPolicy;

/**
 * Does the broker's part for the cluster-link policy: loads the policy class by name with the per-tenant limits,
 * asks it before creating each requested link of the tenant and tells it each link created. Then deletes the first
 * link and raises the tenant's limits, and asks again for the modes that were refused.
 * Usage: CreateClusterLinkPolicyExample policyClass maxDestination maxSource tenantPrefix linkMode...
 */
public class CreateClusterLinkPolicyExample {

  public static void main(String[] args) throws Exception {
    CreateClusterLinkPolicy policy = Utils.newInstance(args[0], CreateClusterLinkPolicy.class);
    policy.configure(Map.of("confluent.plugins.cluster.link.policy.max.destination.links.per.tenant", args[1],
        "confluent.plugins.cluster.link.policy.max.source.links.per.tenant", args[2]));
    ClusterLinkInterceptor interceptor = (ClusterLinkInterceptor) policy;
    Optional<String> tenant = Optional.of(args[3]);
    List<Uuid> created = new ArrayList<>();
    List<String> refused = new ArrayList<>();
    for (int i = 4; i < args.length; i++) {
      if (create(policy, interceptor, tenant, args[i], created)) {
        continue;
      }
      refused.add(args[i]);
    }
    if (!created.isEmpty()) {
      interceptor.linkDeleted(created.get(0));
      System.out.println("deleted " + created.get(0));
    }
    refused.removeIf(mode -> create(policy, interceptor, tenant, mode, created));
    interceptor.setTenantMaxDestLinks(Optional.of(args[3].replaceAll("_$", "")), Optional.of(100));
    interceptor.setTenantMaxSourceLinks(Optional.of(args[3].replaceAll("_$", "")), Optional.of(100));
    System.out.println("raised the limits of " + args[3] + " to 100");
    for (String mode : refused) {
      create(policy, interceptor, tenant, mode, created);
    }
    System.out.println("links: " + interceptor.links().size());
  }

  private static boolean create(CreateClusterLinkPolicy policy, ClusterLinkInterceptor interceptor, Optional<String> tenant,
                                String mode, List<Uuid> created) {
    try {
      policy.validate(tenant, mode, Map.of("bootstrap.servers", "localhost:9092", "security.protocol", "SASL_SSL"));
    } catch (PolicyViolationException e) {
      System.out.println("refused " + mode + ": " + e.getMessage());
      return false;
    }
    Uuid id = Uuid.randomUuid();
    interceptor.linkAdded(id, tenant, mode);
    created.add(id);
    System.out.println("created " + mode + " link " + id);
    return true;
  }
}
