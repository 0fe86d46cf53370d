package io.confluent.kafka.server.plugins.policy;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.errors.PolicyViolationException;
import org.apache.kafka.common.utils.Utils;

/**
 * Configs of {@link CreateClusterLinkPolicy}: the per-tenant limits of destination and source links (unlimited
 * unless set), and the checks it applies to the configs of a tenant's new link.
 */
public class ClusterLinkPolicyConfig extends AbstractConfig {

  private static final ConfigDef CONFIG = new ConfigDef()
      .define("confluent.plugins.cluster.link.policy.max.destination.links.per.tenant",
          ConfigDef.Type.INT, Integer.MAX_VALUE, ConfigDef.Range.atLeast(0), ConfigDef.Importance.MEDIUM,
          "The maximum number of destination cluster links a tenant may have.")
      .define("confluent.plugins.cluster.link.policy.max.source.links.per.tenant",
          ConfigDef.Type.INT, Integer.MAX_VALUE, ConfigDef.Range.atLeast(0), ConfigDef.Importance.MEDIUM,
          "The maximum number of source cluster links a tenant may have.");

  public ClusterLinkPolicyConfig(Map<String, ?> originals) {
    super(CONFIG, originals, false);
  }

  /** A tenant's link leaves the cluster, so it must not use an unencrypted security.protocol. */
  public void validateSecurityConfigs(Map<String, String> configs) {
    String protocol = configs.get("security.protocol");
    if (protocol == null || (!protocol.equalsIgnoreCase("SSL") && !protocol.equalsIgnoreCase("SASL_SSL"))) {
      throw new PolicyViolationException("Cluster link security.protocol must be SSL or SASL_SSL, not " + protocol);
    }
  }

  /** Each bootstrap.servers entry, when given, must be a host:port address. */
  public static void validateBootstrap(Map<String, String> configs) {
    String bootstrap = configs.get("bootstrap.servers");
    if (bootstrap == null) {
      return;
    }
    for (String address : bootstrap.split(",")) {
      if (Utils.getHost(address.trim()) == null || Utils.getPort(address.trim()) == null) {
        throw new PolicyViolationException("Invalid cluster link bootstrap.servers address: " + address.trim());
      }
    }
  }

  /**
   * A max.message.bytes given for the link must be a positive number no larger than the broker's own
   * message.max.bytes, when the policy was configured with it.
   */
  public void validateMaxMessageSize(Map<String, String> configs) {
    String value = configs.get("max.message.bytes");
    if (value == null) {
      return;
    }
    long size;
    try {
      size = Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      throw new PolicyViolationException("Cluster link max.message.bytes is not a number: " + value);
    }
    Object brokerLimit = originals().get("message.max.bytes");
    if (size <= 0 || (brokerLimit != null && size > Long.parseLong(brokerLimit.toString().trim()))) {
      throw new PolicyViolationException("Cluster link max.message.bytes " + size + " must be positive and at most the"
          + " broker's message.max.bytes " + brokerLimit);
    }
  }
}
