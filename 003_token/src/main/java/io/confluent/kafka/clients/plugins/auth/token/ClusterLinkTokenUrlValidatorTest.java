/*
 * Pins down the allow-list rules of the metadata server URL validator. It reads a comma-separated
 * list of URLs from the map and checks them against the comma-separated
 * org.apache.kafka.sasl.oauthbearer.allowed.urls system property. The tests expect rejection when
 * the property is unset or lacks any one URL, and acceptance when every URL is listed or the
 * property is "*". Non-HTTP schemes must be rejected even under "*". The property is cleared
 * before and after each test so that no case sees another's setting.
 */
package io.confluent.kafka.clients.plugins.auth.token;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Map;

import org.apache.kafka.common.config.ConfigException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ClusterLinkTokenUrlValidatorTest {
  @BeforeEach
  public void setUp() {
    System.clearProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls");
  }

  @AfterEach
  public void tearDown() {
    System.clearProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls");
  }

  /**
   * Single immutable entry under the key the validator reads; several URLs go into one
   * comma-separated string.
   */
  private Map<String, ?> configsWithUrls(String urls) {
    return Collections.singletonMap(
        "confluent.metadata.bootstrap.server.urls", urls);
  }

  @Test
  public void testRejectsUrlNotInAllowList() {
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls",
        "http://allowed.example.com");

    assertThrows(ConfigException.class,
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("http://evil.example.com")));
  }

  @Test
  public void testRejectsWhenAllowListUnset() {
    // No property is set here, so an unset allow list must reject rather than allow everything.
    assertThrows(ConfigException.class,
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("http://mds.example.com")));
  }

  @Test
  public void testAllowsUrlInAllowList() {
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls",
        "http://mds.example.com");

    assertDoesNotThrow(
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("http://mds.example.com")));
  }

  @Test
  public void testWildcardAllowListAllowsAny() {
    // "*" as the whole property value is expected to admit any HTTP(S) host.
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls", "*");

    assertDoesNotThrow(
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("https://any.example.com")));
  }

  @Test
  public void testRejectsNonHttpScheme() {
    // The wildcard is set so that the file scheme is the only possible reason for rejection.
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls", "*");

    assertThrows(ConfigException.class,
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("file:///etc/passwd")));
  }

  @Test
  public void testRejectsListWhenOneEntryNotAllowed() {
    // Only the first of the two configured URLs is listed, so a single disallowed entry must fail
    // the whole list.
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls",
        "http://allowed.example.com");

    assertThrows(ConfigException.class,
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("http://allowed.example.com,http://evil.example.com")));
  }

  @Test
  public void testAllowsListWhenAllEntriesAllowed() {
    // Two listed entries match the two configured URLs one for one, e.g. a.example.com and
    // b.example.com both found.
    System.setProperty("org.apache.kafka.sasl.oauthbearer.allowed.urls",
        "http://a.example.com,http://b.example.com");

    assertDoesNotThrow(
        () -> ClusterLinkTokenUrlValidator.validateAllowedMetadataServerUrls(
            configsWithUrls("http://a.example.com,http://b.example.com")));
  }
}
