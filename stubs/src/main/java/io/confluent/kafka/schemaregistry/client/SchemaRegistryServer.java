// Stands in for the maker's schema-registry server (not on Maven Central): a small HTTP server on 127.0.0.1
// and a free port (JDK HttpServer), holding schemas in memory (a MockSchemaRegistryClient). It reports the
// deployment attributes and server version it was given, exactly as given. CachedSchemaRegistryClient sends:
//   POST /subjects/{subject}/versions   {"schema": ..., "schemaType": ...}  registers  -> id, version, guid
//   POST /subjects/{subject}            same body, looks the schema up  -> subject, id, version, guid, schema
//   GET  /subjects/{subject}/versions/{version|latest}                   -> subject, id, version, guid, schema
//   GET  /schemas/ids/{id}, GET /schemas/guids/{guid}                    -> id, guid, schemaType, schema
//   GET  /v1/metadata/deployment -> {"attributes": [...]};  GET /v1/metadata/version -> {"version": ...}
// Errors answer {"error_code": ..., "message": ...} with the HTTP status (404: 40401 subject, 40402 version,
// 40403 schema not found; 422: 42201 invalid schema).
package io.confluent.kafka.schemaregistry.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchemaRegistryServer implements AutoCloseable {

  private final MockSchemaRegistryClient registry;
  private final HttpServer server;

  /** Starts a registry that reports these deployment attributes and this version. */
  public SchemaRegistryServer(List<String> deploymentAttributes, String version) throws IOException {
    registry = new MockSchemaRegistryClient(deploymentAttributes, version);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base URL, http://127.0.0.1:port. */
  public String url() {
    return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    Object body;
    try {
      body = answer(exchange.getRequestMethod(), exchange);
    } catch (RestClientException e) {
      status = e.getStatus();
      body = Map.of("error_code", e.getErrorCode(), "message", e.getMessage());
    } catch (RuntimeException | IOException e) {
      status = 500;
      body = Map.of("error_code", 50001, "message", String.valueOf(e));
    }
    byte[] bytes = RegistryJson.MAPPER.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private Object answer(String method, HttpExchange exchange) throws IOException, RestClientException {
    String[] path = Arrays.stream(exchange.getRequestURI().getRawPath().split("/"))
        .filter(s -> !s.isEmpty()).map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
    String route = method + " " + (path.length > 0 ? path[0] : "") + "/" + path.length;
    switch (route) {
      case "POST subjects/3":
        if (path[2].equals("versions")) {
          ParsedSchema schema = RegistryJson.parseSchema(RegistryJson.MAPPER.readValue(exchange.getRequestBody(), Map.class));
          int id = registry.register(path[1], schema);
          return Map.of("id", id, "version", registry.getVersion(path[1], schema), "guid", registry.getGuid(path[1], schema));
        }
        break;
      case "POST subjects/2":
        ParsedSchema schema = RegistryJson.parseSchema(RegistryJson.MAPPER.readValue(exchange.getRequestBody(), Map.class));
        return subjectVersion(path[1], registry.getVersion(path[1], schema));
      case "GET subjects/4":
        if (path[2].equals("versions")) {
          return subjectVersion(path[1], path[3].equals("latest") ? -1 : parseInt(path[3], 40402));
        }
        break;
      case "GET schemas/3":
        if (path[1].equals("ids")) {
          return schema(parseInt(path[2], 40403));
        } else if (path[1].equals("guids")) {
          return schema(registry.idOfGuid(path[2]));
        }
        break;
      case "GET v1/3":
        if (path[1].equals("metadata") && path[2].equals("deployment")) {
          return Map.of("attributes", registry.getSchemaRegistryDeployment().getAttributes());
        } else if (path[1].equals("metadata") && path[2].equals("version")) {
          Map<String, Object> version = new LinkedHashMap<>();
          version.put("version", registry.getSchemaRegistryServerVersion().getVersion());
          return version;
        }
        break;
      default:
        break;
    }
    throw new RestClientException("No such resource: " + method + " " + exchange.getRequestURI(), 404, 404);
  }

  private static int parseInt(String text, int errorCode) throws RestClientException {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      throw new RestClientException("Not found: " + text, 404, errorCode);
    }
  }

  private Map<String, Object> schema(int id) throws RestClientException {
    ParsedSchema schema = registry.getSchemaBySubjectAndId(null, id);
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("id", id);
    body.put("guid", registry.guidOf(id));
    body.putAll(RegistryJson.schemaBody(schema));
    return body;
  }

  private Map<String, Object> subjectVersion(String subject, int version) throws RestClientException {
    SchemaMetadata metadata = registry.getSchemaMetadata(subject, version);
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("subject", subject);
    body.put("version", metadata.getVersion());
    body.putAll(schema(metadata.getId()));
    return body;
  }
}
