/*
 * Enforces per-tenant caps on how many destination and source cluster links exist, and checks a
 * new link's configs before it is created. The interceptor callbacks linkAdded and linkDeleted
 * keep per-tenant counters, keyed by the raw tenant prefix, and remember each link's prefix and
 * mode. validate reads those counters under the instance lock and compares them with a limit:
 * either a per-tenant override set through the max-link setters, or the reconfigurable default.
 * configure must run before validate, because the security, bootstrap and message-size checks rely
 * on the parsed config object.
 */
package io.confluent.kafka.server.plugins.policy;

import com.google.common.collect.ImmutableSet;

import io.confluent.kafka.link.ClusterLinkConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kafka.server.link.ClusterLinkUtils;

import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.errors.PolicyViolationException;
import org.apache.kafka.server.interceptor.ClusterLinkInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Policy which can be used to specify the maximum destination and source links created by a
 * tenant and to validate various configs for links.
 */
public class CreateClusterLinkPolicy
    implements org.apache.kafka.server.policy.CreateClusterLinkPolicy,
    ClusterLinkInterceptor,
    Reconfigurable {
  private static final Logger log = LoggerFactory.getLogger(CreateClusterLinkPolicy.class);
  /**
   * These keys match the ones read in reconfigure, and listing them here lets both per-tenant
   * defaults change at runtime.
   */
  private static final Set<String> RECONFIGURABLE_CONFIGS =
      ImmutableSet.of(
          "confluent.plugins.cluster.link.policy.max.destination.links.per.tenant",
          "confluent.plugins.cluster.link.policy.max.source.links.per.tenant");
  /**
   * This is rebuilt on every reconfigure and read by validate outside the lock, so it stays null
   * until configure has run.
   */
  private ClusterLinkPolicyConfig clusterLinkPolicyConfig;
  /**
   * These are volatile because reconfigure writes them without the monitor, while validate reads
   * them inside synchronized code.
   */
  private volatile int maxDestLinksPerTenant;
  private volatile int maxSourceLinksPerTenant;

  // Map from tenant ID to the maximum source links that they may create.
  private final Map<String, Integer> tenantIdToMaxSourceLinks = new HashMap<>();

  // Map from tenant ID to the maximum dest links that they may create.
  private final Map<String, Integer> tenantIdToMaxDestLinks = new HashMap<>();

  /**
   * Each link's prefix and mode are kept because linkDeleted only receives the link ID, yet must
   * decrement the same counters that linkAdded incremented.
   */
  private static class LinkData {
    // Tenant Prefix
    public String tenantPrefix;
    public ClusterLinkConfig.LinkMode linkMode;

    LinkData(String tenantPrefix, ClusterLinkConfig.LinkMode linkMode) {
      this.tenantPrefix = tenantPrefix;
      this.linkMode = linkMode;
    }
  }

  // Link ID to LinkData.
  private final Map<Uuid, LinkData> linkIdToLinkData = new HashMap<>();

  // Tenant Prefix to number of destination links
  private final Map<String, Integer> tenantToNumDestLinks = new HashMap<>();

  // Tenant Prefix to number of source links
  private final Map<String, Integer> tenantToNumSourceLinks = new HashMap<>();


  @Override
  public void configure(Map<String, ?> configs) {
    // Initial setup and dynamic updates share one path, so both parse and log the limits the same
    // way.
    reconfigure(configs);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    clusterLinkPolicyConfig = new ClusterLinkPolicyConfig(configs);
    maxDestLinksPerTenant =
        clusterLinkPolicyConfig.getInt("confluent.plugins.cluster.link.policy.max.destination.links.per.tenant");
    maxSourceLinksPerTenant =
        clusterLinkPolicyConfig.getInt("confluent.plugins.cluster.link.policy.max.source.links.per.tenant");
    log.info("Setting maximum number of destination links to {} and maximum number of source links"
            + " to {}", maxDestLinksPerTenant, maxSourceLinksPerTenant);
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return RECONFIGURABLE_CONFIGS;
  }

  @Override
  public void validateReconfiguration(
      Map<String, ?> configs
  ) throws ConfigException {
    //nothing to validate
  }

  @Override
  public void validate(
      Optional<String> tenantPrefix,
      String linkModeStr,
      Map<String, String> configs
  ) throws PolicyViolationException {
    // The early return skips every check below, so a request with no tenant prefix bypasses the
    // count limits and the security, bootstrap and max-message-size validation.
    if (!tenantPrefix.isPresent()) {
      // If the request isn't from a tenant, don't limit how many links they can create.
      return;
    }

    // The lock keeps the counter reads consistent with concurrent linkAdded, linkDeleted and limit
    // setters. Validation only reads the counters; they change later, when linkAdded is called. A
    // mode that may act both ways is checked against both limits, and either one can reject the
    // link.
    synchronized (this) {
      ClusterLinkConfig.LinkMode linkMode = ClusterLinkConfig.LinkMode.fromString(linkModeStr);

      // Validate the link will not exceed number destLink limit.
      if (linkMode.mayActAsDestination()) {
        validateLinkCount(tenantPrefix.get(),
                          tenantToNumDestLinks,
                          getMaxDestLinks(tenantPrefix.get()),
                          ClusterLinkConfig.LinkMode.DESTINATION,
                          linkModeStr
        );
      }

      // Validate the link will not exceed number sourceLink limit.
      if (linkMode.mayActAsSource()) {
        validateLinkCount(tenantPrefix.get(),
                          tenantToNumSourceLinks,
                          getMaxSourceLinks(tenantPrefix.get()),
                          ClusterLinkConfig.LinkMode.SOURCE,
                          linkModeStr
        );
      }
    }
    // Validate the security configs.
    clusterLinkPolicyConfig.validateSecurityConfigs(configs);

    // Validate the bootstrap configs.
    ClusterLinkPolicyConfig.validateBootstrap(configs);

    // Validate the max message size config.
    clusterLinkPolicyConfig.validateMaxMessageSize(configs);
  }


  /**
   * An empty tenantId makes this a no-op. An empty maxLinks removes the override, so getMaxLinks
   * falls back to the reconfigurable default.
   */
  private synchronized void setTenantMaxLinks(Optional<String> tenantId,
                                 Optional<Integer> maxLinks,
                                 Map<String, Integer> tenantIdToMaxLinks) {
    if (tenantId.isPresent()) {
      if (maxLinks.isPresent()) {
        tenantIdToMaxLinks.put(tenantId.get(), maxLinks.get());
      } else {
        tenantIdToMaxLinks.remove(tenantId.get());
      }
    }
  }

  @Override
  public void setTenantMaxDestLinks(Optional<String> tenantId, Optional<Integer> maxDestinationLinks)  {
    setTenantMaxLinks(tenantId, maxDestinationLinks, tenantIdToMaxDestLinks);
  }

  @Override
  public void setTenantMaxSourceLinks(Optional<String> tenantId, Optional<Integer> maxSourceLinks)  {
    setTenantMaxLinks(tenantId, maxSourceLinks, tenantIdToMaxSourceLinks);
  }

  private int getMaxLinks(String tenantPrefix,
                          int defaultMaxLinks,
                          Map<String, Integer> tenantIdToMaxLinks) {
    // A null or empty prefix skips the override lookup entirely and gets the default.
    if (tenantPrefix == null || tenantPrefix.isEmpty()) {
      return defaultMaxLinks;
    }
    // Overrides are keyed by tenant ID, so the prefix is first mapped through
    // ClusterLinkUtils.logicalCluster. The link counters, by contrast, stay keyed by the raw
    // prefix.
    return tenantIdToMaxLinks.getOrDefault(ClusterLinkUtils.logicalCluster(tenantPrefix), defaultMaxLinks);
  }

  private int getMaxSourceLinks(String tenantPrefix) {
    return getMaxLinks(tenantPrefix, maxSourceLinksPerTenant, tenantIdToMaxSourceLinks);
  }

  private int getMaxDestLinks(String tenantPrefix) {
    return getMaxLinks(tenantPrefix, maxDestLinksPerTenant, tenantIdToMaxDestLinks);
  }

  private static void validateLinkCount(String tenantPrefix,
                                 Map<String, Integer> tenantToNumLinks,
                                 int maxLinks,
                                 ClusterLinkConfig.LinkMode verificationMode,
                                 String linkModeStr
  ) throws PolicyViolationException {
    Integer tenantLinks = tenantToNumLinks.get(tenantPrefix);
    if (tenantLinks == null) {
      tenantLinks = 0;
    }
    // The check rejects when the current count already equals the limit, since the new link would
    // exceed it. For example, with a max of 5, 5 existing links fail and 4 pass, and the new link
    // becomes the fifth. A limit of 0 rejects every link in that direction.
    if (tenantLinks >= maxLinks) {
      throw new PolicyViolationException(
          String.format("Cluster link with link mode %s could not be created because this cluster"
                      + " already has the maximum number of %s cluster links (%d)."
                      + " You can request a higher limit through Confluent Support.",
                        linkModeStr, verificationMode.name(), maxLinks)
      );
    }
  }

  @Override
  public synchronized void linkAdded(
      Uuid linkId, Optional<String> tenantPrefix, String linkModeStr) {
    // If the link isn't from a tenant, ignore it.
    if (!tenantPrefix.isPresent()) {
      return;
    }
    // If we already have the link ID, no-op.
    if (linkIdToLinkData.containsKey(linkId)) {
      return;
    }

    // A mode that may act both ways bumps both counters. The second linkAddedInternal call
    // overwrites the LinkData entry with equal contents.
    ClusterLinkConfig.LinkMode linkMode = ClusterLinkConfig.LinkMode.fromString(linkModeStr);
    if (linkMode.mayActAsDestination()) {
      linkAddedInternal(linkId, tenantPrefix.get(), tenantToNumDestLinks, linkMode);
    }
    if (linkMode.mayActAsSource()) {
      linkAddedInternal(linkId, tenantPrefix.get(), tenantToNumSourceLinks, linkMode);
    }
  }

  private void linkAddedInternal(
      Uuid linkId,
      String tenantPrefix,
      Map<String, Integer> tenantToNumLinks,
      ClusterLinkConfig.LinkMode mode) {
    // Add the new link to the maps that track tenant's number of links.
    linkIdToLinkData.put(linkId, new LinkData(tenantPrefix, mode));
    // computeIfPresent returns null when the prefix has no entry, so a tenant's first link inserts
    // 1. For example, an absent prefix goes to 1, and the next call goes to 2.
    if (tenantToNumLinks.computeIfPresent(tenantPrefix, (k, v) -> ++v) == null) {
      tenantToNumLinks.put(tenantPrefix, 1);
    }
  }

  @Override
  public synchronized void linkDeleted(Uuid linkId) {
    // If the link ID is not tracked, just ignore it.
    LinkData linkData = linkIdToLinkData.remove(linkId);
    if (linkData == null) {
      return;
    }

    if (linkData.linkMode.mayActAsDestination()) {
      decrementLinkCount(linkData, tenantToNumDestLinks);
    }
    if (linkData.linkMode.mayActAsSource()) {
      decrementLinkCount(linkData, tenantToNumSourceLinks);
    }
  }

  private void decrementLinkCount(LinkData linkData, Map<String, Integer> tenantToNumLinks) {
    // This throws IllegalStateException if the counters and the link-ID map disagree about this
    // tenant.
    CheckCondition(tenantToNumLinks.containsKey(linkData.tenantPrefix),
        linkData.tenantPrefix + " can't be found in map with link mode " + linkData.linkMode);

    Integer linkCount = tenantToNumLinks.get(linkData.tenantPrefix);
    // Guard against the link count going negative.
    CheckCondition(linkCount > 0,
                   "Invalid link count " + linkCount + " for tenant " + linkData.tenantPrefix
                       + " with link mode " + linkData.linkMode
    );
    // The entry is dropped at zero, so the map holds only tenants with live links, and
    // validateLinkCount treats a missing entry as 0.
    if (--linkCount == 0) {
      tenantToNumLinks.remove(linkData.tenantPrefix);
    } else {
      tenantToNumLinks.put(linkData.tenantPrefix, linkCount);
    }
  }

  @Override
  public Set<Uuid> links() {
    // This returns a read-only live view of the tracked IDs, not a copy. It reflects later adds
    // and deletes, and iterating it is not guarded by the lock.
    return Collections.unmodifiableSet(linkIdToLinkData.keySet());
  }

  /**
   * When the condition is false, this throws IllegalStateException carrying the given message;
   * otherwise it does nothing.
   */
  private static void CheckCondition(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

}
