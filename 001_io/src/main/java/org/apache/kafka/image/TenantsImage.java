package org.apache.kafka.image;

import java.util.Map;

import org.apache.kafka.common.Tenant;

/**
 * The tenants of the cluster, by tenant id.
 */
public record TenantsImage(Map<String, Tenant> tenantIdToTenant) {
  public static final TenantsImage EMPTY = new TenantsImage(Map.of());

  public boolean isEmpty() {
    return tenantIdToTenant.isEmpty();
  }
}
