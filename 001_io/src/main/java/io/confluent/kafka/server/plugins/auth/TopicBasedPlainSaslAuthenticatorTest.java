/*
 * Tests two checks of TopicBasedPlainSaslAuthenticator: network id verification against routes,
 * and default data policy verification against cluster metadata and organization rules. Each test
 * builds an authenticator through a createAuthenticator overload. The overload registers state
 * under a broker session UUID in static stores, passes JAAS options to initialize, and asserts the
 * validation mode that initialize resolved. The stores are keyed by session UUID:
 * TrafficNetworkIdRoutesStore for routes, TestPhysicalClusterMetadata for cluster metadata and
 * DefaultDataPolicyStore for the enforcement flag. A fresh random UUID therefore keeps one
 * authenticator's state apart from the others.
 */
package io.confluent.kafka.server.plugins.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.verify;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.security.auth.login.AppConfigurationEntry;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigDef.Type;
import org.apache.kafka.common.errors.SaslAuthenticationException;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.network.CCloudTrafficType;
import org.apache.kafka.common.security.authenticator.SaslInternalConfigs.NetworkType;
import org.apache.kafka.server.datapolicy.DefaultDataPolicyStore;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutes;
import org.apache.kafka.server.traffic.TrafficNetworkIdRoutesStore;
import org.junit.jupiter.api.Test;

public class TopicBasedPlainSaslAuthenticatorTest {

  @Test
  public void testVerifyValidNetworkId() throws Exception {
    // auth succeeds when the network id is found in the routes
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            TrafficNetworkIdValidationMode.STRICT);
    // Under STRICT, "ne1" is among the registered routes ["ne1", "ne2"], so verification returns
    // true instead of throwing.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));

    // overriding JAAS option
    authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            CCloudTrafficType.PL_PUBLIC_IP_NLB);
    // No JAAS mode is passed here. The helper's assertion expects STRICT only when the traffic
    // type's shouldValidateTraffic() is true, so this case depends on PL_PUBLIC_IP_NLB requesting
    // validation.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));

    // overriding JAAS option from NONE to STRICT
    authenticator = createAuthenticator(
            new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
            TrafficNetworkIdValidationMode.NONE,
            CCloudTrafficType.PL_PUBLIC_IP_NLB);
    // The JAAS option says NONE, but the helper checks the traffic type branch first and so
    // expects STRICT. The traffic type outranks the listener's NONE.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));
  }

  @Test
  public void testVerifyInvalidNetworkId() throws Exception {
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            TrafficNetworkIdValidationMode.STRICT);
    // The same three ways of reaching STRICT are used below, and each must reject an id that is
    // not among the routes.
    assertInvalidNetworkFailsAuth(authenticator);

    // overriding JAAS option
    authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            CCloudTrafficType.PL_PUBLIC_IP_NLB);
    assertInvalidNetworkFailsAuth(authenticator);

    // overriding JAAS option from NONE to STRICT
    authenticator = createAuthenticator(
            new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
            TrafficNetworkIdValidationMode.NONE,
            CCloudTrafficType.PL_PUBLIC_IP_NLB);
    assertInvalidNetworkFailsAuth(authenticator);
  }

  /**
   * "neInvalid" is never among the routes these tests register, so in STRICT mode the call must
   * throw rather than return false.
   */
  private void assertInvalidNetworkFailsAuth(final TopicBasedPlainSaslAuthenticator authenticator) {

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class,
            () -> authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // the network id is not found in the routes, hence the auth will fail with `forbidden` error
    // message
    assertTrue(exception.errorInfo().errorMessage()
            .contains("is not allowed to communicate to the cluster ID"));
  }

  @Test
  public void testRoutesNotYetLoaded() throws Exception {
    // routes are not yet loaded
    TrafficNetworkIdRoutes routes = null;
    // A null routes object is stored for the session. STRICT then reports an internal error, which
    // the message assertion keeps apart from the "not allowed" error for an id that is missing.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(routes,
            TrafficNetworkIdValidationMode.STRICT);

    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class,
            () -> authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));

    // JAAS option is STRICT, auth will fail with `internal error` message
    assertTrue(exception.errorInfo().errorMessage()
            .contains("validation failed due to an internal error"));
  }

  @Test
  public void testRoutesNotYetLoadedNoneMode() throws Exception {
    // routes are not yet loaded
    TrafficNetworkIdRoutes routes = null;
    // With the same null routes, NONE mode still passes, so unloaded routes only fail
    // authentication when validation is strict.
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(routes,
            TrafficNetworkIdValidationMode.NONE);
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("ne1")));
  }

  @Test
  public void testVerifyNoneMode() throws Exception {

    // authentication passes in the `NONE` mode (static NONE mode passed via the jaas conf)
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            TrafficNetworkIdValidationMode.NONE);
    // The id is not among the routes, yet NONE mode accepts it.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // authentication also passes in the `NONE` mode (static NONE mode not passed via the jaas conf)
    authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            (TrafficNetworkIdValidationMode) null);
    // The cast selects the List/mode overload. A bare null would be ambiguous between the
    // two-argument overloads taking a mode or a traffic type. With no option set, the helper
    // expects NONE.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // a TLV traffic type that does not require validation keeps the `NONE` mode
    authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"), CCloudTrafficType.UNKNOWN);
    // UNKNOWN does not request validation and no JAAS mode is set, so the helper expects NONE and
    // the invalid id passes.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

    // a TLV traffic type that does not require validation keeps the `NONE` mode
    authenticator = createAuthenticator(Arrays.asList("ne1", "ne2"),
            CCloudTrafficType.PL_PRIVATE_LINK_NLB);
    // PL_PRIVATE_LINK_NLB also leaves the mode at NONE, unlike PL_PUBLIC_IP_NLB above.
    assertTrue(authenticator.verifyNetworkId(getUserInfo(), "test", Optional.of("neInvalid")));

  }

  @Test
  public void testVerifyListenerStrictModeOverridesTlvNoneMode() throws Exception {
    // TLV mode should not override listener STRICT mode
    TopicBasedPlainSaslAuthenticator authenticator = createAuthenticator(
            new TrafficNetworkIdRoutes(Arrays.asList("ne1", "ne2"), null),
            TrafficNetworkIdValidationMode.STRICT,
            CCloudTrafficType.UNKNOWN);
    // Even with a traffic type that requests nothing, the explicit STRICT from JAAS stays in
    // force, so the unknown id is rejected.
    assertInvalidNetworkFailsAuth(authenticator);
  }

  @Test
  public void testDefaultDataPolicy() throws Exception {
    // A single session UUID is reused by every authenticator in this test, so the metadata and
    // enforcement flag registered below apply to all of them.
    String brokerSessionUuid = Uuid.randomUuid().toString();

    // No validation
    TopicBasedPlainSaslAuthenticator authenticator =
          createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.NONE, null);
    // In NONE mode, even an empty context built with the no-argument builder passes.
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder().build()));

    // The mock sensor lets the test count record() calls. Among the rejections below, only the one
    // with a mismatched organization on a private listener with a certificate expects a record.
    Sensor crossOrgDeniedSensor = mock(Sensor.class);
    authenticator = createAuthenticator(brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT,
          null);

    // no physical cluster metadata registered yet
    verifyAuthError(authenticator, "", NetworkType.PRIVATE, true,
        crossOrgDeniedSensor, "cluster metadata not found");
    // Nothing has been registered for this session yet, so the first failure is the missing
    // physical cluster metadata.
    verify(crossOrgDeniedSensor, never()).record();

    TestPhysicalClusterMetadata testPkcMetadata = new TestPhysicalClusterMetadata();
    // With a physical cluster registered but no logical cluster, the failure moves one step on, to
    // the logical cluster lookup.
    TestPhysicalClusterMetadata.addInstance(brokerSessionUuid, testPkcMetadata);
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, true,
        crossOrgDeniedSensor, "logical cluster metadata not found");
    verify(crossOrgDeniedSensor, never()).record();

    // The logical cluster is keyed on the same logicalClusterId that getUserInfo() supplies, and
    // it belongs to "org-1".
    TestLogicalClusterMetadata testLkcMetadata = new TestLogicalClusterMetadata(
          getUserInfo().logicalClusterId, "org-1", "env-1");
    // After this, the context "org-1", PRIVATE, with a peer certificate passes below. Each later
    // case changes one of those three inputs.
    testPkcMetadata.addLogicalCluster(testLkcMetadata);

    // valid context
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
          new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true)
          .build()));
    
    // public listener
    verifyAuthError(authenticator, "org-1", NetworkType.PUBLIC, true, crossOrgDeniedSensor,
        "is not allowed to communicate to the cluster");
    // The organization matches, so the public listener's rejection is not counted as
    // cross-organization.
    verify(crossOrgDeniedSensor, never()).record();

    // invalid listener type
    verifyAuthError(authenticator, "org-1", NetworkType.NOT_SET, true, crossOrgDeniedSensor,
        "is not allowed to communicate to the cluster");
    // NOT_SET is treated like PUBLIC: rejected, and no record.
    verify(crossOrgDeniedSensor, never()).record();

    // organization does not match
    verifyAuthError(authenticator, "org-2", NetworkType.PRIVATE, true, crossOrgDeniedSensor,
        "is not allowed to communicate to the cluster");
    // "org-2" differs from the cluster's "org-1", and only this case records on the sensor. The
    // reset clears the count so the later never() checks start from zero.
    verify(crossOrgDeniedSensor, atLeastOnce()).record();
    reset(crossOrgDeniedSensor);

    // mTLS not enforced
    verifyAuthError(authenticator, "org-1", NetworkType.PRIVATE, false, crossOrgDeniedSensor,
        "is not allowed to communicate to the cluster");
    // Without a peer certificate the request is rejected even though the organization matches, and
    // nothing is recorded.
    verify(crossOrgDeniedSensor, never()).record();
    
    // Allow org mismatch if default data policy is disabled
    DefaultDataPolicyStore.updateDefaultDataPolicyEnforcement(brokerSessionUuid, false);
    // With enforcement switched off for this session, a different organization on a public
    // listener without a certificate passes and records nothing.
    assertTrue(authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("diff-org", NetworkType.PUBLIC, false,
            crossOrgDeniedSensor).build()));
    verify(crossOrgDeniedSensor, never()).record();
    // Enforcement is turned back on because the remaining cases expect rejections.
    DefaultDataPolicyStore.updateDefaultDataPolicyEnforcement(brokerSessionUuid, true);

    // Organization mismatch on public endpoints is not allowed for default data policy
    // regardless of listener type.
    verifyAuthError(authenticator, "diff-org", NetworkType.PUBLIC, false,
        crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    // Unlike the "org-2" case on a private listener, this public-listener mismatch is rejected
    // without a record on the sensor.
    verify(crossOrgDeniedSensor, never()).record();

    // denied organizations
    TopicBasedPlainSaslAuthenticator denyAuthenticator = createAuthenticator(
        brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "foo,org-1");
    // The deny string is parsed as a comma list, giving "foo" and "org-1". A context that
    // otherwise passes is rejected because its organization is listed, and no record is made.
    verifyAuthError(denyAuthenticator, "org-1", NetworkType.PRIVATE, true,
        crossOrgDeniedSensor, "is not allowed to communicate to the cluster");
    verify(crossOrgDeniedSensor, never()).record();

    denyAuthenticator = createAuthenticator(
        brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "foo,org-2");
    // "org-1" is not in "foo,org-2", so the normally valid context passes.
    assertTrue(denyAuthenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true,
            crossOrgDeniedSensor).build()));
    verify(crossOrgDeniedSensor, never()).record();

    denyAuthenticator = createAuthenticator(
        brokerSessionUuid, DefaultDataPolicyValidationMode.STRICT, "");
    // An empty deny string denies nothing here, and the valid context passes.
    assertTrue(denyAuthenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
        new DefaultDataPolicyContext.Builder("org-1", NetworkType.PRIVATE, true,
            crossOrgDeniedSensor).build()));
    verify(crossOrgDeniedSensor, never()).record();

  }

  /**
   * A new entry is built on each call. Its logicalClusterId is the key the logical cluster
   * metadata above is registered under.
   */
  private MultiTenantSaslConfigEntry getUserInfo() {
    return new MultiTenantSaslConfigEntry(
            "PLAIN",
            "foobar",
            "none",
            "23",
            "lkc-bkey",
            false, "u-23");
  }

  private TopicBasedPlainSaslAuthenticator createAuthenticator(List<String> routesList,
      TrafficNetworkIdValidationMode networkIdValidationMode) throws Exception {
    // The route list is wrapped with null as the second constructor argument, and no traffic type
    // is passed.
    TrafficNetworkIdRoutes routes = new TrafficNetworkIdRoutes(routesList, null);
    return createAuthenticator(routes, networkIdValidationMode, null);
  }

  private TopicBasedPlainSaslAuthenticator createAuthenticator(List<String> routesList,
      CCloudTrafficType trafficTypeTlv) throws Exception {
    // A null JAAS mode is passed, so the traffic type alone decides the expected mode.
    TrafficNetworkIdRoutes routes = new TrafficNetworkIdRoutes(routesList, null);
    return createAuthenticator(routes, null, trafficTypeTlv);
  }

  private TopicBasedPlainSaslAuthenticator createAuthenticator(TrafficNetworkIdRoutes routes,
      TrafficNetworkIdValidationMode networkIdValidationMode) throws Exception {
    return createAuthenticator(routes, networkIdValidationMode, null);
  }

  private TopicBasedPlainSaslAuthenticator createAuthenticator(TrafficNetworkIdRoutes routes,
      TrafficNetworkIdValidationMode networkIdValidationMode, CCloudTrafficType trafficTypeTlv) throws Exception {
    // Each call gets its own session UUID, so routes stored by one test never reach another
    // authenticator.
    String brokerSessionUuid = Uuid.randomUuid().toString();
    // Routes must be stored under the UUID before any verifyNetworkId call, since the
    // authenticator looks them up by that session.
    TrafficNetworkIdRoutesStore.addRoutes(brokerSessionUuid, routes);

    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(
        null, brokerSessionUuid, trafficTypeTlv, null);

    Map<String, Object> options = new HashMap<>();
    // When the mode is null, the option is left out altogether, so initialize falls back to its
    // default, which the last branch below expects to be NONE.
    if (networkIdValidationMode != null) {
      options.put("traffic_network_id_validation_mode", networkIdValidationMode.name());
    }
    AppConfigurationEntry entry = new AppConfigurationEntry(
          TopicBasedLoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
          options);
    List<AppConfigurationEntry> jaasEntries = Collections.singletonList(entry);

    // initialize reads the JAAS options and sets networkIdValidationMode, which is checked next.
    authenticator.initialize(jaasEntries);

    // Precedence: a traffic type that requests validation forces STRICT whatever the JAAS mode
    // says. Otherwise the JAAS mode is used, and with neither the result is NONE.
    if (trafficTypeTlv != null && trafficTypeTlv.shouldValidateTraffic()) {
      assertEquals(TrafficNetworkIdValidationMode.STRICT, authenticator.networkIdValidationMode);
    } else if (networkIdValidationMode != null) {
      assertEquals(authenticator.networkIdValidationMode, networkIdValidationMode);
    } else {
      assertEquals(authenticator.networkIdValidationMode, TrafficNetworkIdValidationMode.NONE);
    }

    return authenticator;
  }

  @SuppressWarnings("unchecked")
  private TopicBasedPlainSaslAuthenticator createAuthenticator(
        String brokerSessionUuid,
        DefaultDataPolicyValidationMode defaultDataPolicyValidationMode,
        String denyOrgs) throws Exception {

    // The caller's session UUID is used, not a new one, so the authenticator sees the metadata and
    // enforcement flag the test registers. The traffic type is fixed to UNKNOWN, and the deny
    // organizations are parsed from a comma-separated string into a list.
    TopicBasedPlainSaslAuthenticator authenticator = new TopicBasedPlainSaslAuthenticator(null,
        brokerSessionUuid, CCloudTrafficType.UNKNOWN,
        (List<String>) ConfigDef.parseType("denyOrgIds", denyOrgs, Type.LIST));

    Map<String, Object> options = new HashMap<>();
    // As with the network mode, a null mode leaves the option unset so initialize applies its
    // default.
    if (defaultDataPolicyValidationMode != null) {
      options.put("default_data_policy_validation_mode", defaultDataPolicyValidationMode.name());
    }
    AppConfigurationEntry entry = new AppConfigurationEntry(
          TopicBasedLoginModule.class.getName(),
          AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
          options);
    List<AppConfigurationEntry> jaasEntries = Collections.singletonList(entry);
    
    authenticator.initialize(jaasEntries);

    if (defaultDataPolicyValidationMode != null) {
      assertEquals(authenticator.defaultDataPolicyValidationMode, defaultDataPolicyValidationMode);
    } else {
      assertEquals(authenticator.defaultDataPolicyValidationMode, TrafficNetworkIdValidationMode.NONE);
    }

    return authenticator;
  }

  private void verifyAuthError(TopicBasedPlainSaslAuthenticator authenticator,
      String organizationId, NetworkType networkType, Boolean hasPeerCertificate,
      Sensor crossOrgDeniedSensor,
      String errorMessage) {
    // The context is built from the given organization, network type, certificate flag and sensor.
    // The call must throw SaslAuthenticationException, and its message is matched by substring
    // against the expected fragment.
    SaslAuthenticationException exception = assertThrows(SaslAuthenticationException.class,
        () -> authenticator.verifyDefaultDataPolicy(getUserInfo(), "test",
            new DefaultDataPolicyContext.Builder(organizationId, networkType,
                hasPeerCertificate, crossOrgDeniedSensor).build()));
    assertTrue(exception.errorInfo().errorMessage().contains(errorMessage));
  }
}
