// Stands in for the maker's REST server URL factory: joins path segments onto the server's base URL.
package io.confluent.kafkarest.response;

public final class UrlFactory {
  private final String baseUrl;

  public UrlFactory(String baseUrl) {
    this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
  }

  public String create(String... components) {
    return baseUrl + "/" + String.join("/", components);
  }
}
