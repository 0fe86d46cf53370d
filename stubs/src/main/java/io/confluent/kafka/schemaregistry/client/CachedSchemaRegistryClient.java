// Stands in for the maker's HTTP schema-registry client (not on Maven Central). It talks to a registry over the
// paths SchemaRegistryServer lists, trying each of the comma-separated base URLs in turn, and keeps up to
// cacheCapacity answers per kind. Settings read: schema.registry.connect.timeout.ms and
// schema.registry.read.timeout.ms; the HTTP headers given are sent with every request.
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryServerVersion;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachedSchemaRegistryClient implements SchemaRegistryClient {

  private final List<String> baseUrls;
  private final Map<String, String> httpHeaders;
  private final Duration readTimeout;
  private final HttpClient http;
  private final Map<Integer, ParsedSchema> schemasById;
  private final Map<String, ParsedSchema> schemasByGuid;
  private final Map<String, Map<?, ?>> subjectVersions;

  public CachedSchemaRegistryClient(String baseUrls, int cacheCapacity, Map<String, ?> configs,
                                    Map<String, String> httpHeaders) {
    this.baseUrls = List.of(baseUrls.split("\\s*,\\s*"));
    this.httpHeaders = httpHeaders == null ? Map.of() : Map.copyOf(httpHeaders);
    Map<String, ?> settings = configs == null ? Map.of() : configs;
    this.readTimeout = millis(settings.get("schema.registry.read.timeout.ms"));
    this.http = HttpClient.newBuilder().connectTimeout(millis(settings.get("schema.registry.connect.timeout.ms"))).build();
    this.schemasById = lru(cacheCapacity);
    this.schemasByGuid = lru(cacheCapacity);
    this.subjectVersions = lru(cacheCapacity);
  }

  private static Duration millis(Object value) {
    return Duration.ofMillis(value == null ? 30_000 : Long.parseLong(value.toString()));
  }

  private static <K, V> Map<K, V> lru(int capacity) {
    return Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
      }
    });
  }

  private static String segment(String text) {
    return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
  }

  private Map<?, ?> send(String method, String path, Object body) throws IOException, RestClientException {
    HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
        : HttpRequest.BodyPublishers.ofByteArray(RegistryJson.MAPPER.writeValueAsBytes(body));
    IOException failure = null;
    for (String baseUrl : baseUrls) {
      HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path)).timeout(readTimeout)
          .header("Content-Type", "application/json").method(method, publisher);
      httpHeaders.forEach(request::header);
      HttpResponse<byte[]> response;
      try {
        response = http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
      } catch (IOException e) {
        failure = e;
        continue;
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IOException("Interrupted while calling the schema registry", e);
      }
      Map<?, ?> answer = RegistryJson.MAPPER.readValue(response.body(), Map.class);
      if (response.statusCode() / 100 != 2) {
        Object code = answer.get("error_code");
        throw new RestClientException(String.valueOf(answer.get("message")), response.statusCode(),
            code instanceof Number ? ((Number) code).intValue() : response.statusCode());
      }
      return answer;
    }
    throw failure;
  }

  private Map<?, ?> subjectVersion(String subject, ParsedSchema schema, boolean register)
      throws IOException, RestClientException {
    String key = subject + "\n" + schema.schemaType() + "\n" + schema.canonicalString();
    Map<?, ?> answer = subjectVersions.get(key);
    if (answer == null) {
      answer = send("POST", "/subjects/" + segment(subject) + (register ? "/versions" : ""), RegistryJson.schemaBody(schema));
      subjectVersions.put(key, answer);
    }
    return answer;
  }

  @Override
  public int register(String subject, ParsedSchema schema) throws IOException, RestClientException {
    return ((Number) subjectVersion(subject, schema, true).get("id")).intValue();
  }

  @Override
  public int getId(String subject, ParsedSchema schema) throws IOException, RestClientException {
    return ((Number) subjectVersion(subject, schema, false).get("id")).intValue();
  }

  @Override
  public String getGuid(String subject, ParsedSchema schema) throws IOException, RestClientException {
    return (String) subjectVersion(subject, schema, false).get("guid");
  }

  @Override
  public int getVersion(String subject, ParsedSchema schema) throws IOException, RestClientException {
    return ((Number) subjectVersion(subject, schema, false).get("version")).intValue();
  }

  @Override
  public ParsedSchema getSchemaBySubjectAndId(String subject, int id) throws IOException, RestClientException {
    ParsedSchema schema = schemasById.get(id);
    if (schema == null) {
      // The subject is ignored here: the schema is fetched from /schemas/ids/{id} and cached by id
      // alone. The library's client passes the subject on to the registry and keys its cache by
      // subject as well as id.
      schema = RegistryJson.parseSchema(send("GET", "/schemas/ids/" + id, null));
      schemasById.put(id, schema);
    }
    return schema;
  }

  @Override
  public ParsedSchema getSchemaByGuid(String guid, String format) throws IOException, RestClientException {
    ParsedSchema schema = schemasByGuid.get(guid);
    if (schema == null) {
      schema = RegistryJson.parseSchema(send("GET", "/schemas/guids/" + segment(guid), null));
      schemasByGuid.put(guid, schema);
    }
    return schema;
  }

  @Override
  public SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException, RestClientException {
    Map<?, ?> answer = send("GET", "/subjects/" + segment(subject) + "/versions/latest", null);
    return new SchemaMetadata(((Number) answer.get("id")).intValue(), ((Number) answer.get("version")).intValue());
  }

  @Override
  @SuppressWarnings("unchecked")
  public SchemaRegistryDeployment getSchemaRegistryDeployment() throws IOException, RestClientException {
    return new SchemaRegistryDeployment((List<String>) send("GET", "/v1/metadata/deployment", null).get("attributes"));
  }

  @Override
  public SchemaRegistryServerVersion getSchemaRegistryServerVersion() throws IOException, RestClientException {
    return new SchemaRegistryServerVersion((String) send("GET", "/v1/metadata/version", null).get("version"));
  }

  @Override
  public void reset() {
    schemasById.clear();
    schemasByGuid.clear();
    subjectVersions.clear();
  }
}
