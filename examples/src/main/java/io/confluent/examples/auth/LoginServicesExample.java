package io.confluent.examples.auth;

import io.confluent.common.security.auth.CertificatePrincipal;
import io.confluent.common.security.jetty.CompositeLoginService;
import io.confluent.common.security.jetty.JwtLoginService;
import io.confluent.common.security.jetty.MdsBasicLoginService;
import io.confluent.common.security.jetty.MultiJwtLoginService;
import io.confluent.common.security.metrics.MetricsContainer;
import io.confluent.rest.auth.BearerAuthenticator;
import io.confluent.security.auth.client.rest.RestClient;
import io.confluent.security.auth.client.rest.TokenEndpoint;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.security.auth.Subject;

import org.apache.kafka.common.metrics.Metrics;
import org.eclipse.jetty.security.AuthenticationState;
import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.Constraint;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.UserIdentity;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.Session;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

/**
 * Does the REST server's part for the Jetty login services: a Jetty server on 127.0.0.1 with one
 * path per login service, each behind its own security handler, plus the metadata server's token
 * endpoint (stand-in). It writes to its folder the keys and tokens the README's curl commands use.
 * Usage: LoginServicesExample DIR HTTP_PORT HTTPS_PORT
 */
public class LoginServicesExample {
  /**
   * CONFLUENT_ISSUER names the issuer both in tokens signed with the Confluent key and in the JWT
   * login services that check them; IDP_ISSUER does the same for the second key in /multi.
   */
  public static final String CONFLUENT_ISSUER = "https://mds.local";
  public static final String IDP_ISSUER = "https://idp.local";
  /**
   * Store password for both PKCS12 files, used by keytool when making them and by the TLS context
   * when opening them.
   */
  public static final String PASSWORD = "changeit";
  private static final String REALM = "mds";

  public static void main(String[] args) throws Exception {
    // Arguments are the directory, the HTTP port and the HTTPS port; missing or non-numeric ones
    // fail here before anything starts.
    Server server = start(Path.of(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    System.out.println("Login services on http://127.0.0.1:" + args[1] + " and https://127.0.0.1:"
        + args[2] + " (/basic /jwt /multi /composite /metrics); tokens in " + args[0]);
    // Blocks the main thread until the server stops.
    server.join();
  }

  public static Server start(Path dir, int port, int tlsPort) throws Exception {
    Files.createDirectories(dir);
    // New key pairs are made on every start, so the PEM and token files are rewritten, and those
    // from an earlier run no longer match. The stranger key's public half reaches no login
    // service.
    KeyPair confluentKey = rsaKeyPair();
    KeyPair idpKey = rsaKeyPair();
    KeyPair strangerKey = rsaKeyPair();
    Path pem = dir.resolve("confluent-public.pem");
    // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, and the MIME encoder wraps them in
    // 76-character lines as PEM expects.
    Files.writeString(pem, "-----BEGIN PUBLIC KEY-----\n"
        + Base64.getMimeEncoder().encodeToString(confluentKey.getPublic().getEncoded())
        + "\n-----END PUBLIC KEY-----\n");
    writeTokens(dir, confluentKey, idpKey, strangerKey);

    TokenEndpoint tokenEndpoint =
        new TokenEndpoint(0, Map.of("alice", "alice-secret"), confluentKey.getPrivate(), CONFLUENT_ISSUER);
    Metrics metrics = new Metrics();
    MetricsContainer metricsContainer = new MetricsContainer(metrics);
    // The only service pointed at the token endpoint, through the metadata URL setting.
    LoginService basic = new MdsBasicLoginService(
        Map.of(RestClient.METADATA_URLS_CONFIG, tokenEndpoint.url()), REALM)
        .withMetricsContainer(metricsContainer);
    // Reads the public key from the PEM file, which is why the file is written before this point;
    // the other JWT services get the key object directly.
    LoginService jwt = new JwtLoginService(REALM, CONFLUENT_ISSUER, pem.toString(), "clusters")
        .withMetricsContainer(metricsContainer, CONFLUENT_ISSUER);
    LoginService multi = new MultiJwtLoginService(
        new JwtLoginService(REALM, CONFLUENT_ISSUER, List.of(confluentKey.getPublic()), "clusters"),
        new JwtLoginService(REALM, IDP_ISSUER, List.of(idpKey.getPublic()), "clusters"));
    LoginService composite = new CompositeLoginService(
        new JwtLoginService(REALM, CONFLUENT_ISSUER, List.of(confluentKey.getPublic()), "clusters"),
        new CertificateLoginService(), true, true);

    Server server = new Server();
    server.addBean(tokenEndpoint);
    ServerConnector http = new ServerConnector(server);
    http.setHost("127.0.0.1");
    http.setPort(port);
    server.addConnector(http);
    server.addConnector(tlsConnector(server, dir, tlsPort));
    // Requests are routed by context path. /jwt requires role lkc-1 while the others take any
    // authenticated user, and /metrics has no security handler.
    server.setHandler(new ContextHandlerCollection(
        secured("/basic", new BasicAuthenticator(), basic, Constraint.ANY_USER),
        secured("/jwt", new BearerAuthenticator(), jwt, Constraint.from("lkc-1")),
        secured("/multi", new BearerAuthenticator(), multi, Constraint.ANY_USER),
        secured("/composite", new BearerAuthenticator(), composite, Constraint.ANY_USER),
        new ContextHandler(new Handler.Abstract() {
          @Override
          public boolean handle(Request request, Response response, Callback callback) {
            StringBuilder body = new StringBuilder();
            metrics.metrics().forEach((name, metric) -> {
              // Only the login services' group is listed, leaving out the other metrics the same
              // Metrics instance holds.
              if (name.group().equals(MetricsContainer.GROUP)) {
                body.append(name.name()).append('=').append(metric.metricValue()).append('\n');
              }
            });
            // last=true ends the response, and the callback is completed by the write.
            response.write(true, StandardCharsets.UTF_8.encode(body.toString()), callback);
            return true;
          }
        }, "/metrics")));
    server.start();
    return server;
  }

  private static ContextHandler secured(String path, Authenticator authenticator,
                                        LoginService loginService, Constraint constraint) {
    SecurityHandler.PathMapped security = new SecurityHandler.PathMapped();
    security.put("/*", constraint);
    security.setAuthenticator(authenticator);
    security.setLoginService(loginService);
    security.setHandler(new Handler.Abstract() {
      @Override
      public boolean handle(Request request, Response response, Callback callback) {
        // The constraint lets only authenticated requests reach this handler, so a principal is
        // present.
        String user = AuthenticationState.getUserPrincipal(request).getName();
        response.write(true, StandardCharsets.UTF_8.encode("user=" + user + "\n"), callback);
        return true;
      }
    });
    return new ContextHandler(security, path);
  }

  /**
   * TLS with a server key and, wanted but not needed, a client certificate (CN=proxy) that the
   * server trusts; both are made with keytool on the first run.
   */
  private static ServerConnector tlsConnector(Server server, Path dir, int port) throws Exception {
    // The server presents its own self-signed key. The proxy store doubles as the trust store, so
    // the self-signed CN=proxy certificate is the one client certificate trusted.
    Path serverStore = keyStore(dir, "server", "CN=localhost");
    Path proxyStore = keyStore(dir, "proxy", "CN=proxy");
    SslContextFactory.Server ssl = new SslContextFactory.Server();
    ssl.setKeyStorePath(serverStore.toString());
    ssl.setKeyStorePassword(PASSWORD);
    ssl.setTrustStorePath(proxyStore.toString());
    ssl.setTrustStorePassword(PASSWORD);
    // Wanted, not needed: a handshake without a client certificate still succeeds, and such
    // requests then carry no certificate credentials.
    ssl.setWantClientAuth(true);
    HttpConfiguration https = new HttpConfiguration();
    SecureRequestCustomizer customizer = new SecureRequestCustomizer();
    customizer.setSniHostCheck(false);
    https.addCustomizer(customizer);
    ServerConnector connector = new ServerConnector(server,
        new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
    connector.setHost("127.0.0.1");
    connector.setPort(port);
    return connector;
  }

  private static Path keyStore(Path dir, String name, String dname) throws Exception {
    Path store = dir.resolve(name + ".p12");
    // An existing store is reused as it is, so only removing the file makes keytool create a new
    // one, valid for 30 days.
    if (!Files.exists(store)) {
      Process keytool = new ProcessBuilder(
          Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
          "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", dname, "-validity", "30",
          "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", PASSWORD)
          .inheritIO().start();
      // waitFor blocks until keytool exits; any nonzero exit stops start with an exception.
      if (keytool.waitFor() != 0) {
        throw new IllegalStateException("keytool failed for " + store);
      }
    }
    return store;
  }

  /**
   * token-confluent and token-other-cluster differ only in the clusters claim. token-forged claims
   * the Confluent issuer but is signed with the stranger key, and token-idp uses the second issuer
   * and key. The two proxy tokens carry a cp_proxy claim that does or does not equal the client
   * certificate's CN=proxy.
   */
  private static void writeTokens(Path dir, KeyPair confluentKey, KeyPair idpKey,
                                  KeyPair strangerKey) throws Exception {
    Files.writeString(dir.resolve("token-confluent"),
        token(confluentKey, CONFLUENT_ISSUER, Map.of("clusters", List.of("lkc-1"), "orgResourceId", "org-1")));
    Files.writeString(dir.resolve("token-other-cluster"),
        token(confluentKey, CONFLUENT_ISSUER, Map.of("clusters", List.of("lkc-2"))));
    Files.writeString(dir.resolve("token-forged"),
        token(strangerKey, CONFLUENT_ISSUER, Map.of("clusters", List.of("lkc-1"))));
    Files.writeString(dir.resolve("token-idp"), token(idpKey, IDP_ISSUER, Map.of()));
    Files.writeString(dir.resolve("token-stranger"), token(strangerKey, "https://stranger.local", Map.of()));
    Files.writeString(dir.resolve("token-proxy"),
        token(confluentKey, CONFLUENT_ISSUER, Map.of("cp_proxy", "CN=proxy")));
    Files.writeString(dir.resolve("token-proxy-mismatch"),
        token(confluentKey, CONFLUENT_ISSUER, Map.of("cp_proxy", "CN=someone-else")));
  }

  private static String token(KeyPair key, String issuer, Map<String, Object> claims)
      throws Exception {
    // Every token has subject alice, an issue time of now and an expiry 24 * 60 = 1440 minutes
    // later; the extra claims are added afterwards.
    JwtClaims jwtClaims = new JwtClaims();
    jwtClaims.setIssuer(issuer);
    jwtClaims.setSubject("alice");
    jwtClaims.setIssuedAtToNow();
    jwtClaims.setExpirationTimeMinutesInTheFuture(24 * 60);
    claims.forEach(jwtClaims::setClaim);
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(jwtClaims.toJson());
    jws.setKey(key.getPrivate());
    // Signed RS256 with the given private key, so verification needs the matching public key.
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }

  private static KeyPair rsaKeyPair() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    return generator.generateKeyPair();
  }

  /**
   * The REST server's certificate login: the TLS layer has checked the client certificate, so
   * its subject becomes the principal.
   */
  public static class CertificateLoginService extends AbstractLifeCycle implements LoginService {
    private IdentityService identityService = new DefaultIdentityService();

    @Override
    public String getName() {
      return REALM;
    }

    @Override
    public UserIdentity login(String username, Object credentials, Request request,
                              Function<Boolean, Session> getOrCreateSession) {
      // Credentials of any other type give null, which is a failed login.
      if (!(credentials instanceof X509Certificate)) {
        return null;
      }
      CertificatePrincipal principal = new CertificatePrincipal((X509Certificate) credentials);
      Subject subject = new Subject();
      subject.getPrincipals().add(principal);
      // No roles are given, so such users satisfy ANY_USER but no role constraint like the one on
      // /jwt.
      return identityService.newUserIdentity(subject, principal, new String[0]);
    }

    @Override
    public boolean validate(UserIdentity user) {
      // Returns true for every identity, so nothing is rechecked after login.
      return true;
    }

    @Override
    public IdentityService getIdentityService() {
      return identityService;
    }

    @Override
    public void setIdentityService(IdentityService identityService) {
      this.identityService = identityService;
    }

    /**
     * Nothing to release, since the service keeps no per-user state.
     */
    @Override
    public void logout(UserIdentity user) {
    }
  }
}
