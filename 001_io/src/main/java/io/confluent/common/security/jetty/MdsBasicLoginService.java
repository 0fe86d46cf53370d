/*
 * Authenticates username/password logins through a `RestClient`. `login` joins the name and
 * credentials with a colon and exchanges them for an `OAuthBearerToken`, then wraps the token in a
 * `JwtPrincipal` identity with no roles. A null token or any exception yields null, and success or
 * failure metrics are recorded only when a container is attached.
 */
package io.confluent.common.security.jetty;

import io.confluent.common.security.auth.JwtPrincipal;
import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.security.auth.client.rest.RestClient;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.security.auth.Subject;

import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;
import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.security.RolePrincipal;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.security.UserPrincipal;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdsBasicLoginService extends AbstractLoginService {
  private static final Logger log = LoggerFactory.getLogger(MdsBasicLoginService.class);

  private final String realmName;

  private RestClient restClient;
  private MetricsContainer metricsContainer;

  public MdsBasicLoginService(Map<String, ?> props, String realmName) {
    this.realmName = realmName;
    // The client is built from the supplied properties here; `setRestClient` can replace it
    // afterwards.
    restClient = new RestClient(props);
  }

  @Override
  public UserIdentity login(String userName, Object credentials, Request request,
                            Function<Boolean, Session> getOrCreateSession) {
    long loginStartTime = System.nanoTime();
    UserIdentity userIdentity = null;
    log.trace("Login attempt for user {}", userName);
    try {
      // Built by string concatenation, so credentials are turned into text with `toString`: user
      // "alice" with "secret" becomes "alice:secret", and null credentials become "alice:null".
      String userInfo = userName + ":" + credentials;
      OAuthBearerToken idToken = restClient.login(userInfo);
      // This early return skips the failure metrics, which are recorded only when an exception is
      // thrown.
      if (idToken == null) {
        log.error("Login failed for " + userName);
        return null;
      }

      Subject subject = new Subject();
      JwtPrincipal principal = new JwtPrincipal(idToken);
      subject.getPrincipals().add(principal);
      // `_identityService` comes from the superclass; if it was never set, the resulting
      // `NullPointerException` is caught below and login returns null.
      userIdentity = _identityService.newUserIdentity(subject, principal, new String[]{});
      log.trace("User identity created on subject {}", subject);

      if (Objects.nonNull(metricsContainer)) {
        metricsContainer.getBasicSuccessLoginCount().record();
        metricsContainer.getBasicSuccessLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      }
    } catch (Exception e) {
      log.error("Login failed for " + userName, e);
      if (Objects.nonNull(metricsContainer)) {
        metricsContainer.getBasicFailedLoginCount().record();
        metricsContainer.getBasicFailedLoginLatency()
            .record((System.nanoTime() - loginStartTime) / 1000d);
      }
    }
    return userIdentity;
  }

  @Override
  public String getName() {
    return realmName;
  }

  @Override
  protected UserPrincipal loadUserInfo(String s) {
    throw new UnsupportedOperationException("loadUserInfo");
  }

  @Override
  protected List<RolePrincipal> loadRoleInfo(UserPrincipal userPrincipal) {
    throw new UnsupportedOperationException("loadRoleInfo");
  }

  void setRestClient(RestClient restClient) {
    this.restClient = restClient;
  }

  public MdsBasicLoginService withMetricsContainer(MetricsContainer metricsContainer) {
    this.metricsContainer = metricsContainer;
    return this;
  }
}
