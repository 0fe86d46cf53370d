// Stand-in for the maker's metadata-server REST client: only the login call the project makes.
// It trades "user:password" for a token at the server's authenticate endpoint over HTTP.
package io.confluent.security.auth.client.rest;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.common.security.oauthbearer.OAuthBearerToken;
import org.apache.kafka.common.security.oauthbearer.internals.secured.BasicOAuthBearerToken;
import org.jose4j.json.JsonUtil;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public class RestClient {
  public static final String METADATA_URLS_CONFIG = "confluent.metadata.bootstrap.server.urls";
  public static final String AUTHENTICATE_PATH = "/security/1.0/authenticate";

  private final String[] urls;
  private final HttpClient httpClient = HttpClient.newHttpClient();

  public RestClient(Map<String, ?> props) {
    Object urls = props.get(METADATA_URLS_CONFIG);
    if (urls == null) {
      throw new IllegalArgumentException(METADATA_URLS_CONFIG + " must be set");
    }
    this.urls = urls.toString().split("\\s*,\\s*");
  }

  /**
   * Sends the credentials as HTTP Basic to each server in turn; a refusal throws, and so does a
   * failure of every server.
   */
  public OAuthBearerToken login(String userInfo) throws IOException, InterruptedException {
    String basic = Base64.getEncoder().encodeToString(userInfo.getBytes(StandardCharsets.UTF_8));
    IOException failure = new IOException("No metadata server in " + String.join(",", urls));
    for (String url : urls) {
      HttpRequest request = HttpRequest.newBuilder(URI.create(url + AUTHENTICATE_PATH))
          .header("Authorization", "Basic " + basic).GET().build();
      HttpResponse<String> response;
      try {
        response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
      } catch (IOException e) {
        failure.addSuppressed(e);
        continue;
      }
      if (response.statusCode() != 200) {
        throw new IOException("Authentication refused with HTTP " + response.statusCode());
      }
      try {
        String token = (String) JsonUtil.parseJson(response.body()).get("auth_token");
        // The server signed the token; its claims are read here only to describe it.
        JwtClaims claims = new JwtConsumerBuilder().setSkipSignatureVerification()
            .setSkipAllValidators().build().processToClaims(token);
        long issuedAt = claims.getIssuedAt().getValueInMillis();
        return new BasicOAuthBearerToken(token, Set.of(),
            claims.getExpirationTime().getValueInMillis(), claims.getSubject(), issuedAt);
      } catch (Exception e) {
        throw new IOException("Unreadable token from " + url, e);
      }
    }
    throw failure;
  }
}
