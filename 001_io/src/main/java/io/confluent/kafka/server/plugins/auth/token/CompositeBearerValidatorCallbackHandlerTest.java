/*
 * Tests CompositeBearerValidatorCallbackHandler with two kinds of tokens. One kind is signed
 * locally by TokenTestUtils and checked against a public key file. The other kind is fetched from
 * an identity provider container via client credentials and checked against its JWKS endpoint. The
 * container starts once for the class. Each test rebuilds the SASL config map that points at the
 * JWKS endpoint, builds a handler from JAAS options plus that map, and passes one token through an
 * OAuthBearerValidatorCallback. The expected error text shows which path rejected the token:
 * "Authentication failed" for the public-key path and "invalid_token" for the IdP path.
 */
package io.confluent.kafka.server.plugins.auth.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.confluent.kafka.test.utils.TokenTestUtils;
import io.confluent.security.authentication.http.HttpClient;

import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.Form;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.security.authenticator.TestJaasConfig;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerValidatorCallback;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CompositeBearerValidatorCallbackHandlerTest {

  /**
   * Starts null in each test instance; baseOptions creates a token on demand, so the public key
   * path in the options always matches the key that signed this token.
   */
  private TokenTestUtils.JwsContainer jwsContainer;
  private final String defaultIssuer = "Confluent";
  private String defaultSubject = "Customer";
  /**
   * Error status expected when the token reaches the public-key validation path.
   */
  private static final String CONFLUENT_VALIDATOR_ERROR_MESSAGE = "Authentication failed";
  /**
   * Error status expected when the token reaches the JWKS/IdP validation path.
   */
  private static final String IDP_VALIDATOR_ERROR_MESSAGE = "invalid_token";
  private static final String REALM_CONFIG_PATH = "/CompositeBearerValidatorRealm.json";
  private Map<String, Object> configs;
  /**
   * Static so a single IdP container serves every test in the class; it loads its realm from the
   * classpath resource above.
   */
  private static final IdentityProviderService IDP_SERVICE = new IdentityProviderService(REALM_CONFIG_PATH);

  @BeforeAll
  public static void beforeAll() {
    // The timeout must be set before start, since start waits for the container to come up.
    IDP_SERVICE.setStartupTimeout(Duration.ofMinutes(20));
    IDP_SERVICE.start();
  }

  @AfterAll
  public static void afterAll() {
    IDP_SERVICE.shutdown();
    // Removes the system property set in setUp so it does not reach later test classes in the same
    // JVM.
    System.clearProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls");
  }

  @BeforeEach
  public void setUp() throws Exception {
    // A fresh map per test, because some tests change entries before building the handler.
    configs = new HashMap<>();
    configs.put(SaslConfigs.SASL_OAUTHBEARER_JWKS_ENDPOINT_URL, IDP_SERVICE.getJwksEndpoint());
    configs.put(SaslConfigs.SASL_OAUTHBEARER_EXPECTED_AUDIENCE, "account");
    // Lists the container's JWKS endpoint as an allowed URL for Kafka's OAuth bearer support.
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls", IDP_SERVICE.getJwksEndpoint());
  }

  @AfterEach
  public void tearDown() {
  }

  @Test
  public void testAttachesConfluentJws() throws Exception {
    jwsContainer = TokenTestUtils.setUpJws(36000, defaultIssuer, defaultSubject);

    // baseOptions reuses the container created just above, so the handler is configured with this
    // token's public key.
    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.token());
    // On success the callback's token carries the raw compact string passed in.
    assertEquals(jwsContainer.getJwsToken(), callback.token().value());
    assertNull(callback.errorStatus());
  }

  @Test
  public void testAttachesIdpJws() throws Exception {
    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());

    // Get JWT from IdP
    String idpJwt = getJwtFromIdp("clusterAdmin1", "clusterAdmin1");
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(idpJwt);
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.token());
    assertEquals(idpJwt, callback.token().value());
    assertNull(callback.errorStatus());
  }

  @Test
  public void testConfigureRaisesExceptionWhenInvalidKeyPath() throws Exception {
    jwsContainer = TokenTestUtils.setUpJws(36000, defaultIssuer, defaultSubject);

    Map<String, String> options = baseOptions();
    // Appending "/invalid!" to the path of a regular file gives a path that cannot exist, so
    // configure must fail with ConfigException.
    options.put("publicKeyPath", jwsContainer.getPublicKeyFile().getAbsolutePath() + "/invalid!");
    assertThrows(ConfigException.class, () -> createCallbackHandler(options));
  }

  @Test
  public void testConfigureRaisesExceptionWhenInvalidJWKSUrl() throws Exception {
    Map<String, String> options = baseOptions();
    // This works even though options were built first, because createCallbackHandler reads the
    // configs field at call time and so sees the bad JWKS URL "xyz".
    configs.put(SaslConfigs.SASL_OAUTHBEARER_JWKS_ENDPOINT_URL, "xyz");
    assertThrows(ConfigException.class, () -> createCallbackHandler(options));
  }

  @Test
  public void testErrorWhenInvalidConfluentJws() throws Exception {
    jwsContainer = TokenTestUtils.setUpJws(36000, defaultIssuer, defaultSubject);
    // Overwrites the public key file with an unrelated key before the handler is built, so the
    // signature check fails.
    TokenTestUtils.writePemFile(jwsContainer.getPublicKeyFile(),
            TokenTestUtils.generateKeyPair().getPublic());

    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(CONFLUENT_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  @Test
  public void testErrorWhenInvalidIdpJws() throws Exception {
    // Using an AWS JWT here
    jwsContainer = TokenTestUtils.setUpJws(36000, "AWS", defaultSubject);

    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(IDP_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  @Test
  public void testErrorWhenExpiredConfluentJws() throws Exception {
    // Sleeping 100 after a lifetime of 50 leaves the token expired before the handler sees it.
    jwsContainer = TokenTestUtils.setUpJws(50, defaultIssuer, defaultSubject);
    Thread.sleep(100);
    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(CONFLUENT_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  @Test
  public void testErrorWhenExpiredIdpJws() throws Exception {
    String idpJwt = getJwtFromIdp("clusterAdmin1", "clusterAdmin1");
    // The wait must be longer than the token lifetime set in the realm file, or the token would
    // still validate.
    Thread.sleep(40000); // Wait for the IdP-issued token to expire

    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());

    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(idpJwt);
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(IDP_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  @Test
  public void testErrorIfMissingSubject() throws Exception {
    // A null subject produces a token without a subject, which must be rejected.
    jwsContainer = TokenTestUtils.setUpJws(36000, defaultIssuer, null);

    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(CONFLUENT_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  @Test
  public void testErrorIfNoExpirationTime() throws Exception {
    // A null lifetime produces a token without an expiration time, which must be rejected.
    jwsContainer = TokenTestUtils.setUpJws(null, defaultIssuer, defaultSubject);

    CompositeBearerValidatorCallbackHandler callbackHandler = createCallbackHandler(baseOptions());
    OAuthBearerValidatorCallback callback = new OAuthBearerValidatorCallback(jwsContainer.getJwsToken());
    callbackHandler.handle(new Callback[] {callback});
    assertNotNull(callback.errorStatus());
    assertEquals(CONFLUENT_VALIDATOR_ERROR_MESSAGE, callback.errorStatus());
  }

  /**
   * Builds a JAAS entry named "Kafka" for OAuthBearerLoginModule with the given options and runs
   * the configs field through the client SASL ConfigDef, so unset SASL settings get their
   * defaults. The handler is then configured with the first entry of "Kafka".
   */
  private CompositeBearerValidatorCallbackHandler createCallbackHandler(Map<String, ?> options) {

    TestJaasConfig config = new TestJaasConfig();
    config.createOrUpdateEntry("Kafka", "org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule",
            options);
    ConfigDef configDef = new ConfigDef();
    SaslConfigs.addClientSaslSupport(configDef);
    AbstractConfig configsWithDefaults = new AbstractConfig(configDef, configs);
    CompositeBearerValidatorCallbackHandler callbackHandler = new CompositeBearerValidatorCallbackHandler();
    callbackHandler.configure(configsWithDefaults.values(), OAuthBearerLoginModule.OAUTHBEARER_MECHANISM,
            Collections.singletonList(config.getAppConfigurationEntry("Kafka")[0]));
    return callbackHandler;
  }

  private Map<String, String> baseOptions() throws Exception {
    if (jwsContainer == null) {
      jwsContainer = TokenTestUtils.setUpJws(36000, defaultIssuer, defaultSubject);
    }
    Map<String, String> options = new HashMap<>();
    options.put("publicKeyPath",
            jwsContainer.getPublicKeyFile().getAbsolutePath());
    // Joining no elements yields an empty audience option.
    options.put("audience", String.join(","));
    return options;
  }

  /**
   * Performs an OAuth client-credentials grant: the id and secret go as HTTP Basic credentials,
   * "id:secret" Base64-encoded in UTF-8, and the form body carries only grant_type.
   */
  private String getJwtFromIdp(String clientId, String clientSecret) throws Exception {
    String encodedCredentials = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
    Form payload = new Form().param("grant_type", "client_credentials");
    HttpClient httpClient = HttpClient.builder().build();

    // The asynchronous request is blocked on by get(); the access_token field of the JSON reply is
    // returned, or null if the reply lacks it.
    return httpClient.target(URI.create(IDP_SERVICE.getTokenEndpoint()))
            .request()
            .header(HttpHeaders.AUTHORIZATION, "Basic " + encodedCredentials)
            .accept(MediaType.APPLICATION_JSON)
            .rx()
            .post(Entity.entity(payload, MediaType.APPLICATION_FORM_URLENCODED))
            .thenApply(response -> response.readEntity(Map.class))
            .thenApply(map -> (String) map.get("access_token"))
            .toCompletableFuture()
            .get();
  }


}
