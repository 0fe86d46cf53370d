// Stands in for the maker's in-memory schema-registry client (not on Maven Central). A schema.registry.url of
// mock://<scope> selects forScope(scope): one registry per scope in this JVM. SchemaRegistryServer serves one
// over HTTP. Ids and GUIDs belong to a schema's type and text; each subject lists its schemas' ids by version.
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryServerVersion;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MockSchemaRegistryClient implements SchemaRegistryClient {

  private static final Map<String, MockSchemaRegistryClient> SCOPES = new ConcurrentHashMap<>();

  private final List<ParsedSchema> schemas = new ArrayList<>();
  private final List<String> guids = new ArrayList<>();
  private final Map<String, Integer> idsByKey = new HashMap<>();
  private final Map<String, List<Integer>> subjects = new HashMap<>();
  private final List<String> deploymentAttributes;
  private final String version;

  /** A registry reporting these deployment attributes and this server version. */
  public MockSchemaRegistryClient(List<String> deploymentAttributes, String version) {
    this.deploymentAttributes = List.copyOf(deploymentAttributes);
    this.version = version;
  }

  /** The registry shared by every mock://scope URL of this JVM. */
  public static MockSchemaRegistryClient forScope(String scope) {
    return SCOPES.computeIfAbsent(scope, s -> new MockSchemaRegistryClient(List.of(), null));
  }

  private static String key(ParsedSchema schema) {
    return schema.schemaType() + ":" + schema.canonicalString();
  }

  @Override
  public synchronized int register(String subject, ParsedSchema schema) {
    Integer id = idsByKey.get(key(schema));
    if (id == null) {
      schemas.add(schema);
      guids.add(UUID.nameUUIDFromBytes(key(schema).getBytes(StandardCharsets.UTF_8)).toString());
      id = schemas.size();
      idsByKey.put(key(schema), id);
    }
    List<Integer> versions = subjects.computeIfAbsent(subject, s -> new ArrayList<>());
    if (!versions.contains(id)) {
      versions.add(id);
    }
    return id;
  }

  @Override
  public synchronized ParsedSchema getSchemaBySubjectAndId(String subject, int id) throws RestClientException {
    if (id < 1 || id > schemas.size()) {
      throw new RestClientException("Schema " + id + " not found", 404, 40403);
    }
    return schemas.get(id - 1);
  }

  @Override
  public synchronized ParsedSchema getSchemaByGuid(String guid, String format) throws RestClientException {
    return schemas.get(idOfGuid(guid) - 1);
  }

  synchronized int idOfGuid(String guid) throws RestClientException {
    int index = guids.indexOf(guid);
    if (index < 0) {
      throw new RestClientException("Schema " + guid + " not found", 404, 40403);
    }
    return index + 1;
  }

  synchronized String guidOf(int id) throws RestClientException {
    getSchemaBySubjectAndId(null, id);
    return guids.get(id - 1);
  }

  private List<Integer> versions(String subject) throws RestClientException {
    List<Integer> versions = subjects.get(subject);
    if (versions == null) {
      throw new RestClientException("Subject '" + subject + "' not found", 404, 40401);
    }
    return versions;
  }

  @Override
  public synchronized int getId(String subject, ParsedSchema schema) throws RestClientException {
    Integer id = idsByKey.get(key(schema));
    if (id == null || !versions(subject).contains(id)) {
      throw new RestClientException("Schema not found under subject '" + subject + "'", 404, 40403);
    }
    return id;
  }

  @Override
  public synchronized String getGuid(String subject, ParsedSchema schema) throws RestClientException {
    return guids.get(getId(subject, schema) - 1);
  }

  @Override
  public synchronized int getVersion(String subject, ParsedSchema schema) throws RestClientException {
    return versions(subject).indexOf(getId(subject, schema)) + 1;
  }

  /** Version {@code version} (from 1) of the subject; -1 is the latest. */
  public synchronized SchemaMetadata getSchemaMetadata(String subject, int version) throws RestClientException {
    List<Integer> versions = versions(subject);
    int index = version == -1 ? versions.size() - 1 : version - 1;
    if (index < 0 || index >= versions.size()) {
      throw new RestClientException("Version " + version + " not found", 404, 40402);
    }
    return new SchemaMetadata(versions.get(index), index + 1);
  }

  @Override
  public SchemaMetadata getLatestSchemaMetadata(String subject) throws RestClientException {
    return getSchemaMetadata(subject, -1);
  }

  @Override
  public SchemaRegistryDeployment getSchemaRegistryDeployment() {
    return new SchemaRegistryDeployment(deploymentAttributes);
  }

  @Override
  public SchemaRegistryServerVersion getSchemaRegistryServerVersion() {
    return new SchemaRegistryServerVersion(version);
  }

  /** Nothing is cached: the registry itself stays. */
  @Override
  public void reset() {
  }
}
