/*
 * Tests the certificate-based token login callback handler. Configure reads SSL client settings
 * and a JAAS entry, and handle then logs in through a REST client to fill an
 * OAuthBearerTokenCallback. The handler is spied and createRestClient is stubbed to return a mock
 * RestClient whose login yields a fixed token, so no network call happens and the configs passed
 * to the client can be captured. Configure must throw ConfigException when metadataServerUrls is
 * missing, when username/password or authenticationToken options are given, or when
 * ssl.keystore.location is absent. Handle must throw IllegalStateException before configure has
 * run.
 */
package io.confluent.kafka.clients.plugins.auth.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import io.confluent.kafka.common.multitenant.oauth.OAuthBearerJwsToken;
import io.confluent.security.auth.client.rest.RestClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.Callback;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.types.Password;
import org.apache.kafka.common.security.JaasContext;
import org.apache.kafka.common.security.auth.SaslExtensionsCallback;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;
import org.apache.kafka.common.security.oauthbearer.OAuthBearerTokenCallback;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

public class TokenCertificateLoginCallbackHandlerTest {
  /**
   * Token returned by the mocked login; its value "Token" is what the callback must end up
   * holding.
   */
  private OAuthBearerToken token;

  @BeforeEach
  public void setUp() {
    this.token = new OAuthBearerJwsToken("Token", Collections.emptySet(), -1, "", -1);
  }

  @Test
  public void testHandleRaisesExceptionIfNotConfigured() {
    TokenCertificateLoginCallbackHandler callbackHandler = new TokenCertificateLoginCallbackHandler();
    // No configure call precedes handle, which is exactly the state under test.
    assertThrows(IllegalStateException.class, () -> callbackHandler.handle(new Callback[]{new SaslExtensionsCallback()}));
  }

  @Test
  public void testAttachesToCallback() throws Exception {
    Map<String, String> configs = new HashMap<>();
    // A keystore location must be present for configure to succeed, as the missing-keystore test
    // shows.
    configs.put("ssl.keystore.location", "keystore-location");
    RestClient mockClient = mock(RestClient.class);
    when(mockClient.login()).thenReturn(this.token);
    TokenCertificateLoginCallbackHandler callbackHandler = spy(TokenCertificateLoginCallbackHandler.class);
    // doReturn is used on the spy because when(spy.createRestClient(...)) would run the real
    // method while stubbing.
    doReturn(mockClient).when(callbackHandler).createRestClient(any());
    OAuthBearerTokenCallback tokenCallback = new OAuthBearerTokenCallback();
    Map<String, Object> jaasConfig = buildClientJassConfigText("", "http://url1.com");
    callbackHandler.configure(configs,
        OAuthBearerLoginModule.OAUTHBEARER_MECHANISM, JaasContext.loadClientContext(jaasConfig).configurationEntries());
    // Handle logs in through the client obtained during configure, so the mock's token flows into
    // the callback.
    callbackHandler.handle(new Callback[]{tokenCallback});
    assertEquals("Token", tokenCallback.token().value());
    // Default verify means createRestClient ran exactly once across configure and handle.
    verify(callbackHandler).createRestClient(any());
  }

  @Test
  public void testConfigureRaisesExceptionOnMissingAuthServiceConfig() {
    Map<String, String> configs = new HashMap<>();
    configs.put("ssl.keystore.location", "keystore-location");
    TokenCertificateLoginCallbackHandler callbackHandler = new TokenCertificateLoginCallbackHandler();
    // Both arguments are empty, so the JAAS entry has no options at all and no metadata server
    // URL.
    Map<String, Object> jaasConfig = buildClientJassConfigText("", "");
    assertThrows(ConfigException.class,
        () -> callbackHandler.configure(configs,
            OAuthBearerLoginModule.OAUTHBEARER_MECHANISM, JaasContext.loadClientContext(jaasConfig).configurationEntries()));
  }

  @Test
  public void testConfigureRaisesExceptionForAuthUserConfigs() {
    TokenCertificateLoginCallbackHandler callbackHandler = new TokenCertificateLoginCallbackHandler();
    // The JAAS map is also passed as the client configs, so it carries no keystore location
    // either; the test requires only some ConfigException.
    Map<String, Object> jaasConfig = buildClientJassConfigText("user", "password", "http://url1.com");
    assertThrows(ConfigException.class,
        () -> callbackHandler.configure(jaasConfig,
            OAuthBearerLoginModule.OAUTHBEARER_MECHANISM, JaasContext.loadClientContext(jaasConfig).configurationEntries()));
  }

  @Test
  public void testConfigureRaisesExceptionForAuthTokenConfigs() {
    TokenCertificateLoginCallbackHandler callbackHandler = new TokenCertificateLoginCallbackHandler();
    // Same setup as the user/password case but with the authenticationToken option instead.
    Map<String, Object> jaasConfig = buildClientJassConfigText("token", "http://url1.com");
    assertThrows(ConfigException.class,
        () -> callbackHandler.configure(jaasConfig, OAuthBearerLoginModule.OAUTHBEARER_MECHANISM,
            JaasContext.loadClientContext(jaasConfig).configurationEntries()));
  }

  @Test
  public void testConfigureRaisesExceptionOnMissingKeystoreLocation() {
    TokenCertificateLoginCallbackHandler callbackHandler = new TokenCertificateLoginCallbackHandler();
    // The JAAS entry itself is like the passing tests, while the configs (the JAAS map) lack
    // ssl.keystore.location.
    Map<String, Object> jaasConfig = buildClientJassConfigText("", "http://url1.com");
    assertThrows(ConfigException.class,
        () -> callbackHandler.configure(jaasConfig,
            OAuthBearerLoginModule.OAUTHBEARER_MECHANISM, JaasContext.loadClientContext(jaasConfig).configurationEntries()));
  }

  @Test
  public void testConfiguresRestClientWithSSLConfigs() throws Exception {
    Map<String, String> configs = new HashMap<>();
    // Both truststore and keystore locations are set to check that each one reaches the REST
    // client.
    configs.put("ssl.truststore.location", "truststore-location");
    configs.put("ssl.keystore.location", "keystore-location");
    RestClient mockClient = mock(RestClient.class);
    when(mockClient.login()).thenReturn(this.token);
    TokenCertificateLoginCallbackHandler callbackHandler = spy(TokenCertificateLoginCallbackHandler.class);
    doReturn(mockClient).when(callbackHandler).createRestClient(any());
    OAuthBearerTokenCallback tokenCallback = new OAuthBearerTokenCallback();
    Map<String, Object> jaasConfig = buildClientJassConfigText("", "http://url1.com");
    callbackHandler.configure(configs, OAuthBearerLoginModule.OAUTHBEARER_MECHANISM, JaasContext.loadClientContext(jaasConfig).configurationEntries());
    callbackHandler.handle(new Callback[]{tokenCallback});
    assertEquals("Token", tokenCallback.token().value());
    // Captures the config map handed to createRestClient so the SSL settings can be compared with
    // those given to configure.
    ArgumentCaptor<Map<String, Object>> captor = ArgumentCaptor.forClass(Map.class);
    verify(callbackHandler).createRestClient(captor.capture());
    Map<String, Object> capturedConfig = captor.getValue();
    assertEquals("truststore-location", capturedConfig.get("ssl.truststore.location"));
    assertEquals("keystore-location", capturedConfig.get("ssl.keystore.location"));
  }

  /**
   * Builds a JAAS config for OAuthBearerLoginModule, adding username, password and
   * metadataServerUrls options only when the matching argument is non-null and non-empty.
   */
  private Map<String, Object> buildClientJassConfigText(String user, String pass, String authServer) {
    String jaasConfigText = "org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule Required";
    if (user != null && !user.isEmpty())
      jaasConfigText = jaasConfigText + " username=\"" + this.token + "\"";
    if (pass != null && !pass.isEmpty())
      jaasConfigText = jaasConfigText + " password=\"" + this.token + "\"";
    if (authServer != null && !authServer.isEmpty())
      jaasConfigText = jaasConfigText + " metadataServerUrls=\"" + authServer + "\"";
    // The trailing semicolon closes the login-module entry, which the JAAS parser requires.
    jaasConfigText = jaasConfigText + ";";
    Map<String, Object> tmp = new HashMap<>();
    tmp.put(SaslConfigs.SASL_JAAS_CONFIG, new Password(jaasConfigText));
    // Returned unmodifiable, with the text wrapped in Password as Kafka expects for
    // SASL_JAAS_CONFIG.
    return Collections.unmodifiableMap(tmp);
  }

  /**
   * Like the three-argument builder, but with an authenticationToken option in place of username
   * and password.
   */
  private Map<String, Object> buildClientJassConfigText(String token, String authServer) {
    String jaasConfigText = "org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule Required";
    if (token != null && !token.isEmpty())
      jaasConfigText = jaasConfigText + " authenticationToken=\"" + token + "\"";
    if (authServer != null && !authServer.isEmpty())
      jaasConfigText = jaasConfigText + " metadataServerUrls=\"" + authServer + "\"";
    jaasConfigText = jaasConfigText + ";";
    Map<String, Object> tmp = new HashMap<>();
    tmp.put(SaslConfigs.SASL_JAAS_CONFIG, new Password(jaasConfigText));
    return Collections.unmodifiableMap(tmp);
  }
}
