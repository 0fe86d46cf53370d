/*
 * Unit tests for TopicBasedPlainSaslAuthenticator that exercise network-id validation, the default
 * data policy, logical cluster resolution and org checks for UAK entries, and the message returned
 * for unknown users. Helpers build each authenticator the same way: they register shared state in
 * static stores keyed by a random broker session UUID, pass validation modes as options in a
 * single JAAS AppConfigurationEntry, and call initialize before any verify method runs. Routes,
 * cluster metadata and the enforcement flag live in those static stores, so a fresh UUID per test
 * keeps tests apart. Within one data-policy test, several authenticators share a UUID and so see
 * the same metadata and flag.
 */
package io.confluent.kafka.server.plugins.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.network.CCloudTrafficType;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;
import org.apache.kafka.server.datapolicy.DefaultDataPolicyStore;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutesStore;
import org.junit.jupiter.api.Test;

/**
 * Most tests build an authenticator with a helper, then assert either that a verify call returns
 * true or that it throws SaslAuthenticationException whose error message contains a given
 * substring.
 */
public class TopicBasedPlainSaslAuthenticatorTest {
  @Test
  public void testVerifyValidNetworkId() throws Exception {
    // Provider version of validation mode
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        TrafficNetworkIdValidationMode.STRICT);
    // Routes ne1 and ne2 are registered and the listener mode is STRICT, so a client arriving on
    // ne1 is accepted and the call returns true.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));

    // TrafficType version of validation mode
    authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        CCloudTrafficType.PL_PUBLIC_IP_NLB);
    // No listener mode is set here; the helper asserts that PL_PUBLIC_IP_NLB alone makes the
    // effective mode STRICT, and ne1 then passes.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));

    // Traffic type enables validation even though the listener validation mode is NONE
    authenticator = createAuthenticator(
        new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
        TrafficNetworkIdValidationMode.NONE,
        CCloudTrafficType.PL_PUBLIC_IP_NLB);
    // This uses the three-argument helper directly because the traffic type and the listener mode
    // must both be given.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));
  }

  @Test
  public void testVerifyInvalidNetworkId() throws Exception {
    // Provider version of validation mode
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        TrafficNetworkIdValidationMode.STRICT);
    // Each of the three set-ups below must reject a network id that is not in the registered
    // routes.
    assertInvalidNetworkFailsAuth(authenticator);

    // TrafficType version of validation mode
    authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        CCloudTrafficType.PL_PUBLIC_IP_NLB);
    assertInvalidNetworkFailsAuth(authenticator);

    // Traffic type enables validation but the listener validation mode NONE doesn't
    authenticator = createAuthenticator(
        new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
        TrafficNetworkIdValidationMode.NONE,
        CCloudTrafficType.PL_PUBLIC_IP_NLB);
    assertInvalidNetworkFailsAuth(authenticator);
  }

  /**
   * The shared rejection check calls with neInvalid, which is outside the ne1/ne2 routes, and
   * expects the "not allowed" message rather than an internal-error message.
   */
  private void assertInvalidNetworkFailsAuth(final TopicBasedPlainSaslAuthenticator authenticator) {
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));
    // Matching on a substring keeps the check independent of the cluster id and network id that
    // the message also carries.
    assertTrue(exception.errorInfo().errorMessage().contains("is not allowed to communicate to the cluster ID"));
  }

  @Test
  public void testRoutesNotYetLoaded() throws Exception {
    // Provider version of validation mode - should reject connection if routes not loaded yet
    TrafficNetworkIdRoutes routes = null;
    // Null routes stored under the session id stand for routes not loaded yet. In STRICT mode this
    // must fail closed.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        routes,
        TrafficNetworkIdValidationMode.STRICT);
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));
    // The expected message is the internal-error text, not the "not allowed" text, so a maintainer
    // can tell missing routes apart from a wrong network id.
    assertTrue(exception.errorInfo().errorMessage()
        .contains("validation failed due to an internal error"));
  }

  @Test
  public void testRoutesNotYetLoadedNoneMode() throws Exception {
    // None mode should pass, even if routes not loaded yet
    TrafficNetworkIdRoutes routes = null;
    // With NONE mode the routes are never consulted, so the null entry in the store does not cause
    // a failure.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        routes,
        TrafficNetworkIdValidationMode.NONE);
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));
  }

  /**
   * Every case below passes neInvalid and still expects true, because the effective mode, as
   * asserted inside the helper, ends up NONE.
   */
  @Test
  public void testVerifyNoneMode() throws Exception {
    // The network-id validation mode should be NONE if either the mode is none or the
    // tlv traffic type is unknown or doesn't require traffic validation

    // Provider version of validation mode specified
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        TrafficNetworkIdValidationMode.NONE);
    // An explicit NONE listener mode accepts any network id even though routes are present.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // Null validation mode
    authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        (TrafficNetworkIdValidationMode) null);
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // None TrafficType
    authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        CCloudTrafficType.UNKNOWN);
    // UNKNOWN does not require traffic validation, and with no listener mode the helper asserts
    // NONE.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // TrafficType not requiring validation
    authenticator = createAuthenticator(
        Arrays.asList("ne1", "ne2"),
        CCloudTrafficType.PL_PRIVATE_LINK_NLB);
    // PL_PRIVATE_LINK_NLB does not require traffic validation, so the result matches the UNKNOWN
    // case above.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));
  }

  @Test
  public void testVerifyListenerStrictModeOverridesTlvNoneMode() throws Exception {

    // A listener validation mode of STRICT overrides the TLV 'Untyped' traffic type as NONE
    // So, the connection will be rejected if the network id isn't on the valid list
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
        new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
        TrafficNetworkIdValidationMode.STRICT,
        CCloudTrafficType.UNKNOWN);
    assertInvalidNetworkFailsAuth(authenticator);
  }

  /**
   * The fifth argument, lkc-bkey, is read back as logicalClusterId in the data-policy tests, so
   * the logical cluster metadata they register matches this user.
   */
  private MultiTenantSaslConfigEntry getUserInfo() {
    return new MultiTenantSaslConfigEntry("PLAIN", "foobar", "none",
        "23", "lkc-bkey", "kafka", false, "u-23", "test-org");
  }

  /**
   * Routes-list overload with a listener mode only; a null traffic type means the helper's first
   * assertion branch is never taken.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      List<String> routesList, TrafficNetworkIdValidationMode networkIdValidationMode
  ) throws Exception {
    TrafficNetworkIdRoutes routes = new TrafficNetworkIdRoutes(routesList, null);
    return createAuthenticator(routes, networkIdValidationMode, null);
  }

  /**
   * Routes-list overload with a traffic type only; the listener mode is null, so no validation
   * option is written into the JAAS entry.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      List<String> routesList, CCloudTrafficType trafficTypeTlv
  ) throws Exception {
    TrafficNetworkIdRoutes routes = new TrafficNetworkIdRoutes(routesList, null);
    return createAuthenticator(routes, null, trafficTypeTlv);
  }

  /**
   * This overload accepts a routes object directly, which lets a test pass null routes to simulate
   * routes that are not loaded yet.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      TrafficNetworkIdRoutes routes, TrafficNetworkIdValidationMode networkIdValidationMode
  ) throws Exception {
    return createAuthenticator(routes, networkIdValidationMode, null);
  }

  /**
   * The core network-id builder. It stores the routes, constructs the authenticator for that
   * session, sets the listener mode option, initializes, and then asserts which effective mode
   * resulted.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      TrafficNetworkIdRoutes routes,
      TrafficNetworkIdValidationMode networkIdValidationMode,
      CCloudTrafficType trafficTypeTlv
  ) throws Exception {
    // A fresh random session id keys the static routes store, so routes from one call are not seen
    // by authenticators built in another.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    // Routes must be stored before verifyNetworkId runs, because the authenticator finds them
    // through this session id.
    TrafficNetworkIdRoutesStore.addRoutes(brokerSessionUuid, routes);
    // The secrets store, deny-org list and same-org list are null because verifyNetworkId does not
    // use them. The local network type is fixed to PRIVATE.
    TopicBasedPlainSaslAuthenticator authenticator =
        new TopicBasedPlainSaslAuthenticator(null, brokerSessionUuid, trafficTypeTlv, null, null,
            false, NetworkType.PRIVATE);

    // The key is left out when the mode is null, so the test covers the authenticator's default,
    // which the final branch below shows is NONE.
    Map<String, Object> options = new HashMap<>();
    if (networkIdValidationMode != null) {
      options.put("traffic_network_id_validation_mode", networkIdValidationMode.name());
    }

    AppConfigurationEntry entry = new AppConfigurationEntry(
        TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        options
    );
    List<AppConfigurationEntry> jaasEntries = Collections.singletonList(entry);

    // initialize reads the JAAS options; the mode field is checked only after this call because
    // that is when it takes its value.
    authenticator.initialize(jaasEntries);

    // The precedence rule under test: a traffic type that requires validation forces STRICT
    // whatever the listener says; otherwise the listener option wins; with neither, the mode is
    // NONE.
    if (trafficTypeTlv != null && trafficTypeTlv.shouldValidateTraffic()) {
      assertEquals(TrafficNetworkIdValidationMode.STRICT, authenticator.networkIdValidationMode);
    } else if (networkIdValidationMode != null) {
      assertEquals(authenticator.networkIdValidationMode, networkIdValidationMode);
    } else {
      assertEquals(authenticator.networkIdValidationMode, TrafficNetworkIdValidationMode.NONE);
    }

    return authenticator;
  }

  @Test
  public void testDefaultDataPolicy() throws Exception {
    // A single session UUID is used for the whole test, so the cluster metadata and enforcement
    // flag registered below apply to every authenticator built from it.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    // In NONE mode an empty context built with no org or network type is still accepted, and no
    // metadata needs to be registered.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(brokerSessionUuid,
        DefaultDataPolicyValidationMode.NONE, null, null);
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder().build()));

    // The mock sensor records only cross-org denials; each rejection below is followed by a check
    // of whether record was called.
    Sensor crossOrgDeniedSensor = mock(Sensor.class);
    authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT,
        null, null);
    // No physical cluster metadata is registered for this session yet, so STRICT mode fails before
    // any org comparison and the sensor is not touched.
    verifyAuthError(authenticator, "", NetworkType.PRIVATE, true, crossOrgDeniedSensor, "cluster metadata not found");
    verify(crossOrgDeniedSensor, never()).record();

    TestPhysicalClusterMetadata testPkcMetadata = new TestPhysicalClusterMetadata();
    // After physical metadata is registered but before any logical cluster is added, the failure
    // moves one step later, to the logical cluster lookup.
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, testPkcMetadata);
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor, "logical cluster metadata not found");
    verify(crossOrgDeniedSensor, never()).record();

    // The logical cluster takes the user's own cluster id and belongs to org-1, which makes org-1
    // the same org for the checks that follow.
    TestLogicalClusterMetadata testLkcMetadata =
        new TestLogicalClusterMetadata(getUserInfo().logicalClusterId, "org-1", "env-1");
    testPkcMetadata.addLogicalCluster(testLkcMetadata);

    // Same-org private traffic is allowed
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true).build()));

    // Private cluster cannot have public traffic
    verifyAuthError(authenticator, "org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    // Rejecting public traffic to this cluster is a network-type denial, not a cross-org one, so
    // the sensor stays unrecorded.
    verify(crossOrgDeniedSensor, never()).record();

    // If peer is not private, network type should be PUBLIC
    verifyAuthError(authenticator, "org-1", NetworkType.NOT_SET, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    // Cross org traffic for private cluster
    verifyAuthError(authenticator, "org-2", NetworkType.PRIVATE, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, atLeastOnce()).record();

    // reset clears the recording made just above, so the never() checks that follow only see calls
    // made after this line.
    reset(crossOrgDeniedSensor);
    // Same org over private traffic without a peer certificate is still rejected, and this is not
    // counted as a cross-org denial.
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, false, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();


    // Enforcement disabled => all allowed
    DefaultDataPolicyStore.updateDefaultDataPolicyEnforcement(brokerSessionUuid, false);

    // With enforcement off, even a different org over public traffic with no certificate is
    // accepted, and nothing is recorded.
    assertTrue(authenticator.verifyDefaultDataPolicy(
        getUserInfo(),
        "test",
        new DefaultDataPolicyContext.Builder("diff-org", NetworkType.PUBLIC, false, crossOrgDeniedSensor).build()));

    verify(crossOrgDeniedSensor, never()).record();

    // Enforcement is switched back on so the remaining cases in this test run under STRICT rules
    // again.
    DefaultDataPolicyStore.updateDefaultDataPolicyEnforcement(brokerSessionUuid, true);
    verifyAuthError(authenticator, "diff-org", NetworkType.PUBLIC, false, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    // ConfigDef parses "foo,org-1" into the two entries foo and org-1, so org-1 is on the deny
    // list even though it is the cluster's own org.
    TopicBasedPlainSaslAuthenticator authenticatorWithDenyOrgIds =
        createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "foo,org-1", null);
    verifyAuthError(authenticatorWithDenyOrgIds, "org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    // A deny-list rejection is not counted on the cross-org sensor.
    verify(crossOrgDeniedSensor, never()).record();
    // different org to deny connection
    TopicBasedPlainSaslAuthenticator authenticatorWithDenyOrgIdsDifferent =
        createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "foo,org-2", null);
    assertTrue(authenticatorWithDenyOrgIdsDifferent.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));
    verify(crossOrgDeniedSensor, never()).record();

    TopicBasedPlainSaslAuthenticator authenticatorDenyOrgNotSet =
        createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "", null);
    // empty does not mean deny connection for all orgs
    assertTrue(authenticatorDenyOrgNotSet.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));
    verify(crossOrgDeniedSensor, never()).record();

    // The migration flag "true" together with a local network type of PUBLIC is the only
    // combination in this test under which public traffic is accepted in STRICT mode.
    TopicBasedPlainSaslAuthenticator authenticatorForPublicMigration =
        createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, null, null,
            "true", NetworkType.PUBLIC.name());
    // Because of migration mode, public traffic is allowed
    assertTrue(authenticatorForPublicMigration.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor).build()));

    // The same migration flag with a local network type of PRIVATE rejects public traffic, so the
    // flag alone is not enough.
    TopicBasedPlainSaslAuthenticator authenticatorForPublicMigrationInvert =
        createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, null, null,
            "true", NetworkType.PRIVATE.name());
    // Even with migration mode turned on, public traffic is not allowed when the local
    // network type is private.
    verifyAuthError(authenticatorForPublicMigrationInvert, "org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();
  }

  @Test
  public void testDefaultDataPolicyWithSameOrgIds() throws Exception {
    // This test repeats the STRICT sequence above on its own session UUID, then adds the
    // REQUESTED_SAME_ORG cases.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    Sensor crossOrgDeniedSensor = mock(Sensor.class);
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT,
        null, null);
    // The same fail-before-org-check sequence as in testDefaultDataPolicy: first the physical
    // metadata is missing, then the logical metadata.
    verifyAuthError(authenticator, "", NetworkType.PRIVATE, true, crossOrgDeniedSensor,"cluster metadata not found");
    verify(crossOrgDeniedSensor, never()).record();

    TestPhysicalClusterMetadata testPkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, testPkcMetadata);
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor,"logical cluster metadata not found");
    verify(crossOrgDeniedSensor, never()).record();

    TestLogicalClusterMetadata testLkcMetadata =
        new TestLogicalClusterMetadata(getUserInfo().logicalClusterId, "org-1", "env-1");
    testPkcMetadata.addLogicalCluster(testLkcMetadata);

    // Same-org private traffic is allowed
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
            new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true).build()));

    // Private cluster cannot have public traffic
    verifyAuthError(authenticator, "org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    // If peer is not private, network type should be PUBLIC
    verifyAuthError(authenticator, "org-1", NetworkType.NOT_SET, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    // Cross org traffic for private cluster
    verifyAuthError(authenticator, "org-2", NetworkType.PRIVATE, true, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    // The cross-org private attempt from org-2 is the only case here that records on the sensor,
    // and reset below clears it.
    verify(crossOrgDeniedSensor, atLeastOnce()).record();

    reset(crossOrgDeniedSensor);
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, false, crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    // An empty same-org set is passed to show that REQUESTED_SAME_ORG with no ids does not
    // restrict any org.
    Collection<String> requestedSameOrgIds = new HashSet<>();
    authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.REQUESTED_SAME_ORG,
        null, requestedSameOrgIds);
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));
    // no same org IDs provided allow all
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-4", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));

    // With a non-empty set, acceptance depends on membership: org-1 is in the set and passes,
    // while org-4 is not and is rejected.
    requestedSameOrgIds = Set.of("org-1", "org-2", "org-3");
    authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.REQUESTED_SAME_ORG,
        null, requestedSameOrgIds);
    // allowed same org-1 because valid list has org-1, org-2, org-3
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));
    // org-4 not allowed
    TopicBasedPlainSaslAuthenticator finalAuthenticator = authenticator;
    assertThrows(SaslAuthenticationException.class, () -> finalAuthenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-4", NetworkType.PRIVATE, true, crossOrgDeniedSensor).build()));

    // STRICT mode plus the migration flag and a PUBLIC local network type, with the same-org set
    // still supplied.
    authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT,
        null, requestedSameOrgIds, "true", NetworkType.PUBLIC.name());

    // Because of migration mode, public traffic is allowed
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor).build()));
    // Another effectively final copy, needed because authenticator was reassigned at the previous
    // construction.
    TopicBasedPlainSaslAuthenticator authenticatorFinal = authenticator;
    // Migration allows public traffic, but org-4, unlike org-1 above, is still rejected over the
    // same public network.
    assertThrows(SaslAuthenticationException.class, () -> authenticatorFinal.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-4", NetworkType.PUBLIC, true, crossOrgDeniedSensor).build()));
  }

  /**
   * The default data-policy builder turns migration off and leaves the local network type NOT_SET.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      String brokerSessionUuid,
      DefaultDataPolicyValidationMode defaultDataPolicyValidationMode,
      String denyOrgIds,
      Collection<String> requestedSameOrgIds
  ) throws Exception {
    // Both trailing settings are passed as strings so they take the same parsing path as in the
    // six-argument overload.
    return createAuthenticator(brokerSessionUuid, defaultDataPolicyValidationMode, denyOrgIds, requestedSameOrgIds,
        "false", NetworkType.NOT_SET.name());
  }

  /**
   * Builds an authenticator for data-policy tests. Deny-org ids come in as a comma-separated
   * string and are parsed as a config LIST; the migration flag and local network type are parsed
   * from strings.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
      String brokerSessionUuid,
      DefaultDataPolicyValidationMode defaultDataPolicyValidationMode,
      String denyOrgIds,
      Collection<String> requestedSameOrgIds,
      String allowConnectionFromAllNetworkTypesForPublicCluster,
      String localNetworkType
  ) throws Exception {
    // The traffic type is fixed to UNKNOWN and the secrets store is null, because
    // verifyDefaultDataPolicy needs only the session id and the settings passed here.
    TopicBasedPlainSaslAuthenticator authenticator =
        new TopicBasedPlainSaslAuthenticator(null, brokerSessionUuid, CCloudTrafficType.UNKNOWN,
            (List<String>) ConfigDef.parseType("denyOrgIds", denyOrgIds, ConfigDef.Type.LIST), requestedSameOrgIds,
            Boolean.parseBoolean(allowConnectionFromAllNetworkTypesForPublicCluster),
            NetworkType.fromString(localNetworkType));

    Map<String, Object> options = new HashMap<>();
    // The validation mode reaches the authenticator only through this JAAS option, not through the
    // constructor.
    if (defaultDataPolicyValidationMode != null)
      options.put("default_data_policy_validation_mode", defaultDataPolicyValidationMode.name());

    AppConfigurationEntry entry = new AppConfigurationEntry(
        TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        options
    );
    List<AppConfigurationEntry> jaasEntries = Collections.singletonList(entry);
    // initialize must come before the field check below and before any verify call, since the mode
    // field is read right after it.
    authenticator.initialize(jaasEntries);

    if (defaultDataPolicyValidationMode != null) {
      assertEquals(authenticator.defaultDataPolicyValidationMode, defaultDataPolicyValidationMode);
    } else {
      assertEquals(authenticator.defaultDataPolicyValidationMode, TrafficNetworkIdValidationMode.NONE);
    }

    return authenticator;
  }

  /**
   * Shared rejection check: it builds a context from the given org, network type, certificate flag
   * and sensor, and asserts that the error message contains the expected text.
   */
  private void verifyAuthError(TopicBasedPlainSaslAuthenticator authenticator, String organizationId,
      NetworkType networkType, Boolean hasPeerCertificate, Sensor crossOrgDeniedSensor, String errorMessage) {
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
            authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
                new DefaultDataPolicyContext.Builder(organizationId, networkType, hasPeerCertificate, crossOrgDeniedSensor).build()));
    assertTrue(exception.errorInfo().errorMessage().contains(errorMessage));
  }

  /**
   * Unlike getUserInfo, this entry has an empty logical cluster id and "global" in place of
   * "kafka". testRegularKeyIsNotAffectedByUAKValidation confirms that isUniversalApiKey is true
   * for it.
   */
  private MultiTenantSaslConfigEntry getUAKUserInfo(String orgResourceId) {
    return new MultiTenantSaslConfigEntry("PLAIN", "foobar", "none",
        "23", "", "global", false, "u-23", orgResourceId);
  }

  /**
   * Builds an authenticator whose only JAAS option is the org resource id validation mode. Unlike
   * the other builders, it makes no assertion after initialize.
   */
  private TopicBasedPlainSaslAuthenticator createAuthenticatorWithOrgValidation(
      String brokerSessionUuid,
      OrgResourceIdValidationMode orgValidationMode
  ) throws Exception {
    TopicBasedPlainSaslAuthenticator authenticator =
        new TopicBasedPlainSaslAuthenticator(null, brokerSessionUuid, CCloudTrafficType.UNKNOWN,
            null, null, false, NetworkType.PRIVATE);

    Map<String, Object> options = new HashMap<>();
    if (orgValidationMode != null) {
      // This option uses getText() rather than name(), unlike the other two mode options in this
      // file.
      options.put("org_resource_id_validation_mode", orgValidationMode.getText());
    }

    AppConfigurationEntry entry = new AppConfigurationEntry(
        TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        options
    );
    List<AppConfigurationEntry> jaasEntries = Collections.singletonList(entry);
    authenticator.initialize(jaasEntries);

    return authenticator;
  }

  @Test
  public void testUAKWithSniBasedLKCResolution() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    // The physical cluster metadata must be registered under the same session UUID that the
    // authenticator is built with, or resolution cannot find it.
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-abc123", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // When a cluster id arrives by SNI, resolution returns it unchanged: lkc-abc123 in gives
    // lkc-abc123 out.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test",
        Optional.of("lkc-abc123"));
    assertEquals("lkc-abc123", resolvedLkc);

    // Should pass org verification
    authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test");
  }

  @Test
  public void testUAKWithPKCBasedLKCResolution() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-dedicated", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // With no SNI value and exactly one logical cluster on the physical cluster, resolution picks
    // that single cluster, lkc-dedicated.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test", Optional.empty());
    assertEquals("lkc-dedicated", resolvedLkc);

    authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test");
  }

  @Test
  public void testUAKFailsWithOrgMismatch() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-abc123", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    // UAK with mismatched org (org-2 instead of org-1)
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-2");
    // Resolution succeeds even though the org does not match, because the SNI id is taken as
    // given; the mismatch surfaces only in the verification step below.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test",
        Optional.of("lkc-abc123"));

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test"));
    // org-2 from the entry is compared with org-1 from the lkc-abc123 metadata, which gives the
    // "org does not match" failure.
    assertTrue(exception.errorInfo().errorMessage().contains("org does not match"));
  }

  @Test
  public void testUAKFailsWithMultiTenantPKC() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    // Add multiple logical clusters with different orgs
    pkcMetadata.addLogicalCluster(new TestLogicalClusterMetadata("lkc-1", "org-1", "env-1"));
    // Two logical clusters with different orgs leave no single candidate when there is no SNI
    // value.
    pkcMetadata.addLogicalCluster(new TestLogicalClusterMetadata("lkc-2", "org-2", "env-2"));

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    // UAK without SNI on multi-tenant PKC - cannot determine org
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // The failure comes from resolveLkcIdForUAK itself, so verifyOrgResourceId is never reached.
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.resolveLkcIdForUAK(uakInfo, "test", Optional.empty()));
    assertTrue(exception.errorInfo().errorMessage().contains("No logical cluster found"));
  }

  @Test
  public void testUAKFailsWithNoLKCConfigured() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    // No logical clusters added

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // With zero logical clusters, resolution fails with the same "No logical cluster found"
    // message as in the ambiguous two-cluster case.
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.resolveLkcIdForUAK(uakInfo, "test", Optional.empty()));
    assertTrue(exception.errorInfo().errorMessage().contains("No logical cluster found"));
  }

  @Test
  public void testUAKWithDedicatedClusterFiltersLegacyConnectTenants() throws Exception {
    // Dedicated clusters may have legacy connect tenant mappings with the org ID
    // "00000000-0000-0000-0000-000000000000". These entries must be filtered out.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);

    // A real logical cluster with a proper org ID
    TestLogicalClusterMetadata realLkc =
        new TestLogicalClusterMetadata("lkc-dedicated", "org-1", "env-1");
    // A legacy connect tenant entry with the zero UUID org ID
    TestLogicalClusterMetadata legacyConnectLkc =
        new TestLogicalClusterMetadata("lkc-connect", "00000000-0000-0000-0000-000000000000", "env-1");
    // Both clusters are registered, so resolution without SNI sees two entries and must skip the
    // legacy one to end with a single candidate.
    pkcMetadata.addLogicalCluster(realLkc);
    pkcMetadata.addLogicalCluster(legacyConnectLkc);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    // UAK for org-1 should resolve to lkc-dedicated, ignoring the legacy lkc-connect
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // After the legacy entry is skipped, only lkc-dedicated remains, and it is returned.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test", Optional.empty());
    assertEquals("lkc-dedicated", resolvedLkc);

    authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test");
  }

  @Test
  public void testUAKModeNoneSkipsOrgVerification() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-abc123", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    // With NONE mode, verifyOrgResourceId does not compare orgs, so the org-2 entry below passes
    // against the org-1 cluster.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.NONE);

    // UAK with mismatched org should pass when mode is NONE
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-2");
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test",
        Optional.of("lkc-abc123"));
    assertEquals("lkc-abc123", resolvedLkc);

    // No exception should be thrown in NONE mode
    authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test");
  }

  @Test
  public void testUAKWithNullOrgResourceIdFails() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-abc123", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    // UAK without org resource ID should fail
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo(null);
    // Resolution via SNI does not look at the org, so it succeeds here even with a null org.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test",
        Optional.of("lkc-abc123"));

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test"));
    assertTrue(exception.errorInfo().errorMessage().contains("org does not match"));
  }

  @Test
  public void testUAKWithClusterMetadataNotAvailable() throws Exception {
    // No physical metadata is registered under this UUID, so resolution without SNI fails at its
    // first lookup.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    // Don't add cluster metadata to the store - simulate metadata not yet available
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.resolveLkcIdForUAK(uakInfo, "test", Optional.empty()));
    // This message differs from "No logical cluster found", which lets a caller tell an empty
    // cluster apart from metadata that has not loaded.
    assertTrue(exception.errorInfo().errorMessage().contains("Cluster metadata not available"));
  }

  @Test
  public void testUAKWithLkcMetadataNotFound() throws Exception {
    String brokerSessionUuid = Uuid.randomUuid().toString();
    TestPhysicalClusterMetadata pkcMetadata = new TestPhysicalClusterMetadata();
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, pkcMetadata);
    // Add a different lkc than what UAK resolves to
    TestLogicalClusterMetadata lkcMetadata =
        new TestLogicalClusterMetadata("lkc-other", "org-1", "env-1");
    pkcMetadata.addLogicalCluster(lkcMetadata);

    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticatorWithOrgValidation(
        brokerSessionUuid, OrgResourceIdValidationMode.UAK_ONLY);

    // UAK resolves to lkc-abc123 via SNI but that lkc metadata doesn't exist in cache
    MultiTenantSaslConfigEntry uakInfo = getUAKUserInfo("org-1");
    // SNI resolution does not check the cache, so lkc-abc123 is returned even though only
    // lkc-other is registered.
    String resolvedLkc = authenticator.resolveLkcIdForUAK(uakInfo, "test",
        Optional.of("lkc-abc123"));

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.verifyOrgResourceId(uakInfo.withLogicalClusterId(resolvedLkc), "test"));
    // The lookup of lkc-abc123 fails during verification, before any org comparison can take
    // place.
    assertTrue(exception.errorInfo().errorMessage().contains("Logical cluster metadata not found"));
  }

  @Test
  public void testRegularKeyIsNotAffectedByUAKValidation() throws Exception {
    // Regular API keys are not identified as UAKs
    MultiTenantSaslConfigEntry regularKey = getUserInfo();
    // getUserInfo has a real logical cluster id and "kafka", so it is not detected as a UAK.
    assertFalse(regularKey.isUniversalApiKey());

    // UAK should be identified correctly
    MultiTenantSaslConfigEntry uakKey = getUAKUserInfo("org-1");
    assertTrue(uakKey.isUniversalApiKey());
  }

  @Test
  public void testUnknownUserErrorIncludesGlobalApiKeyHintWhenUAKEnabled() throws Exception {
    // The mocked store returns an empty secrets map, so every username, unknown_user included, is
    // unknown to the authenticator.
    BaseMultiTenantSaslSecretsStore mockSecretsStore = mock(BaseMultiTenantSaslSecretsStore.class);
    // The UAK ingestion flag is the only difference from the next test, and it decides whether a
    // hint is appended to the failure message.
    when(mockSecretsStore.isUniversalUAKIngestionEnabled()).thenReturn(true);
    when(mockSecretsStore.load()).thenReturn(new MultiTenantSaslSecrets(new HashMap<>()));

    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(
        mockSecretsStore, Uuid.randomUuid().toString(), CCloudTrafficType.UNKNOWN,
        null, null, false, NetworkType.PRIVATE);

    AppConfigurationEntry entry = new AppConfigurationEntry(
        TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        new HashMap<>()
    );
    // The entry has no options, so every validation mode keeps its default; only the unknown-user
    // path is under test.
    authenticator.initialize(Collections.singletonList(entry));

    // authenticate throws for the unknown username instead of returning a result.
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.authenticate(new PlainSaslCredentials.Builder("unknown_user", "password").build()));

    // The message keeps the standard prefix.
    assertTrue(exception.getMessage().startsWith("Authentication failed"));
    // Besides the standard prefix, the message names Global API keys and carries a documentation
    // link, the hint added only when ingestion is enabled.
    assertTrue(exception.getMessage().contains("Global API key"));
    assertTrue(exception.getMessage().contains(
        "https://docs.confluent.io/cloud/current/api.html#section/Authentication"));
  }

  @Test
  public void testUnknownUserErrorNoHintWhenUAKDisabled() throws Exception {
    BaseMultiTenantSaslSecretsStore mockSecretsStore = mock(BaseMultiTenantSaslSecretsStore.class);
    // With ingestion disabled, the same unknown user gets a message with no hint.
    when(mockSecretsStore.isUniversalUAKIngestionEnabled()).thenReturn(false);
    when(mockSecretsStore.load()).thenReturn(new MultiTenantSaslSecrets(new HashMap<>()));

    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(
        mockSecretsStore, Uuid.randomUuid().toString(), CCloudTrafficType.UNKNOWN,
        null, null, false, NetworkType.PRIVATE);

    AppConfigurationEntry entry = new AppConfigurationEntry(
        TopicBasedLoginModule.class.getName(),
        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
        new HashMap<>()
    );
    authenticator.initialize(Collections.singletonList(entry));

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class, () ->
        authenticator.authenticate(new PlainSaslCredentials.Builder("unknown_user", "password").build()));

    // No hint is appended: the message is exactly "Authentication failed".
    assertEquals("Authentication failed", exception.getMessage());
  }

  @Test
  public void testUnknownUserErrorNoHintWhenSecretsLoaderNull()  {
    // A null secrets store is accepted by the constructor, and initialize is not needed to read
    // the unknown-user message.
    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(
        null, Uuid.randomUuid().toString(), CCloudTrafficType.UNKNOWN,
        null, null, false, NetworkType.PRIVATE);

    // Without a store to ask about UAK ingestion, the message is the plain prefix with no hint.
    assertEquals("Authentication failed", authenticator.getAuthFailedMessageForUnknownUser());
  }
}
