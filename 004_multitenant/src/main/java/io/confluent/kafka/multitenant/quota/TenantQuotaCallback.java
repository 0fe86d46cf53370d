package io.confluent.kafka.multitenant.quota;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.kafka.common.Cluster;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.apache.kafka.server.quota.ClientQuotaCallback;
import org.apache.kafka.server.quota.ClientQuotaEntity;
import org.apache.kafka.server.quota.ClientQuotaType;

/**
 * Applies the tenant quotas that the tenant-metadata store pushes through {@link #updateQuotas} to the
 * broker's clients; the broker loads it through {@code client.quota.callback.class}.
 *
 * <p>A tenant's principals, like its topics, are named with the tenant's prefix: {@code lkc-1_alice}
 * belongs to tenant {@code lkc-1}. Principals of no tenant have no quota.
 */
public class TenantQuotaCallback implements ClientQuotaCallback {
  static final String TENANT_TAG = "tenant";

  private static volatile Map<String, MultiTenantQuotaConfig> tenantQuotas = Map.of();
  private static volatile double defaultTenantQuota = MultiTenantQuotaConfig.UNLIMITED_QUOTA;
  private static final AtomicLong QUOTAS_VERSION = new AtomicLong();

  private final Map<ClientQuotaType, Long> versionSeen = new HashMap<>();

  /** Replaces every tenant's quotas; tenants not in the map get {@code defaultQuota}. */
  public static void updateQuotas(Map<String, MultiTenantQuotaConfig> quotas, double defaultQuota) {
    tenantQuotas = Map.copyOf(quotas);
    defaultTenantQuota = defaultQuota;
    QUOTAS_VERSION.incrementAndGet();
  }

  @Override
  public Map<String, String> quotaMetricTags(ClientQuotaType quotaType, KafkaPrincipal principal,
                                             String clientId) {
    String name = principal.getName();
    int separator = name.indexOf('_');
    return Map.of(TENANT_TAG, separator > 0 ? name.substring(0, separator) : "");
  }

  @Override
  public Double quotaLimit(ClientQuotaType quotaType, Map<String, String> metricTags) {
    String tenant = metricTags.get(TENANT_TAG);
    if (tenant == null || tenant.isEmpty()) {
      return null;
    }
    MultiTenantQuotaConfig config = tenantQuotas.get(tenant);
    return config != null ? config.quota(quotaType) : defaultTenantQuota;
  }

  @Override
  public synchronized boolean quotaResetRequired(ClientQuotaType quotaType) {
    long version = QUOTAS_VERSION.get();
    Long seen = versionSeen.put(quotaType, version);
    return seen == null || seen != version;
  }

  @Override
  public void updateQuota(ClientQuotaType quotaType, ClientQuotaEntity quotaEntity, double newValue) {
    // Tenant quotas come from the tenant metadata only.
  }

  @Override
  public void removeQuota(ClientQuotaType quotaType, ClientQuotaEntity quotaEntity) {
    // Tenant quotas come from the tenant metadata only.
  }

  @Override
  public boolean updateClusterMetadata(Cluster cluster) {
    return false;
  }

  @Override
  public void configure(Map<String, ?> configs) {
  }

  @Override
  public void close() {
  }
}
