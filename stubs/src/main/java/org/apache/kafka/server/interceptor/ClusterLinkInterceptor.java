// Stands in for the broker fork's ClusterLinkInterceptor: the broker tells it each cluster link it adds or deletes,
// and the per-tenant link limits it is given.
package org.apache.kafka.server.interceptor;

import java.util.Optional;
import java.util.Set;

import org.apache.kafka.common.Uuid;

public interface ClusterLinkInterceptor {

    void linkAdded(Uuid linkId, Optional<String> tenantPrefix, String linkMode);

    void linkDeleted(Uuid linkId);

    Set<Uuid> links();

    void setTenantMaxDestLinks(Optional<String> tenantId, Optional<Integer> maxDestinationLinks);

    void setTenantMaxSourceLinks(Optional<String> tenantId, Optional<Integer> maxSourceLinks);
}
