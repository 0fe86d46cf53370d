/*
 * Holds a verified JWS token's raw value, scope, expiry, subject, start time and full claim map
 * behind Kafka's OAuthBearerToken interface. Code that is handed the token can therefore read
 * claims the interface does not expose.
 */
package io.confluent.kafka.common.multitenant.oauth;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;

/**
 * A verified JWS bearer token together with all of its claims.
 */
public class OAuthBearerJwsToken implements OAuthBearerToken {
  private final String value;
  private final Set<String> scope;
  private final long lifetimeMs;
  private final String principalName;
  /**
   * Boxed because the interface returns Long. Both constructors take a primitive, so this field is
   * never null.
   */
  private final Long startTimeMs;
  private final Map<String, Object> jwtClaims;

  public OAuthBearerJwsToken(String value, Set<String> scope, long lifetimeMs,
                             String principalName, long startTimeMs) {
    // Tokens built without claims get an empty map, so jwtClaims never returns null through this
    // constructor.
    this(value, scope, lifetimeMs, principalName, startTimeMs, Collections.emptyMap());
  }

  public OAuthBearerJwsToken(String value, Set<String> scope, long lifetimeMs,
                             String principalName, long startTimeMs,
                             Map<String, Object> jwtClaims) {
    this.value = value;
    this.scope = scope;
    this.lifetimeMs = lifetimeMs;
    this.principalName = principalName;
    this.startTimeMs = startTimeMs;
    this.jwtClaims = jwtClaims;
  }

  @Override
  public String value() {
    return value;
  }

  @Override
  public Set<String> scope() {
    return scope;
  }

  @Override
  public long lifetimeMs() {
    // Per the OAuthBearerToken contract, this is the expiry time as milliseconds since the epoch,
    // not a duration.
    return lifetimeMs;
  }

  @Override
  public String principalName() {
    return principalName;
  }

  @Override
  public Long startTimeMs() {
    return startTimeMs;
  }

  public Map<String, Object> jwtClaims() {
    return jwtClaims;
  }
}
