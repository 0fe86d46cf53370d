/*
 * Keeps an in-memory registry of cluster entries parsed from a JSON config value, serves lookups
 * filtered by the caller's read authorization, and applies writes by publishing a whole new list
 * to dynamic cluster config. Writes do not touch the local snapshot directly. After publishing, a
 * writer waits for the alter future and then polls until reconfigure has installed an equal list.
 * The volatile snapshot is the only state shared by readers and writers. Readers take one
 * reference per call, and the synchronized writers build a fresh list from a copy.
 */
package io.confluent.rbacapi.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import io.confluent.mds.DynamicConfigurator;
import io.confluent.rbacapi.entities.ClusterInfo;
import io.confluent.rbacapi.exceptions.ClusterRegistryConflictException;
import io.confluent.rbacapi.exceptions.ClusterRegistryGenericClientErrorException;
import io.confluent.rbacapi.exceptions.ClusterRegistryNoAccessException;
import io.confluent.rbacapi.exceptions.ClusterRegistryNotFoundException;
import io.confluent.rbacapi.exceptions.ClusterRegistryUpdateException;
import io.confluent.rbacapi.exceptions.ClusterRegistryVerifyException;
import io.confluent.rbacapi.utils.ClusterType;
import io.confluent.rbacapi.validation.v1.V1ValidationUtil;
import io.confluent.security.authorizer.Scope;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.admin.AlterConfigsResult;
import org.apache.kafka.clients.admin.ConfigEntry;
import org.apache.kafka.common.Reconfigurable;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.security.auth.KafkaPrincipal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class provides access to the list of registered Kafka clusters.
 * Entries come from dynamic config.
 * Calls to get cluster info (getClusters() and getNamedCluster()) only return clusters the caller
 * is authorized to read.
 * Calls to overwrite clusters or delete a specific cluster require the caller to have write access
 * to the scope of each affected cluster.
 */
public class ClusterRegistryService implements Reconfigurable {
  /**
   * The one key reported as reconfigurable; reconfigure and validateReconfiguration read this
   * prefixed key, while configure reads the unprefixed cluster.registry.clusters key.
   */
  private static final Set<String> CLUSTER_REGISTRY_CONFIG_SET =
      ImmutableSet.of("confluent.metadata.server.cluster.registry.clusters");

  private final ObjectMapper objectMapper;
  private final ClusterRegistryGatekeeper clusterRegistryGatekeeper;
  private final DynamicConfigurator dynamicConfigurator;

  private static final Logger log = LoggerFactory.getLogger(ClusterRegistryService.class);

  /**
   * Built once in the static block and used by overwriteClusters to check each incoming entry
   * before anything else happens.
   */
  private static final V1ValidationUtil validationUtil;
  /**
   * One budget shared by a write's wait on the alter future and its later polling; the constructor
   * sets 29 * 1000 = 29,000 ms, and only the test setter changes it.
   */
  private long dynamicConfigUpdateTimeoutMs;
  /**
   * Replaced as a whole by configure, reconfigure and resetClusters; each method copies it to a
   * local once, so one call sees one consistent list even if reconfigure swaps it mid-call.
   */
  private volatile ClusterRegistryList volatileClusterRegistryList;

  static {
    validationUtil = new V1ValidationUtil();
  }

  public ClusterRegistryService(
      ObjectMapper objectMapper,
      ClusterRegistryGatekeeper clusterRegistryGatekeeper,
      DynamicConfigurator dynamicConfigurator) {
    this.dynamicConfigUpdateTimeoutMs = 29 * 1000L;
    // Starts empty so reads made before configure return no clusters instead of failing.
    this.volatileClusterRegistryList = new ClusterRegistryList(Collections.emptyList());

    this.objectMapper = objectMapper;
    this.clusterRegistryGatekeeper = clusterRegistryGatekeeper;
    this.dynamicConfigurator = dynamicConfigurator;
  }

  /**
   * Narrows by type first, then lets the gatekeeper drop every entry the caller may not read.
   */
  public List<ClusterInfo> getClusters(KafkaPrincipal callingPrincipal,
                                       ClusterType clusterType) {
    ClusterRegistryList clusterRegistryList = this.volatileClusterRegistryList;
    List<ClusterInfo> clusterInfos = clusterRegistryList.clustersByType(clusterType);
    return this.clusterRegistryGatekeeper.filterClusterInfosBasedOnReadAuthorization(
        callingPrincipal,
        clusterInfos);
  }

  /**
   * Throws ClusterRegistryNotFoundException both when the name is absent and when the caller
   * cannot read the entry, so a caller cannot tell a hidden cluster from a missing one.
   */
  public ClusterInfo getNamedCluster(KafkaPrincipal callingPrincipal,
                                     String clusterName) {
    ClusterRegistryList clusterRegistryList = this.volatileClusterRegistryList;
    Optional<ClusterInfo> clusterInfo = clusterRegistryList.clusterByName(clusterName);
    if (clusterInfo.isPresent()) {
      List<ClusterInfo> temp = this.clusterRegistryGatekeeper.filterClusterInfosBasedOnReadAuthorization(
          callingPrincipal,
          Collections.singletonList(clusterInfo.get()));
      // The singleton list keeps its one element only if the gatekeeper found it readable.
      if (temp.size() == 1) {
        return temp.get(0);
      }
    }
    throw new ClusterRegistryNotFoundException(clusterName);
  }

  /**
   * Unknown or unreadable names surface as ClusterRegistryNotFoundException thrown by
   * getNamedCluster.
   */
  public Scope lookupScopeByClusterName(String clusterName,
                                        KafkaPrincipal callingPrincipal) {
    ClusterInfo clusterInfo = this.getNamedCluster(callingPrincipal, clusterName);
    if (clusterInfo == null) {
      return null;
    } else {
      return clusterInfo.getScope();
    }
  }

  /**
   * Searches only the clusters this caller can read and returns the name of the first one with an
   * equal scope, or null if none matches.
   */
  public String lookupClusterNameByScope(Scope scope, KafkaPrincipal callingPrincipal) {
    List<ClusterInfo> clusterListForPrincipal = this.getClusters(callingPrincipal, ClusterType.NOT_SPECIFIED);
    ClusterInfo clusterInfo =
        clusterListForPrincipal.stream().filter(c -> c.getScope().equals(scope)).findFirst().orElse(null);
    if (clusterInfo == null) {
      return null;
    } else {
      return clusterInfo.getClusterName();
    }
  }

  /**
   * Runs three full passes (validate, authorize, check conflicts) before building anything, so a
   * failure in any pass leaves the registry and dynamic config unchanged; all checks use the
   * snapshot taken on entry.
   */
  public synchronized void overwriteClusters(KafkaPrincipal callingPrincipal, List<ClusterInfo> clusters) {
    ClusterRegistryList clusterRegistryList = this.volatileClusterRegistryList;

    // validation
    for (ClusterInfo cluster : clusters) {
      try {
        validationUtil.verifyClusterInfo(cluster);
      } catch (ConstraintViolationException cve) {
        // All constraint messages are joined with commas into one client error.
        String message = cve.getConstraintViolations().stream()
            .map(ConstraintViolation::getMessage)
            .collect(Collectors.joining(","));
        throw new ClusterRegistryGenericClientErrorException(message);
      }
    }

    //check authorization
    for (ClusterInfo cluster : clusters) {
      // A single entry whose scope the caller cannot write rejects the whole batch, naming that
      // entry.
      if (!this.clusterRegistryGatekeeper.canWrite(callingPrincipal, cluster.getScope())) {
        throw new ClusterRegistryNoAccessException(cluster.getClusterName());
      }
    }

    //check for conflicts
    for (ClusterInfo cluster : clusters) {
      // Example: if the registry has "a" at scope S1, then "a" with S2 fails this name check, "b"
      // with S1 fails the scope check below, and "a" with S1 passes and is later replaced.
      Optional<ClusterInfo> existingClusterWithSameName = clusterRegistryList.clusterByName(cluster.getClusterName());
      if (existingClusterWithSameName.isPresent()) {
        Scope existingScope = existingClusterWithSameName.get().getScope();
        if (!existingScope.equals(cluster.getScope())) {
          throw new ClusterRegistryConflictException(String.format("Cluster with name %s already exists with a different scope. Please register with a different name OR unregister the other cluster.", cluster.getClusterName()));
        }
      }
      Optional<ClusterInfo> existingClusterWithSameScope = clusterRegistryList.clustersByScope(cluster.getScope());
      if (existingClusterWithSameScope.isPresent()) {
        String existingName = existingClusterWithSameScope.get().getClusterName();
        if (!existingName.equals(cluster.getClusterName())) {
          throw new ClusterRegistryConflictException(String.format("Scope %s is already registered with name %s. Please unregister cluster name %s and try again.", cluster.getScope(), existingName, existingName));
        }
      }
    }

    try {
      // Merges by name: copy the current entries, drop any whose name is in the request, then
      // append the request; existing [a, b] plus request [b', c] gives [a, b', c].
      List<ClusterInfo> existingClusters = new ArrayList<>(clusterRegistryList.clusters());
      for (ClusterInfo cluster : clusters) {
        existingClusters.removeIf(clusterInfo -> clusterInfo.getClusterName().equals(cluster.getClusterName()));
      }
      existingClusters.addAll(clusters);
      ClusterRegistryList newClusterRegistryList = new ClusterRegistryList(existingClusters);
      this.updateDynamicConfig(newClusterRegistryList);
    } catch (ConstraintViolationException e) {
      String message = e.getConstraintViolations().stream()
          .map(ConstraintViolation::getMessage)
          .collect(Collectors.joining(","));
      throw new ClusterRegistryGenericClientErrorException(message);
    }
  }

  /**
   * A name that is not registered returns before any authorization check; otherwise the caller
   * needs write access to that entry's scope.
   */
  public synchronized void deleteNamedCluster(KafkaPrincipal callingPrincipal,
                                              String clusterName) {
    ClusterRegistryList clusterRegistryList = this.volatileClusterRegistryList;
    Optional<ClusterInfo> clusterInfo = clusterRegistryList.clusterByName(clusterName);
    if (!clusterInfo.isPresent()) {
      // If the cluster doesn't exist, we proceed with "success"
      return;
    }
    if (!this.clusterRegistryGatekeeper.canWrite(callingPrincipal, clusterInfo.get().getScope())) {
      throw new ClusterRegistryNoAccessException(clusterName);
    }

    List<ClusterInfo> clusters = new ArrayList<>(clusterRegistryList.clusters());
    // Removes every entry carrying that name, then publishes the remainder through the same
    // wait-and-verify path as overwriteClusters.
    clusters.removeIf(ci -> ci.getClusterName().equals(clusterName));
    ClusterRegistryList newClusterRegistryList = new ClusterRegistryList(clusters);
    this.updateDynamicConfig(newClusterRegistryList);
  }

  @Override
  public Set<String> reconfigurableConfigs() {
    return CLUSTER_REGISTRY_CONFIG_SET;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Installs the parsed list right away; a missing, non-string, blank or unparsable value raises
    // ConfigException and leaves the previous snapshot in place.
    String clusterRegString = this.extractClusterRegString(configs.get("cluster.registry.clusters"));
    this.volatileClusterRegistryList = this.parseJson(clusterRegString);
  }

  @Override
  public void validateReconfiguration(Map<String, ?> configs) throws ConfigException {
    String clusterRegString = this.extractClusterRegString(
        configs.get("confluent.metadata.server.cluster.registry.clusters"));
    // Only checks that the value parses; the result is not kept
    this.parseJson(clusterRegString);
  }

  @Override
  public void reconfigure(Map<String, ?> configs) {
    String clusterRegString = this.extractClusterRegString(
        configs.get("confluent.metadata.server.cluster.registry.clusters"));
    ClusterRegistryList clusterRegistryList = this.parseJson(clusterRegString);
    // Writers in updateDynamicConfig poll for this assignment to confirm that their published
    // value took effect.
    this.volatileClusterRegistryList = clusterRegistryList;
  }

  /**
   * Any value that is not a String, including null, is rejected, and so is a blank string.
   */
  private String extractClusterRegString(Object clusterRegConfigObj) {
    if (clusterRegConfigObj instanceof String) {
      String clusterRegString = (String) clusterRegConfigObj;
      if (StringUtils.isBlank(clusterRegString)) {
        throw new ConfigException("cluster.registry.clusters",
            clusterRegConfigObj,
            "Expected a non-blank JSON String");
      }
      return clusterRegString;
    }
    throw new ConfigException("cluster.registry.clusters",
        clusterRegConfigObj,
        "Expected a non-null JSON String");
  }

  /**
   * Both read failures and constraint violations become ConfigException carrying the offending
   * JSON, so configure and the reconfigure checks report bad values in one way.
   */
  private ClusterRegistryList parseJson(String clusterRegJson) {
    try {
      List<ClusterInfo> clusters =
          this.objectMapper.readValue(clusterRegJson, new TypeReference<List<ClusterInfo>>() {
          });
      return new ClusterRegistryList(clusters);
    } catch (IOException e) {
      throw new ConfigException("cluster.registry.clusters",
          clusterRegJson,
          e.getMessage());
    } catch (ConstraintViolationException e) {
      throw new ConfigException("cluster.registry.clusters",
          clusterRegJson,
          e.getConstraintViolations().stream()
              .map(ConstraintViolation::getMessage)
              .collect(Collectors.joining(",")));
    }
  }

  private void updateDynamicConfig(ClusterRegistryList clusterRegistryList) {
    // An update equal to the current snapshot is neither sent nor waited on, so resubmitting
    // identical entries returns at once.
    if (this.volatileClusterRegistryList.equals(clusterRegistryList)) {
      // Short-circuit because we don't want to propagate a no-op update to dynamic config
      log.debug("Update to cluster registry is a no-op. Exiting early.");
      return;
    }
    try {
      String configValue = this.objectMapper.writeValueAsString(clusterRegistryList.clusters());
      ConfigEntry configEntry = new ConfigEntry("confluent.metadata.server.cluster.registry.clusters",
          configValue);
      AlterConfigsResult alterConfigsResult = this.dynamicConfigurator.setClusterConfig(Collections.singleton(configEntry));
      long writeStarted = System.currentTimeMillis();
      try {
        // Blocks for up to the full budget; interruption or a failed future becomes
        // ClusterRegistryUpdateException.
        alterConfigsResult.all().get(this.dynamicConfigUpdateTimeoutMs, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        log.debug("Timeout for updates to dynamic config.", e);
        // If the budget ran out but reconfigure has already installed the expected list, the write
        // did take effect and the method returns normally.
        if (this.volatileClusterRegistryList.equals(clusterRegistryList)) {
          log.debug("Local cluster registry state updated by a dynamic config reconfigure.");
          return;
        }
        throw new ClusterRegistryUpdateException("Dynamic config update failed because " +
            "of a timeout in future.get().", e);
      } catch (InterruptedException | ExecutionException e) {
        throw new ClusterRegistryUpdateException("Dynamic config update failed.", e);
      }
      long writeCompleted = System.currentTimeMillis();
      try {
        // Polling gets what is left of the budget: with 29,000 ms and a write that took 1,200 ms,
        // it polls for 27,800 ms; a zero or negative remainder skips the loop and leaves only the
        // final check.
        long pollingBudget = this.dynamicConfigUpdateTimeoutMs - (writeCompleted - writeStarted);
        this.pollForBackgroundUpdateToDynamicConfig(clusterRegistryList, pollingBudget);
        return;
      } catch (TimeoutException e) {
        throw new ClusterRegistryVerifyException("Timeout in verifying that local Cluster " +
            "Registry state was updated by a dynamic config reconfigure.", e);
      }
    } catch (JsonProcessingException ignored) {
      log.debug("Unexpected JSON error in ClusterRegistry update.", ignored);
    }
  }

  /**
   * Checks every 20 ms until the snapshot equals the expected list or the time runs out; an
   * interrupt restores the thread's flag and stops waiting early.
   */
  private void pollForBackgroundUpdateToDynamicConfig(ClusterRegistryList expectedClusterRegistryList,
                                                      long timeoutMs) throws TimeoutException {
    long start = System.currentTimeMillis();
    while (System.currentTimeMillis() - start < timeoutMs &&
        !this.volatileClusterRegistryList.equals(expectedClusterRegistryList)) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException interruptedException) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    // The result is decided by this last comparison, not by why the loop ended, so a match that
    // arrives just as time runs out still counts.
    if (!this.volatileClusterRegistryList.equals(expectedClusterRegistryList)) {
      throw new TimeoutException(String.format("Timed out after %dms trying to verify " +
          "Cluster Registry update.", timeoutMs));
    }
  }

  @VisibleForTesting
  public List<ClusterInfo> getAllClusters() {
    // Returns every entry with no authorization filtering.
    return this.volatileClusterRegistryList.clusters();
  }

  @VisibleForTesting
  public void resetClusters() {
    // Clears the snapshot without touching dynamic config.
    this.volatileClusterRegistryList = new ClusterRegistryList(Collections.emptyList());
  }

  @VisibleForTesting
  public void setDynamicConfigUpdateTimeoutMs(long dynamicConfigUpdateTimeoutMs) {
    this.dynamicConfigUpdateTimeoutMs = dynamicConfigUpdateTimeoutMs;
  }

  /**
   * Takes no principal and applies no read filtering, unlike getClusters.
   */
  public List<ClusterInfo> getUnrestrictedClusters(ClusterType clusterType) {
    return this.volatileClusterRegistryList.clustersByType(clusterType);
  }
}
