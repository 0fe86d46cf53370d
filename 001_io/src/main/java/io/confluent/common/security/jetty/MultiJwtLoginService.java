/*
 * Fronts two `JwtLoginService` instances that share one realm name. Each token is sent to the
 * service whose issuer equals the token's `iss` claim, and the first service is checked before the
 * second. The token is decoded here without verification only to read `iss`; the chosen service
 * does the actual authentication. The identity service, start and stop are forwarded to both.
 */
package io.confluent.common.security.jetty;

import java.util.Objects;
import java.util.function.Function;

import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Session;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiJwtLoginService extends AbstractLifeCycle implements LoginService {
  private static final Logger log = LoggerFactory.getLogger(MultiJwtLoginService.class);

  private final JwtLoginService confluentJwtLoginService;
  private final JwtLoginService idpJwtLoginService;
  private final String name;
  private final JwtConsumer jwtConsumer;

  private IdentityService identityService;

  public MultiJwtLoginService(
      JwtLoginService confluentJwtLoginService,
      JwtLoginService idpJwtLoginService) {
    // Calling `getName` on each argument means a null service fails here with
    // `NullPointerException`; `Objects.equals` still lets two null realm names pass.
    if (!Objects.equals(confluentJwtLoginService.getName(), idpJwtLoginService.getName())) {
      throw new IllegalArgumentException("login service realm names must match");
    }
    this.confluentJwtLoginService = confluentJwtLoginService;
    this.idpJwtLoginService = idpJwtLoginService;
    this.name = confluentJwtLoginService.getName();

    // Decoding only, with signature and claim validation turned off; the delegate that is chosen
    // verifies the token.
    jwtConsumer = new JwtConsumerBuilder()
        .setSkipSignatureVerification()
        .setDisableRequireSignature()
        .setSkipAllValidators()
        .build();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public UserIdentity login(String userName, Object credentials, Request request,
                            Function<Boolean, Session> getOrCreateSession) {

    log.debug("Processing new Jwt login request to MultiJwtLoginService.");

    try {
      // Non-String credentials or an undecodable token throw, and end in the catch below with a
      // null result.
      JwtClaims jwtClaims = jwtConsumer.processToClaims((String) credentials);
      String issuer = jwtClaims.getIssuer();
      log.debug("Issuer in request: {}, Confluent issuer: {}, IdP issuer: {}",
                issuer, confluentJwtLoginService.getIssuer(), idpJwtLoginService.getIssuer());

      // If both services share an issuer, the first one always wins. A token without `iss` matches
      // only a service whose issuer is also null.
      if (Objects.equals(confluentJwtLoginService.getIssuer(), issuer)) {
        return confluentJwtLoginService.login(userName, credentials, request, getOrCreateSession);
      } else if (Objects.equals(idpJwtLoginService.getIssuer(), issuer)) {
        return idpJwtLoginService.login(userName, credentials, request, getOrCreateSession);
      } else {
        // An unrecognised issuer returns null without trying either delegate.
        log.debug("Unknown issuer: {}", issuer);
      }
    } catch (Exception e) {
      log.debug("Exception", e);
    }
    return null;
  }

  @Override
  public boolean validate(UserIdentity user) {
    // Always true, matching the delegates, so identities are never rechecked after `login`.
    return true;
  }

  @Override
  public IdentityService getIdentityService() {
    return identityService;
  }

  @Override
  public void setIdentityService(IdentityService identityService) {
    // Pushing the service into both delegates before they start makes their `doStart` keep it
    // instead of creating their own default.
    this.identityService = identityService;
    this.confluentJwtLoginService.setIdentityService(identityService);
    this.idpJwtLoginService.setIdentityService(identityService);
  }

  @Override
  public void logout(UserIdentity user) {
  }

  @Override
  protected void doStart() throws Exception {
    // Both delegates start before this service; `doStop` stops them in the same order.
    confluentJwtLoginService.start();
    idpJwtLoginService.start();
    super.doStart();
  }

  @Override
  protected void doStop() throws Exception {
    confluentJwtLoginService.stop();
    idpJwtLoginService.stop();
    super.doStop();
  }
}
