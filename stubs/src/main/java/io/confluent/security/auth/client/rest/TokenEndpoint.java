// Stand-in for the metadata server's authenticate endpoint: a JDK HTTP server on 127.0.0.1 that
// checks HTTP Basic user and password against its own table and answers with a signed JWT.
package io.confluent.security.auth.client.rest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Map;

import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

public class TokenEndpoint implements AutoCloseable {
  /**
   * Each token lasts a fixed hour here; the metadata server takes the lifetime from its
   * configuration.
   */
  private static final int LIFETIME_MINUTES = 60;

  private final HttpServer server;
  private final Map<String, String> passwords;
  private final PrivateKey signingKey;
  private final String issuer;

  public TokenEndpoint(int port, Map<String, String> passwords, PrivateKey signingKey,
                       String issuer) throws IOException {
    this.passwords = passwords;
    this.signingKey = signingKey;
    this.issuer = issuer;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext(RestClient.AUTHENTICATE_PATH, this::authenticate);
    server.start();
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void authenticate(HttpExchange exchange) throws IOException {
    String user = checkedUser(exchange.getRequestHeaders().getFirst("Authorization"));
    int status = 401;
    String body = "{\"error_code\":401,\"message\":\"Unauthorized\"}";
    if (user != null) {
      try {
        body = "{\"auth_token\":\"" + sign(user) + "\",\"token_type\":\"Bearer\",\"expires_in\":"
            + LIFETIME_MINUTES * 60 + "}";
        status = 200;
      } catch (Exception e) {
        status = 500;
        body = "{\"error_code\":500}";
      }
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  private String checkedUser(String authorization) {
    if (authorization == null || !authorization.startsWith("Basic ")) {
      return null;
    }
    String userInfo = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
        StandardCharsets.UTF_8);
    int colon = userInfo.indexOf(':');
    if (colon <= 0) {
      return null;
    }
    String user = userInfo.substring(0, colon);
    return userInfo.substring(colon + 1).equals(passwords.get(user)) ? user : null;
  }

  private String sign(String user) throws Exception {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer(issuer);
    claims.setSubject(user);
    claims.setIssuedAtToNow();
    claims.setExpirationTimeMinutesInTheFuture(LIFETIME_MINUTES);
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setKey(signingKey);
    jws.setAlgorithmHeaderValue(AlgorithmIdentifiers.RSA_USING_SHA256);
    return jws.getCompactSerialization();
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
