/*
 * Keeps two collections of tenant state. They are fed one metadata record at a time through
 * updateTenantState and drained by repeated deleteTenants calls: an insertion-ordered map of
 * tenants awaiting deletion, stamped with when each was first seen inactive, and a set of tenants
 * already cleaned up. setAdminSupplierAndCreateClient must run before deleteTenants does any work,
 * and close releases that client. Both collections are changed only under the object's lock, while
 * topic listing and deletion run outside it, so metadata updates are not held up while waiting on
 * the broker.
 */
package io.confluent.kafka.cpc.multitenant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.common.utils.Time;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks deactivated CPC tenants and deletes their topics (those named with the tenant's prefix,
 * {@code <tenant>_}), a batch of tenants at a time. A tenant whose topics are all gone counts as
 * fully deleted until it is activated again.
 */
class CpcTenantLifecycleManager {
  private static final Logger LOG = LoggerFactory.getLogger(CpcTenantLifecycleManager.class);
  static final String ADMIN_CLIENT_ID = "cpc-tenant-lifecycle-manager";

  /**
   * Caps the tenants handled per deleteTenants call. Zero makes each call return without work, and
   * a negative value makes limit throw.
   */
  private final int deleteBatchSize;
  private final Time time;
  // Deactivated tenants whose topics are still to be deleted, with the time each was seen deactivated.
  private final Map<String, Long> pendingDeletion = new LinkedHashMap<>();
  /**
   * Tenants stay here until an active record for them arrives.
   */
  private final Set<String> fullyDeleted = new HashSet<>();
  /**
   * Volatile because it is written by the setter and read by deleteTenants and close without the
   * lock.
   */
  private volatile Admin admin;

  CpcTenantLifecycleManager(int deleteBatchSize, Time time) {
    this.deleteBatchSize = deleteBatchSize;
    this.time = time;
  }

  void setAdminSupplierAndCreateClient(Function<String, Admin> adminSupplier) {
    // Until this runs, deleteTenants only logs a warning and returns.
    this.admin = adminSupplier.apply(ADMIN_CLIENT_ID);
  }

  synchronized void updateTenantState(CpcLogicalClusterMetadata lcm) {
    if (lcm == null) {
      return;
    }
    String tenant = lcm.logicalClusterId();
    if (lcm.isActive()) {
      // Reactivation clears both collections, so a later deactivation queues the tenant again.
      pendingDeletion.remove(tenant);
      fullyDeleted.remove(tenant);
    } else if (!fullyDeleted.contains(tenant)) {
      // putIfAbsent keeps the first timestamp, so repeated inactive records neither reset the
      // logged delay nor move the tenant back in the insertion order that batches follow.
      pendingDeletion.putIfAbsent(tenant, time.milliseconds());
    }
  }

  /** Deletes the topics of up to one batch of deactivated tenants. */
  void deleteTenants() {
    // The field is read once, so the null check and the calls below use the same client.
    Admin client = admin;
    if (client == null) {
      LOG.warn("No admin client yet; deactivated tenants are not deleted");
      return;
    }
    List<String> batch;
    synchronized (this) {
      // The batch is copied under the lock, so the loop below never iterates the live map.
      batch = pendingDeletion.keySet().stream().limit(deleteBatchSize).collect(Collectors.toList());
    }
    if (batch.isEmpty()) {
      return;
    }
    Set<String> topics;
    try {
      // One listing serves every tenant in the batch.
      topics = client.listTopics().names().get();
    } catch (InterruptedException | ExecutionException e) {
      LOG.error("Could not list topics to delete deactivated tenants {}", batch, e);
      if (e instanceof InterruptedException) {
        Thread.currentThread().interrupt();
      }
      return;
    }
    for (String tenant : batch) {
      List<String> tenantTopics = new ArrayList<>();
      for (String topic : topics) {
        // The underscore separates the tenant from the rest of the name: tenant lkc-1 matches
        // lkc-1_orders but not lkc-10_orders.
        if (topic.startsWith(tenant + "_")) {
          tenantTopics.add(topic);
        }
      }
      try {
        if (!tenantTopics.isEmpty()) {
          LOG.info("Deleting topics {} of deactivated tenant {}", tenantTopics, tenant);
          client.deleteTopics(tenantTopics).all().get();
        }
      } catch (InterruptedException | ExecutionException e) {
        LOG.error("Could not delete topics of deactivated tenant {}; will retry", tenant, e);
        // An interrupt ends the whole batch; other failures leave the tenant pending for a later
        // call and move on to the next tenant.
        if (e instanceof InterruptedException) {
          Thread.currentThread().interrupt();
          return;
        }
        continue;
      }
      synchronized (this) {
        // A null here means the tenant was reactivated meanwhile, so it is not marked deleted. A
        // tenant with no matching topics reaches this point at once.
        Long deactivatedMs = pendingDeletion.remove(tenant);
        if (deactivatedMs != null) {
          fullyDeleted.add(tenant);
          LOG.info("Deleted deactivated tenant {} {} ms after it was deactivated", tenant,
              time.milliseconds() - deactivatedMs);
        }
      }
    }
  }

  synchronized Set<String> fullyDeletedClusters() {
    // Returns a copy, so callers can iterate without holding the lock.
    return new HashSet<>(fullyDeleted);
  }

  void close() {
    Admin client = admin;
    if (client != null) {
      client.close();
    }
  }
}
