/*
 * Checks that each of the three cluster-link token login callback handlers refuses a metadata
 * server URL outside the allow list. It covers the case where the REST client is built directly
 * and the case where configure is driven from a JAAS entry. The allow-list system property is
 * cleared around every test, so each test runs with no allow list set and expects rejection on
 * that ground alone.
 */
package io.confluent.kafka.clients.plugins.auth.token;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.types.Password;
import org.apache.kafka.common.security.JaasContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ClusterLinkTokenLoginCallbackHandlersTest {
  @BeforeEach
  public void setUp() {
    // System properties are JVM-wide, so a value left behind by another test class would change
    // the outcome of these tests.
    System.clearProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls");
  }

  @AfterEach
  public void tearDown() {
    System.clearProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls");
  }

  /**
   * Puts the URL under the key the handlers read metadata server URLs from; the returned map stays
   * mutable.
   */
  private Map<String, Object> configsWithUrl(String url) {
    Map<String, Object> configs = new HashMap<>();
    configs.put("confluent.metadata.bootstrap.server.urls", url);
    return configs;
  }

  @Test
  public void testTokenUserWrapperValidatesUrl() {
    // Calls createRestClient directly, so only URL validation lies between the config and a
    // ConfigException.
    assertThrows(ConfigException.class,
        () -> new ClusterLinkTokenUserLoginCallbackHandler()
            .createRestClient(configsWithUrl("http://evil.example.com")));
  }

  @Test
  public void testTokenBearerWrapperValidatesUrl() {
    assertThrows(ConfigException.class,
        () -> new ClusterLinkTokenBearerLoginCallbackHandler()
            .createRestClient(configsWithUrl("http://evil.example.com")));
  }

  @Test
  public void testTokenCertificateWrapperValidatesUrl() {
    assertThrows(ConfigException.class,
        () -> new ClusterLinkTokenCertificateLoginCallbackHandler()
            .createRestClient(configsWithUrl("http://evil.example.com")));
  }

  @Test
  public void testConfigureRejectsDisallowedUrlEndToEnd() {
    ClusterLinkTokenUserLoginCallbackHandler handler = new ClusterLinkTokenUserLoginCallbackHandler();
    // The same JAAS map doubles as the client configs given to configure, so the URL reaches the
    // handler only through the metadataServerUrls option of the JAAS entry.
    Map<String, Object> jaasConfig = jaasWithUserPassUrl("user", "pass", "http://evil.example.com");
    assertThrows(ConfigException.class,
        () -> handler.configure(jaasConfig, "OAUTHBEARER",
            JaasContext.loadClientContext(jaasConfig).configurationEntries()));
  }

  private Map<String, Object> jaasWithUserPassUrl(String user, String pass, String url) {
    String jaas = "org.apache.kafka.common.security.oauthbearer.OAuthBearerLoginModule Required" +
        " username=\"" + user + "\"" +
        " password=\"" + pass + "\"" +
        " metadataServerUrls=\"" + url + "\";";
    Map<String, Object> configs = new HashMap<>();
    configs.put(SaslConfigs.SASL_JAAS_CONFIG, new Password(jaas));
    // The JAAS text is wrapped in Password, the type Kafka uses for SASL_JAAS_CONFIG values, and
    // the map is returned unmodifiable.
    return Collections.unmodifiableMap(configs);
  }
}
