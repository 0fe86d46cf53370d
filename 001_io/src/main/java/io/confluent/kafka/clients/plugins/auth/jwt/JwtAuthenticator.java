package io.confluent.kafka.clients.plugins.auth.jwt;

import io.confluent.kafka.common.multitenant.oauth.OAuthBearerJwsToken;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.keys.resolvers.VerificationKeyResolver;

/**
 * Verifies a signed JWT (signature through the key resolver, issuer, expiry and, when audiences
 * are configured, the aud claim) and turns it into a bearer token whose scope is the roles claim.
 */
public class JwtAuthenticator {
  private static final String DEFAULT_ROLES_CLAIM = "clusters";

  private final String issuer;
  private final JwtConsumer jwtConsumer;

  public JwtAuthenticator(String issuer, VerificationKeyResolver keyResolver) {
    this(issuer, keyResolver, null, false);
  }

  /**
   * With no audiences (null or empty) the aud claim is not checked. Otherwise the token must name
   * one of them, and a token without aud passes only when audienceRequired is false.
   */
  public JwtAuthenticator(String issuer, VerificationKeyResolver keyResolver,
                          List<String> audiences, boolean audienceRequired) {
    this.issuer = issuer;
    JwtConsumerBuilder builder = new JwtConsumerBuilder()
        .setExpectedIssuer(issuer != null, issuer)
        .setRequireExpirationTime()
        .setVerificationKeyResolver(keyResolver);
    if (audiences == null || audiences.isEmpty()) {
      builder.setSkipDefaultAudienceValidation();
    } else {
      builder.setExpectedAudience(audienceRequired, audiences.toArray(new String[0]));
    }
    this.jwtConsumer = builder.build();
  }

  public String issuer() {
    return issuer;
  }

  public OAuthBearerToken login(String jws) throws JwtVerificationException {
    return login(jws, DEFAULT_ROLES_CLAIM);
  }

  public OAuthBearerToken login(String jws, String rolesClaim) throws JwtVerificationException {
    try {
      JwtClaims claims = jwtConsumer.processToClaims(jws);
      long now = System.currentTimeMillis();
      long startMs = claims.getIssuedAt() == null ? now : claims.getIssuedAt().getValueInMillis();
      return new OAuthBearerJwsToken(jws, roles(claims.getClaimValue(rolesClaim)),
          claims.getExpirationTime().getValueInMillis(), claims.getSubject(), startMs,
          claims.getClaimsMap());
    } catch (Exception e) {
      throw new JwtVerificationException("JWT verification failed: " + e.getMessage(), e);
    }
  }

  /**
   * The roles claim is a list of names or one space-separated string; absent means no roles.
   */
  private static Set<String> roles(Object claim) {
    if (claim instanceof Collection) {
      return ((Collection<?>) claim).stream().map(String::valueOf).collect(Collectors.toSet());
    }
    if (claim instanceof String) {
      return Arrays.stream(((String) claim).trim().split("\\s+"))
          .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }
    return Collections.emptySet();
  }
}
