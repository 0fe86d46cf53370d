package io.confluent.common.security.auth;

import io.confluent.kafka.common.multitenant.oauth.OAuthBearerJwsToken;

import java.security.Principal;

import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;

/**
 * The principal of a login made with a JWT. Its name is the token's subject, or the value of the
 * alternate sub claim when one is configured and present in the token.
 */
public class JwtPrincipal implements Principal {
  private final String name;

  public JwtPrincipal(OAuthBearerToken token) {
    this.name = token.principalName();
  }

  public JwtPrincipal(OAuthBearerJwsToken token, String subClaimName, String groupsClaimName) {
    Object alternateSub = subClaimName == null ? null : token.jwtClaims().get(subClaimName);
    this.name = alternateSub != null ? alternateSub.toString() : token.principalName();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "JwtPrincipal(" + name + ")";
  }
}
