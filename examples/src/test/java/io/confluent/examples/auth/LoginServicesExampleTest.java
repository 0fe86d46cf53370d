/*
 * Starts the LoginServicesExample Jetty server once in a temporary directory and builds a TLS
 * client that uses proxy.p12 as its key store and server.p12 as its trust store; both files are
 * read from that directory. Each test then sends Basic or Bearer requests to the /basic/, /jwt/,
 * /multi/ and /composite/ paths and checks status codes and bodies. Connector 0 is reached over
 * plain HTTP and connector 1 over HTTPS, with the client certificate. Bearer tokens come from
 * files in the same directory. The server and client are shared by all tests and stopped once at
 * the end.
 */
package io.confluent.examples.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class LoginServicesExampleTest {
  @TempDir
  static Path dir;
  static Server server;
  static HttpClient client;

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
    server = LoginServicesExample.start(dir, 0, 0);
    KeyStore proxy = load("proxy.p12");
    // This key manager is what the client presents over HTTPS. The composite test relies on it: a
    // request with no header comes back as user=CN=proxy.
    KeyManagerFactory keys = KeyManagerFactory.getInstance("PKIX");
    keys.init(proxy, LoginServicesExample.PASSWORD.toCharArray());
    TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
    trust.init(load("server.p12"));
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    client = HttpClient.newBuilder().sslContext(ssl).build();
  }

  private static KeyStore load(String name) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(dir.resolve(name))) {
      store.load(in, LoginServicesExample.PASSWORD.toCharArray());
    }
    return store;
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  private static HttpResponse<String> get(int connector, String path, String authorization)
      throws Exception {
    // Connector index 0 means plain HTTP and any other index means HTTPS. The actual port is read
    // back from the running connector, not fixed in advance.
    String scheme = connector == 0 ? "http" : "https";
    int port = ((ServerConnector) server.getConnectors()[connector]).getLocalPort();
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(scheme + "://127.0.0.1:" + port + path));
    if (authorization != null) {
      request.header("Authorization", authorization);
    }
    return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static int bearer(int connector, String path, String tokenFile) throws Exception {
    return get(connector, path, "Bearer " + Files.readString(dir.resolve(tokenFile))).statusCode();
  }

  private static String basic(String userInfo) {
    // getBytes uses the platform charset, which is enough for the ASCII user names and passwords
    // used here.
    return "Basic " + Base64.getEncoder().encodeToString(userInfo.getBytes());
  }

  @Test
  public void basicLoginTradesThePasswordForATokenAndCountsBothOutcomes() throws Exception {
    HttpResponse<String> good = get(0, "/basic/", basic("alice:alice-secret"));
    assertEquals(200, good.statusCode());
    assertEquals("user=alice\n", good.body());
    assertEquals(401, get(0, "/basic/", basic("alice:wrong")).statusCode());
    String metrics = get(0, "/metrics/", null).body();
    // The login counters belong to the shared server. Exactly one success and one failure are
    // expected, so no other test may call /basic/.
    assertTrue(metrics.contains("basic-success-login-count=1.0"), metrics);
    assertTrue(metrics.contains("basic-failed-login-count=1.0"), metrics);
  }

  @Test
  public void jwtLoginTakesRolesFromTheClustersClaimAndRefusesOtherKeys() throws Exception {
    assertEquals(200, bearer(0, "/jwt/", "token-confluent"));
    // A token for another cluster passes validation but grants no roles here, hence 403. A forged
    // token fails validation, hence 401.
    assertEquals(403, bearer(0, "/jwt/", "token-other-cluster"));
    assertEquals(401, bearer(0, "/jwt/", "token-forged"));
  }

  @Test
  public void multiJwtLoginRoutesByIssuer() throws Exception {
    assertEquals(200, bearer(0, "/multi/", "token-confluent"));
    assertEquals(200, bearer(0, "/multi/", "token-idp"));
    // A token from an issuer the server does not route is rejected as unauthenticated.
    assertEquals(401, bearer(0, "/multi/", "token-stranger"));
  }

  @Test
  public void compositeLoginChecksTheProxyClaimAgainstTheClientCertificate() throws Exception {
    assertEquals("user=CN=proxy\n", get(1, "/composite/", null).body());
    assertEquals(200, bearer(1, "/composite/", "token-proxy"));
    // A token whose proxy claim does not match the client certificate gets 401. The same good
    // token over plain HTTP, where there is no certificate, also gets 401.
    assertEquals(401, bearer(1, "/composite/", "token-proxy-mismatch"));
    assertEquals(401, bearer(0, "/composite/", "token-proxy"));
  }
}
