/*
 * Extends Kafka's user principal with per-tenant metadata. The principal type is always User, and
 * the name is the given user string.
 */
package io.confluent.kafka.multitenant;

import org.apache.kafka.common.security.auth.KafkaPrincipal;

/**
 * A user principal that belongs to a tenant, carrying that tenant's metadata.
 */
public class MultiTenantPrincipal extends KafkaPrincipal {

  public static class TenantMetadata {
    public final boolean isHealthcheckTenant;

    public TenantMetadata(boolean isHealthcheckTenant) {
      this.isHealthcheckTenant = isHealthcheckTenant;
    }
  }

  /**
   * Held beside the user name passed to KafkaPrincipal; the constructor does not check it for
   * null.
   */
  private final TenantMetadata tenantMetadata;

  public MultiTenantPrincipal(String user, TenantMetadata tenantMetadata) {
    super(KafkaPrincipal.USER_TYPE, user);
    this.tenantMetadata = tenantMetadata;
  }

  public TenantMetadata tenantMetadata() {
    return tenantMetadata;
  }
}
