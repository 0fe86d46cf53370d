/*
 * Checks the cluster link creation policy in two ways. The first test counts DESTINATION, SOURCE
 * and BIDIRECTIONAL links per tenant through the interceptor callbacks. It checks those counts
 * against the configured per-tenant limits and against a per-tenant override. The second test
 * checks the link config rules: the security protocol, the bootstrap server format and the message
 * size limit.
 */
package io.confluent.kafka.server.plugins.policy;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Optional;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.errors.PolicyViolationException;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.server.interceptor.ClusterLinkInterceptor;
import org.junit.jupiter.api.Test;

public class CreateClusterLinkPolicyTest {
  /**
   * The trailing underscore matters: the override set for "lkc-a" later in the test still applies
   * to this tenant.
   */
  private static final Optional<String> TENANT = Optional.of("lkc-a_");
  private static final Map<String, String> SECURE = Map.of("security.protocol", "SSL");

  @Test
  public void testTenantLinkLimits() throws Exception {
    // Loads the policy by class name, as a plugin would be, and casts it to the interceptor so the
    // same instance both counts links and validates them.
    org.apache.kafka.server.policy.CreateClusterLinkPolicy policy = Utils.newInstance(
        "io.confluent.kafka.server.plugins.policy.CreateClusterLinkPolicy", org.apache.kafka.server.policy.CreateClusterLinkPolicy.class);
    policy.configure(Map.of("confluent.plugins.cluster.link.policy.max.destination.links.per.tenant", "2",
        "confluent.plugins.cluster.link.policy.max.source.links.per.tenant", "1"));
    ClusterLinkInterceptor interceptor = (ClusterLinkInterceptor) policy;
    Uuid first = Uuid.randomUuid();
    interceptor.linkAdded(first, TENANT, "DESTINATION");
    interceptor.linkAdded(Uuid.randomUuid(), TENANT, "DESTINATION");
    // Two DESTINATION links already reach the limit of 2, so a third is refused.
    PolicyViolationException e = assertThrows(PolicyViolationException.class, () -> policy.validate(TENANT, "DESTINATION", SECURE));
    assertTrue(e.getMessage().contains("maximum number of DESTINATION cluster links (2)"), e.getMessage());
    policy.validate(TENANT, "SOURCE", SECURE);
    // With no tenant, neither the count limits nor the PLAINTEXT rejection apply.
    policy.validate(Optional.empty(), "DESTINATION", Map.of("security.protocol", "PLAINTEXT"));

    interceptor.linkDeleted(first);
    policy.validate(TENANT, "DESTINATION", SECURE);
    // A BIDIRECTIONAL link counts against the SOURCE limit of 1, so the next SOURCE request is
    // refused.
    interceptor.linkAdded(Uuid.randomUuid(), TENANT, "BIDIRECTIONAL");
    assertThrows(PolicyViolationException.class, () -> policy.validate(TENANT, "SOURCE", SECURE));
    // Raises this tenant's SOURCE limit from 1 to 5, so the same request now passes.
    interceptor.setTenantMaxSourceLinks(Optional.of("lkc-a"), Optional.of(5));
    policy.validate(TENANT, "SOURCE", SECURE);
  }

  @Test
  public void testLinkConfigChecks() {
    CreateClusterLinkPolicy policy = new CreateClusterLinkPolicy();
    policy.configure(Map.of("message.max.bytes", "1000"));
    // Spaces after the comma in bootstrap.servers are accepted, and a size equal to
    // message.max.bytes (1000) is allowed.
    policy.validate(TENANT, "DESTINATION", Map.of("security.protocol", "SASL_SSL", "bootstrap.servers", "a:9092, b:9093",
        "max.message.bytes", "1000"));
    // Each of these maps is refused: an empty map with no protocol, PLAINTEXT, a bootstrap entry
    // with no port, a size of 1001 against the limit of 1000, and a size that is not a number.
    for (Map<String, String> bad : new Map[] {Map.of(), Map.of("security.protocol", "PLAINTEXT"),
        Map.of("security.protocol", "SSL", "bootstrap.servers", "a:9092,b"), Map.of("security.protocol", "SSL", "max.message.bytes", "1001"),
        Map.of("security.protocol", "SSL", "max.message.bytes", "x")}) {
      assertThrows(PolicyViolationException.class, () -> policy.validate(TENANT, "DESTINATION", bad), bad.toString());
    }
  }
}
