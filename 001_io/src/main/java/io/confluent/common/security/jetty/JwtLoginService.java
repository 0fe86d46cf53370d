/*
 * Authenticates bearer JWTs for Jetty. `login` passes the credential string and the roles-claim
 * name to a `JwtAuthenticator`, wraps the returned token in a `JwtPrincipal` inside a new
 * `Subject`, and builds a `UserIdentity` whose roles are the token's scope. It copies the token's
 * `orgResourceId` claim onto the request. When a `MetricsContainer` is attached, it records
 * success or failure counts and latency, split by whether the authenticator's issuer equals
 * `confluentTokenIssuer`. Any failure is logged at debug level and becomes a null identity. An
 * identity service must be set, or created by `doStart`, before `login`, because `login`
 * dereferences it.
 */
package io.confluent.common.security.jetty;

import com.google.common.annotations.VisibleForTesting;

import io.confluent.common.security.auth.JwtPrincipal;
import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.kafka.clients.plugins.auth.jwt.JwtAuthenticator;
import io.confluent.kafka.clients.plugins.auth.jwt.PublicKeyJwks;
import io.confluent.kafka.clients.plugins.auth.jwt.PublicKeyVerificationKeyResolver;
import io.confluent.kafka.common.multitenant.oauth.OAuthBearerJwsToken;

import java.io.IOException;
import java.security.PublicKey;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javax.security.auth.Subject;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.config.ConfigException;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Session;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwtLoginService extends AbstractLifeCycle implements LoginService {
  private static final Logger log = LoggerFactory.getLogger(JwtLoginService.class);

  /**
   * Used by the constructors without a roles claim, and by the five-argument constructor when
   * `rolesClaim` is null; the public-key-path constructor stores its `rolesClaim` as given,
   * including null.
   */
  private static final String rolesClaimDefault = "clusters";

  private final String realmName;
  private final String rolesClaim;
  /**
   * Null unless one of the constructors that takes `subClaimName`/`groupsClaimName` is used;
   * passed unchanged to every `JwtPrincipal`.
   */
  private final String subClaimName;
  private final String groupsClaimName;

  private JwtAuthenticator authenticator;
  private IdentityService identityService;
  private MetricsContainer metricsContainer;

  public static final String ORG_RESOURCE_ID_KEY = "orgResourceId";

  /**
   * Stays null until `withMetricsContainer` is called; the one-argument variant sets it to "".
   */
  private String confluentTokenIssuer = null;

  public JwtLoginService(String realmName,
                         String jwtIssuer,
                         String publicKeyPath,
                         String rolesClaim) {

    // Only the path is null-checked here; a load failure becomes a `ConfigException` carrying just
    // the path, and the `IOException` cause is dropped.
    Objects.requireNonNull(publicKeyPath, "public key path must not be null");
    this.realmName = realmName;
    this.rolesClaim = rolesClaim;
    this.subClaimName = null;
    this.groupsClaimName = null;

    Collection<PublicKey> publicKeys = null;
    try {
      publicKeys = PublicKeyJwks.loadPublicKey(publicKeyPath);
    } catch (IOException e) {
      throw new ConfigException("Failed to load public keys at " + publicKeyPath);
    }

    this.authenticator = new JwtAuthenticator(
        jwtIssuer, new PublicKeyVerificationKeyResolver(new PublicKeyJwks(publicKeys)));
  }

  public JwtLoginService(String realmName,
                         String jwtIssuer,
                         List<PublicKey> publicKeys,
                         String rolesClaim) {

    // Chains through the three-argument constructor, so a null `rolesClaim` becomes the default
    // here, unlike in the path constructor.
    this(realmName,
         rolesClaim,
         new JwtAuthenticator(
             jwtIssuer,
             new PublicKeyVerificationKeyResolver(new PublicKeyJwks(publicKeys))));
  }

  public JwtLoginService(String realmName,
                         String rolesClaim,
                         JwtAuthenticator authenticator) {
    this(realmName, rolesClaim, authenticator, null, null);
  }

  public JwtLoginService(String realmName,
                         JwtAuthenticator authenticator) {
    this(realmName, rolesClaimDefault, authenticator, null, null);
  }

  public JwtLoginService(String realmName,
                         JwtAuthenticator authenticator,
                         String subClaimName,
                         String groupsClaimName) {
    this(realmName, rolesClaimDefault, authenticator, subClaimName, groupsClaimName);
  }

  /**
   * @param realmName         realm name
   * @param rolesClaim        roles claim
   * @param authenticator     authenticator instance to use
   * @param subClaimName      name of the sub claim
   * @param groupsClaimName   name of the groups claim
   */
  public JwtLoginService(String realmName,
                         String rolesClaim,
                         JwtAuthenticator authenticator,
                         String subClaimName,
                         String groupsClaimName) {
    Objects.requireNonNull(authenticator, "authenticator must not be null");
    this.realmName = realmName;
    // Normalising null here means every constructor that chains to this one always has a non-null
    // roles claim.
    this.rolesClaim = rolesClaim == null ? rolesClaimDefault : rolesClaim;
    this.authenticator = authenticator;
    this.subClaimName = subClaimName;
    this.groupsClaimName = groupsClaimName;
  }

  /**
   * True when the subject holds at least one `JwtPrincipal`, regardless of which service created
   * it.
   */
  static boolean isJwtUser(UserIdentity user) {
    return !user.getSubject().getPrincipals(JwtPrincipal.class).isEmpty();
  }

  @Override
  protected void doStart() throws Exception {
    super.doStart();
    // Keeps an identity service already supplied through `setIdentityService`, for example by a
    // wrapping service, and creates a default one only when none was set.
    if (identityService == null) {
      identityService = new DefaultIdentityService();
    }
  }

  @Override
  public String getName() {
    return realmName;
  }

  public String getIssuer() {
    return authenticator.issuer();
  }

  @VisibleForTesting
  public JwtAuthenticator getAuthenticator() {
    return authenticator;
  }

  @Override
  public UserIdentity login(
      String username, Object credentials, Request request,
      Function<Boolean, Session> getOrCreateSession) {

    // Latency is measured in nanoseconds and recorded in microseconds: 2,500,000 ns elapsed is
    // recorded as 2500.0.
    long loginStartTime = System.nanoTime();
    try {
      log.debug("Processing new Jwt login request.");
      // Non-String credentials, or a result that is not an `OAuthBearerJwsToken`, throw
      // `ClassCastException` and end in the catch with a null result.
      OAuthBearerJwsToken idToken =
          (OAuthBearerJwsToken) authenticator.login((String) credentials, rolesClaim);

      Subject subject = new Subject();
      JwtPrincipal principal = new JwtPrincipal(idToken, subClaimName, groupsClaimName);
      // An empty principal name is only logged; login continues and still returns an identity.
      if (StringUtils.isEmpty(principal.getName())) {
        log.error("Could not find principal either from the sub claim or the alternate sub "
                + "claim (if configured)");
      }
      subject.getPrincipals().add(principal);
      // The "" default means the request attribute is always set when a request is present, even
      // if the claim is absent.
      Object orgResourceId = idToken.jwtClaims().getOrDefault(ORG_RESOURCE_ID_KEY, "");
      log.debug("Organization resource id in jwt : {}", orgResourceId);
      if (request != null) {
        request.setAttribute(ORG_RESOURCE_ID_KEY, orgResourceId);
      }

      // Success metrics are recorded before the identity is built, so if `newUserIdentity` throws
      // (for example with no identity service), the same attempt is also counted as a failure.
      updateSuccessMetrics(loginStartTime);
      String[] roles = idToken.scope().toArray(new String[]{});
      return identityService
          .newUserIdentity(subject, principal, roles);
    } catch (Exception e) {
      log.debug("Exception", e);
      updateFailureMetrics(loginStartTime);
    }
    return null;
  }

  private void updateSuccessMetrics(long loginStartTime) {
    if (Objects.nonNull(metricsContainer)) {
      // With the one-argument `withMetricsContainer`, only an authenticator whose issuer is
      // exactly "" lands in the first set of metrics; all other issuers use the generic OAuth
      // metrics.
      if (Objects.equals(authenticator.issuer(), confluentTokenIssuer)) {
        metricsContainer.getMdsOauthSuccessLoginCount().record();
        metricsContainer.getMdsOauthSuccessLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      } else {
        metricsContainer.getOauthSuccessLoginCount().record();
        metricsContainer.getOauthSuccessLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      }
    }
  }

  private void updateFailureMetrics(long loginStartTime) {
    if (Objects.nonNull(metricsContainer)) {
      if (Objects.equals(authenticator.issuer(), confluentTokenIssuer)) {
        metricsContainer.getMdsOauthFailedLoginCount().record();
        metricsContainer.getMdsOauthFailedLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      } else {
        metricsContainer.getOauthFailedLoginCount().record();
        metricsContainer.getOauthFailedLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      }
    }
  }

  /**
   * Passes "" as the issuer, so the issuer-specific metric branch is taken only when the
   * authenticator's issuer equals "".
   */
  public JwtLoginService withMetricsContainer(MetricsContainer metricsContainer) {
    return withMetricsContainer(metricsContainer, "");
  }

  public JwtLoginService withMetricsContainer(
      MetricsContainer metricsContainer, String confluentTokenIssuer) {
    this.metricsContainer = metricsContainer;
    this.confluentTokenIssuer = confluentTokenIssuer;
    return this;
  }

  @Override
  public boolean validate(UserIdentity user) {
    // Always true, so an identity produced by this service is never rechecked after `login`.
    return true;
  }

  @Override
  public IdentityService getIdentityService() {
    return identityService;
  }

  @Override
  public void setIdentityService(IdentityService service) {
    this.identityService = service;
  }

  /**
   * Nothing to release: no session or per-user state is kept.
   */
  @Override
  public void logout(UserIdentity user) {
  }

  /**
   * Equality compares realm, issuer, roles claim and the two claim names only; key material,
   * metrics and identity service are ignored, so two services with the same issuer but different
   * keys are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    JwtLoginService that = (JwtLoginService) o;
    return Objects.equals(realmName, that.realmName)
            && Objects.equals(authenticator.issuer(), that.authenticator.issuer())
            && Objects.equals(rolesClaim, that.rolesClaim)
            && Objects.equals(subClaimName, that.subClaimName)
            && Objects.equals(groupsClaimName, that.groupsClaimName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(realmName,
            authenticator.issuer(),
            rolesClaim,
            subClaimName,
            groupsClaimName);
  }
}
