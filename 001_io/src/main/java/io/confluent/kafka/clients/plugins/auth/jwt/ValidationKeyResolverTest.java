/*
 * Exercises JWT key resolution and authentication against an in-memory key set. TestJwkProvider
 * holds the keys, MockHttpGet serves them as a JSON key set to an AsyncHttpsJwks, and the
 * resolvers under test read only from that AsyncHttpsJwks. Tests change the provider by creating,
 * rotating, registering or deleting keys, then call syncRefresh so the fetched set reflects the
 * change before they resolve a key or log in. Signed tokens come from buildJwt and buildJws using
 * the provider's private keys, while header-only JWS objects from newJws drive resolveKey
 * directly. Other tests cover jku domain whitelisting, behavior after close, audience matching in
 * JwtAuthenticator and the limits of UnverifiedJwtBearerToken.
 */
package io.confluent.kafka.clients.plugins.auth.jwt;

import io.confluent.security.fixtures.jwt.TestJwkProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;
import org.jose4j.http.Response;
import org.jose4j.http.SimpleGet;
import org.jose4j.http.SimpleResponse;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwk.JsonWebKey;
import org.jose4j.jwk.PublicJsonWebKey;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.NumericDate;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.UnresolvableKeyException;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Each test builds its own provider, AsyncHttpsJwks and resolver through static helpers, and the
 * class has no fields, so no state carries over between tests.
 */
public final class ValidationKeyResolverTest {

  /**
   * The provider holds no keys at all, so a kid that matches nothing must end in
   * UnresolvableKeyException rather than a returned key.
   */
  @Test
  public void testVerificationKeyResolverUnknownKid() {
    TestJwkProvider jwks = new TestJwkProvider();
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, true);

    Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newRsaJws("mysteryKID"), Collections.emptyList()));
  }

  @Test
  public void testVerificationKeyResolverKnownKid() throws Exception {
    TestJwkProvider jwks = new TestJwkProvider();
    JsonWebKey jwk = jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, true);
    httpsJwks.syncRefresh();

    // With a matching kid, resolveKey is expected to return the JWK's key object, compared with
    // jwk.getKey() by equals.
    Assertions.assertEquals(
        jwk.getKey(), keyResolver.resolveKey(newRsaJws("k1"), Collections.emptyList()));
  }

  /**
   * With disambiguation on and exactly one key in the set, a JWS carrying no kid header still
   * resolves to that sole key. The empty string makes newJws leave the header out.
   */
  @Test
  public void testVerificationKeyResolverNoKidSingleJwkDisambiguateJwkTrue() throws Exception {
    TestJwkProvider jwks = new TestJwkProvider();
    JsonWebKey jwk = jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, true);
    httpsJwks.syncRefresh();

    Assertions.assertEquals(
        jwk.getKey(), keyResolver.resolveKey(newRsaJws(""), Collections.emptyList()));
  }

  /**
   * Two keys and no kid: even with disambiguation on there is no single candidate, so resolution
   * is expected to fail.
   */
  @Test
  public void testVerificationKeyResolverNoKidMultiJwk() throws Exception {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("k1");
    jwks.createJwkIfAbsent("k2");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, true);
    httpsJwks.syncRefresh();

    Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newRsaJws(""), Collections.emptyList()));
  }


  /**
   * Disambiguation is off here. The key is created with an empty kid, so buildJws-style omission
   * applies on both sides, and with an RSA algorithm header the key is still found.
   */
  @Test
  public void testAmbiguousVerificationKeyNoKidKnownAlg() throws Exception {
    TestJwkProvider jwks = new TestJwkProvider();
    JsonWebKey jwk = jwks.createJwkIfAbsent("");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, false);
    httpsJwks.syncRefresh();

    Assertions.assertEquals(
        jwk.getKey(), keyResolver.resolveKey(newRsaJws(""), Collections.emptyList()));
  }

  /**
   * No syncRefresh is needed before resolving, because the key was created before newHttpsJwks,
   * which refreshes once. A kid mismatch fails even though the set holds exactly one key.
   */
  @Test
  public void testAmbiguousVerificationKeyUnknownKidKnownAlg() {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("validKid");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, false);

    Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newRsaJws("invalidKid"), Collections.emptyList()));
  }

  /**
   * This is the same setup as the kid-less RSA case above, which succeeds, but with an ECDSA
   * header it is expected to fail, so the algorithm header takes part in choosing the key.
   */
  @Test
  public void testAmbiguousVerificationKeyNoKidUnknownAlg() {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, false);

    Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newEcsJws(""), Collections.emptyList()));
  }

  /**
   * A matching kid is not enough on its own: with the ECDSA header, the key stored under k1 is
   * still expected to be rejected.
   */
  @Test
  public void testAmbiguousVerificationKeyValidKidUnknownAlg() {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver = newKeyResolver(httpsJwks, false);

    Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newEcsJws("k1"), Collections.emptyList()));
  }

  /**
   * The lambda hands back the same httpsJwks for any location. The jku header that newJws sets,
   * pointing at host localhost, therefore resolves against the provider, and the whitelist entry
   * "localhost" admits that host.
   */
  @Test
  public void testJkuVerificationKey() throws Exception {
    TestJwkProvider jwks = new TestJwkProvider();
    JsonWebKey jwk = jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver =
        new JkuVerificationKeyResolver(location -> httpsJwks,
            Collections.singletonList("localhost"), false, false);
    httpsJwks.syncRefresh();

    Assertions.assertEquals(
        jwk.getKey(), keyResolver.resolveKey(newRsaJws("k1"), Collections.emptyList()));
  }

  /**
   * An entry with a leading dot is expected to match any host ending in ".localhost.com" at any
   * depth, with the port in the URL string ignored. It rejects "not_localhost.com", where an
   * underscore rather than a dot comes before "localhost.com", and it rejects "test.localhost",
   * which lacks the ".com" suffix.
   */
  @Test
  public void testJkuVerificationKeyRelativeDomain() {
    List<String> domainWhiteList = Collections.singletonList(".localhost.com");
    String jkuDomain = "https://test.localhost.com:8090";
    Assertions.assertTrue(JkuVerificationKeyResolver.hasValidJkuDomain(domainWhiteList, "https",
        jkuDomain), String.format("%s should be valid with domain whitelist %s",
        jkuDomain, domainWhiteList));
    jkuDomain = "https://testing.1.2.3.localhost.com:8090";
    Assertions.assertTrue(JkuVerificationKeyResolver.hasValidJkuDomain(domainWhiteList, "https",
        jkuDomain), String.format("%s should be valid with domain whitelist %s",
        jkuDomain, domainWhiteList));
    jkuDomain = "https://test.not_localhost.com:8090";
    Assertions.assertFalse(JkuVerificationKeyResolver.hasValidJkuDomain(domainWhiteList, "https",
        jkuDomain), String.format("%s should be invalid with domain whitelist %s",
        jkuDomain, domainWhiteList));
    jkuDomain = "https://test.localhost:8090";
    Assertions.assertFalse(JkuVerificationKeyResolver.hasValidJkuDomain(domainWhiteList, "https",
        jkuDomain), String.format("%s should be invalid with domain whitelist %s",
        jkuDomain, domainWhiteList));

    jkuDomain = "https://test.localhost:8090";
    Assertions.assertFalse(JkuVerificationKeyResolver.hasValidJkuDomain(
        Collections.singletonList(".localhost.com"), "https", jkuDomain),
        String.format("%s should be invalid with domain whitelist %s",
            jkuDomain, domainWhiteList));
  }

  /**
   * The only whitelist entry is "mysteryIssuer", so the localhost jku from newJws is refused. The
   * "Invalid jku:" message prefix is checked so this refusal is told apart from a key that is
   * simply missing.
   */
  @Test
  public void testJkuVerificationKeyInvalidDomain() {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    VerificationKeyResolver keyResolver =
        new JkuVerificationKeyResolver(location -> httpsJwks,
            Collections.singletonList("mysteryIssuer"), false, true);
    httpsJwks.syncRefresh();

    Throwable e = Assertions.assertThrows(UnresolvableKeyException.class,
        () -> keyResolver.resolveKey(newRsaJws("k1"), Collections.emptyList()));
    Assertions.assertTrue(e.getLocalizedMessage().startsWith("Invalid jku:"));
  }

  /**
   * An empty whitelist is refused when the resolver is constructed, with ConfigException, before
   * any key is ever resolved.
   */
  @Test
  public void testJkuVerificationKeyEmptyDomainWhitelist() {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    Assertions.assertThrows(
        ConfigException.class,
        () -> new JkuVerificationKeyResolver(
            location -> httpsJwks, Collections.emptyList(), false, true)
    );
  }

  /**
   * Once closed, resolveKey must throw IllegalStateException instead of attempting resolution. The
   * kid need not exist for this check.
   */
  @Test
  public void testJkuVerificationKeyShutdown() throws IOException {
    CloseableVerificationKeyResolver keyResolver = new JkuVerificationKeyResolver(Collections.singletonList("localhost"), true);
    keyResolver.close();

    Assertions.assertThrows(
        IllegalStateException.class,
        () -> keyResolver.resolveKey(newRsaJws("k1"), Collections.emptyList()));
  }

  /**
   * This is the same closed-state rule for AsyncHttpsJwksVerificationKeyResolver, built with its
   * one-argument constructor.
   */
  @Test
  public void testAsyncHttpsJwksVerificationKeyResolverShutdown() throws IOException {
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent("k1");
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);

    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks);
    keyResolver.close();

    Assertions.assertThrows(
        IllegalStateException.class,
        () -> keyResolver.resolveKey(newRsaJws("k1"), Collections.emptyList()));
  }

  /**
   * The token and the configuration share the audience "kafka", with the audience-required flag
   * false. The issuer passed to JwtAuthenticator matches the one buildJwt writes, and login
   * returns a token whose principal name is the sub claim.
   */
  @Test
  public void testAudVerificationWhenValidAudButNotRequired() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    List<String> audList = new ArrayList<>();
    audList.add(aud);
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * A real signed token is used, so its third segment is a non-empty RSA signature.
   */
  @Test
  public void testJwtAuthenticatorExtractSignature() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    List<String> audList = new ArrayList<>();
    audList.add(aud);
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    // extractSignature is expected to equal the third segment of "header.payload.signature". The
    // dot is escaped because split takes a regular expression.
    Assertions.assertEquals(JwtAuthenticator.extractSignature(token), token.value().split("\\.")[2]);
  }

  /**
   * Algorithm "none" together with NO_CONSTRAINTS lets jose4j serialize without any key, leaving
   * the signature segment empty. UnverifiedJwtBearerToken accepts the string without verifying it,
   * and extractSignature must then give an empty string.
   */
  @Test
  public void testJwtAuthenticatorExtractEmptySignature() throws Exception {
    String sub = "test";
    String aud = "kafka";
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = new JsonWebSignature();
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.NONE);
    jws.setAlgorithmConstraints(AlgorithmConstraints.NO_CONSTRAINTS);
    jws.setPayload(claims.toJson());
    OAuthBearerToken token = new UnverifiedJwtBearerToken(jws.getCompactSerialization());
    Assertions.assertTrue(JwtAuthenticator.extractSignature(token).isEmpty());
  }

  /**
   * The claims are built by hand and never call setIssuedAt, so there is no iat. principalName
   * still comes from sub, but startTimeMs is expected to throw UnsupportedOperationException.
   */
  @Test
  public void testUnverifiedJwtBearerTokenIatUnsupported() throws Exception {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer("https://localhost");
    claims.setSubject("test");
    claims.setAudience("kafka");
    claims.setStringClaim("scope", "foo bar");
    claims.setGeneratedJwtId(16);
    claims.setExpirationTimeMinutesInTheFuture(10.0f);

    JsonWebSignature jws = new JsonWebSignature();
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.NONE);
    jws.setAlgorithmConstraints(AlgorithmConstraints.NO_CONSTRAINTS);
    jws.setPayload(claims.toJson());
    OAuthBearerToken token = new UnverifiedJwtBearerToken(jws.getCompactSerialization());
    Assertions.assertEquals("test", token.principalName());
    Assertions.assertThrows(UnsupportedOperationException.class, token::startTimeMs);
  }

  /**
   * A scope claim "foo bar" is present, yet scope() is still expected to throw, so the unverified
   * token does not expose scope at all.
   */
  @Test
  public void testUnverifiedJwtBearerTokenScopeUnsupported() throws Exception {
    String sub = "test";
    String aud = "kafka";
    JwtClaims claims = buildJwt(sub, aud);
    claims.setStringClaim("scope", "foo bar");

    JsonWebSignature jws = new JsonWebSignature();
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.NONE);
    jws.setAlgorithmConstraints(AlgorithmConstraints.NO_CONSTRAINTS);
    jws.setPayload(claims.toJson());
    OAuthBearerToken token = new UnverifiedJwtBearerToken(jws.getCompactSerialization());
    Assertions.assertEquals("test", token.principalName());
    Assertions.assertThrows(UnsupportedOperationException.class, token::scope);
  }

  /**
   * The token carries [kafka, notKafka] and the configuration [kafka]. One shared value is enough
   * for login to pass.
   */
  @Test
  public void testAudVerificationMultiAudMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    String aud2 = "notKafka";
    List<String> audList = new ArrayList<>();
    audList.add(aud);
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud, aud2);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * This is the reverse direction: the configuration lists two audiences, the token carries one,
   * and "kafka" is common to both.
   */
  @Test
  public void testAudVerificationMultiAudInJwtAuthenticatorMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    String aud2 = "notKafka";
    List<String> audList = new ArrayList<>(Arrays.asList(aud, aud2));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * Both sides list two values and overlap only on "kafka", which is expected to be enough.
   */
  @Test
  public void testAudVerificationMultiAudInAuthenticatorAndMultiAudInJwtMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String jwtAud1 = "kafka";
    String jwtAud2 = "test";
    List<String> audList = new ArrayList<>(Arrays.asList(jwtAud1, "notKafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, jwtAud1, jwtAud2);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * The token's [error, error1] shares nothing with [kafka, notKafka], so login is expected to
   * throw JwtVerificationException.
   */
  @Test
  public void testAudVerificationMultiAudInJwtAuthenticatorNoMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String jwtaud1 = "error";
    String jwtaud2 = "error1";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka", "notKafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, jwtaud1, jwtaud2);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  /**
   * The two-argument constructor configures no audiences, and a token without an aud claim logs
   * in.
   */
  @Test
  public void testAudVerificationEmptyAudWithEmptyAudInAuthenticatorAndJwt() throws Exception {
    String sub = "test";
    String kid = "k1";
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * The two-argument constructor again, but the token carries aud "kafka". It is still accepted,
   * since no audience is configured to compare against.
   */
  @Test
  public void testAudVerificationEmptyAudWithEmptyAudInAuthenticator() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * An empty configured list with the flag false accepts a token that has no aud claim.
   */
  @Test
  public void testAudVerificationEmptyAudWithMultiAudInAuthenticator() throws Exception {
    String sub = "test";
    String kid = "k1";
    List<String> audList = new ArrayList<>();
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * With the required flag true, a token lacking aud is rejected even though the configured list
   * is non-empty.
   */
  @Test
  public void testAudVerificationEmptyAudWithMultiAudInAuthenticatorAndAudRequired() throws Exception {
    String sub = "test";
    String kid = "k1";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka", "notKafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, true);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  /**
   * With the required flag true and "kafka" present on both sides, login succeeds.
   */
  @Test
  public void testAudVerificationMultiAudInAuthenticatorAndAudRequired() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    List<String> audList = new ArrayList<>(Arrays.asList(aud, "notKafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, true);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * With the required flag true and no overlap ("error" against [kafka, notKafka]), login is
   * rejected.
   */
  @Test
  public void testAudVerificationMultiAudInAuthenticatorAndAudRequiredNoMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "error";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka", "notKafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, true);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  /**
   * A null configured list with the required flag true still accepts aud "error". The test expects
   * a null list to skip audience matching whatever the flag says.
   */
  @Test
  public void testAudVerificationNoAudInAuthenticatorAndAudRequiredNoMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "error";
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, null, true);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * A null list and the flag true accept a token with no aud either, consistent with the case just
   * above.
   */
  @Test
  public void testAudVerificationNoAudInAuthenticatorAndNoAudAndAudRequiredMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, null, true);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  /**
   * The token lists two audiences and neither is "kafka", so login is rejected with the flag
   * false.
   */
  @Test
  public void testAudVerificationMultiAudNoMatch() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "notKafka";
    String aud2 = "alsoNotKafka";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, aud, aud2);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  /**
   * A null list with the flag false accepts a token without aud.
   */
  @Test
  public void testAudVerificationNullAud() throws Exception {
    String sub = "test";
    String kid = "k1";
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, null, false);

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  @Test
  public void testAudVerificationEmptyAud() throws Exception {
    String sub = "test";
    String kid = "k1";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub);
    // An explicitly empty aud array has nothing in common with [kafka], so login is expected to
    // fail even though audience is not marked required.
    claims.setAudience(Collections.emptyList());
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  /**
   * A single mismatched audience, "notKafka" against [kafka], is rejected.
   */
  @Test
  public void testAudVerificationInvalidAud() {
    String sub = "test";
    String kid = "k1";
    List<String> audList = new ArrayList<>(Arrays.asList("kafka"));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    JwtClaims claims = buildJwt(sub, "notKafka");
    JsonWebSignature jws = buildJws(claims, jwk);
    CloseableVerificationKeyResolver keyResolver = new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator = new JwtAuthenticator("https://localhost", keyResolver, audList, false);

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(jws.getCompactSerialization()));
  }

  @Test
  public void testJwtAuthenticatorRotatedValidationKey() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    List<String> audList = new ArrayList<>(Arrays.asList(aud));
    TestJwkProvider jwks = new TestJwkProvider();
    PublicJsonWebKey jwk = jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    CloseableVerificationKeyResolver keyResolver =
        new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator =
        new JwtAuthenticator("https://localhost", keyResolver, audList, false);
    JwtClaims claims = buildJwt(sub, aud);
    JsonWebSignature jws = buildJws(claims, jwk);
    // The token is serialized once, before rotation, so the same signed string is replayed after
    // the key set changes.
    String compactSerialization = jws.getCompactSerialization();

    // Initial validation key is known
    authenticator.login(compactSerialization);

    // After key rotation and a refresh, the token signed with the old key is rejected
    jwks.rotateJwk(kid);
    // The resolver reads only httpsJwks, and MockHttpGet reads the provider only when a fetch
    // happens, so this refresh is what makes the rotation visible.
    httpsJwks.syncRefresh();

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(compactSerialization)
    );
  }

  @Test
  public void testJwtAuthenticatorNewValidationKey() throws Exception {
    String sub = "test";
    String kid = "k1";
    String aud = "kafka";
    List<String> audList = new ArrayList<>(Arrays.asList(aud));
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent(kid);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    CloseableVerificationKeyResolver keyResolver =
        new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator =
        new JwtAuthenticator("https://localhost", keyResolver, audList, false);
    JwtClaims claims = buildJwt(sub, aud);
    // generateRsaJwk produces a key that is not in the served set until registerJwk is called
    // below.
    PublicJsonWebKey jwk = jwks.generateRsaJwk("newKid");
    JsonWebSignature jws = buildJws(claims, jwk);
    // Signed with a kid the set does not yet contain, so login is expected to surface the unknown
    // key as JwtVerificationException.
    String compactSerialization = jws.getCompactSerialization();

    // Initial validation key is unknown
    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(compactSerialization)
    );

    // After a refresh, the validation key is known
    jwks.registerJwk(jwk);
    // The refresh picks up the newly registered key. Without it the served set would still lack
    // "newKid".
    httpsJwks.syncRefresh();

    OAuthBearerToken token = authenticator.login(jws.getCompactSerialization());
    Assertions.assertEquals(sub, token.principalName());
  }

  @Test
  public void testJwtAuthenticatorRevokedValidationKey() throws Exception {
    String sub = "test";
    String kid = "k1";
    String kid2 = "k2";
    String aud = "kafka";
    List<String> audList = new ArrayList<>(Arrays.asList(aud));
    TestJwkProvider jwks = new TestJwkProvider();
    jwks.createJwkIfAbsent(kid);
    jwks.createJwkIfAbsent(kid2);
    AsyncHttpsJwks httpsJwks = newHttpsJwks(jwks);
    CloseableVerificationKeyResolver keyResolver =
        new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, true);
    JwtAuthenticator authenticator =
        new JwtAuthenticator("https://localhost", keyResolver, audList, false);
    JwtClaims claims = buildJwt(sub, aud);
    // The first login below succeeds only if createJwkIfAbsent hands back the key already stored
    // under k1, so this token is signed with the registered key.
    JsonWebSignature jws = buildJws(claims, jwks.createJwkIfAbsent(kid));
    String compactSerialization = jws.getCompactSerialization();
    // The second token carries the same claims but is signed with k2, and it is built before k1 is
    // deleted.
    JsonWebSignature jws2 = buildJws(claims, jwks.createJwkIfAbsent(kid2));

    // Ensure first key is valid before revocation
    OAuthBearerToken token = authenticator.login(compactSerialization);

    // After revocation and a refresh, the token is rejected
    jwks.deleteJwk(kid);
    httpsJwks.syncRefresh();

    Assertions.assertThrows(
        JwtVerificationException.class,
        () -> authenticator.login(compactSerialization)
    );

    // Revoked key should not impact the other key
    httpsJwks.syncRefresh();
    // The k2 token still logs in after k1 is deleted and the set is fetched again.
    OAuthBearerToken token2 = authenticator.login(jws2.getCompactSerialization());

    // The first token was obtained before revocation, so its principal remains checkable here.
    Assertions.assertEquals(sub, token.principalName());
    Assertions.assertEquals(sub, token2.principalName());
  }

  /**
   * Header-only JWS with an RSA SHA-256 algorithm, used by the tests where resolution is expected
   * to succeed.
   */
  private static JsonWebSignature newRsaJws(String kid) {
    return newJws(kid, AlgorithmIdentifiers.RSA_USING_SHA256);
  }

  /**
   * ECDSA P-256 variant, used to show that an algorithm mismatch blocks resolution.
   */
  private static JsonWebSignature newEcsJws(String kid) {
    return newJws(kid, AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256);
  }

  /**
   * Builds a JWS with headers only, no payload or key, which is all resolveKey is given in these
   * tests. A null kid fails fast. An empty kid means the kid header is omitted, which is how the
   * tests express "no kid".
   */
  private static JsonWebSignature newJws(String kid, String alg) {
    Objects.requireNonNull(kid);

    JsonWebSignature jws = new JsonWebSignature();
    jws.setAlgorithmHeaderValue(alg);
    // The jku header always points at host localhost, the same URL newHttpsJwks uses. The
    // JkuVerificationKeyResolver tests depend on that host when checking their whitelists.
    jws.setHeader("jku", "https://localhost/jwks.json");
    if (!kid.isEmpty()) {
      jws.setKeyIdHeaderValue(kid);
    }
    return jws;
  }

  /**
   * A thin wrapper that passes disambiguateJwk through. In the tests above, true lets a kid-less
   * JWS pick the single key, and two keys make it fail.
   */
  private static VerificationKeyResolver newKeyResolver(AsyncHttpsJwks httpsJwks,
                                                        boolean disambiguateJwk) {
    AsyncHttpsJwksVerificationKeyResolver keyResolver =
        new AsyncHttpsJwksVerificationKeyResolver(httpsJwks, disambiguateJwk);

    return keyResolver;
  }

  /**
   * Stands in for HTTP: it ignores the location and always answers 200 with a JSON content type.
   * The body is the provider's key set serialized at call time, so each fetch sees whatever the
   * provider holds at that moment.
   */
  public static class MockHttpGet implements SimpleGet {

    private final TestJwkProvider jwks;

    public MockHttpGet(TestJwkProvider jwks) {
      this.jwks = jwks;
    }

    @Override
    public SimpleResponse get(String location) {
      return new Response(
          200,
          "OK",
          Collections.singletonMap("Content-Type",
              Collections.singletonList("application/json")),
          jwks.getJsonWebKeySet().toJson()
      );
    }
  }

  /**
   * Wires a MockHttpGet over the given provider into an AsyncHttpsJwks for the localhost key-set
   * URL.
   */
  private static AsyncHttpsJwks newHttpsJwks(TestJwkProvider jwksProvider) {
    AsyncHttpsJwks httpsJwks = new AsyncHttpsJwks(new MockHttpGet(jwksProvider), "https://localhost/jwks.json", true, 0L);
    // The threshold is zeroed before the first refresh is performed below.
    httpsJwks.setRefreshReprieveThreshold(0L);
    // This initial refresh is why keys created before the call are resolvable without another
    // refresh. Keys added or changed later need an explicit syncRefresh.
    httpsJwks.syncRefresh();
    return httpsJwks;
  }

  /**
   * The issuer matches the one every JwtAuthenticator in this class is given. An iat of now and an
   * expiry ten minutes ahead give login a valid time window, and a random jti is added.
   */
  private JwtClaims buildJwt(String sub, String... aud) {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer("https://localhost");
    claims.setSubject(sub);
    // With no audience arguments the aud claim is left out entirely, which differs from setting an
    // empty array as one test does.
    if (aud.length > 0) {
      claims.setAudience(aud);
    }
    claims.setIssuedAt(NumericDate.now());
    claims.setExpirationTimeMinutesInTheFuture(10.0f);
    claims.setGeneratedJwtId();
    return claims;
  }

  /**
   * Returns the JWS ready to sign. jose4j signs only when getCompactSerialization is called, with
   * the private key set here.
   */
  private JsonWebSignature buildJws(JwtClaims claims, PublicJsonWebKey jwk) {
    JsonWebSignature jws = new JsonWebSignature();
    // As in newJws, an empty key id leaves the kid header out, so kid-less keys produce kid-less
    // tokens.
    if (!jwk.getKeyId().isEmpty()) {
      jws.setKeyIdHeaderValue(jwk.getKeyId());
    }
    // The algorithm is taken from the JWK itself, so the header always agrees with the key type
    // used for signing.
    jws.setAlgorithmHeaderValue(jwk.getAlgorithm());
    jws.setKey(jwk.getPrivateKey());
    jws.setHeader("jku", "https://localhost/jwks.json");
    // NO_CONSTRAINTS lets whatever algorithm the JWK names be used for signing without an
    // allow-list on this side.
    jws.setAlgorithmConstraints(AlgorithmConstraints.NO_CONSTRAINTS);
    jws.setPayload(claims.toJson());
    return jws;
  }
}
