/*
 * Turns schema, id and GUID lookups into HTTP calls made by one retrying request loop and keeps
 * the answers in synchronized LRU maps. The schema, id and GUID getters check the positive cache,
 * then the matching ban map, then ask the registry; a 404 stores an expiry time in the ban map,
 * and register lifts a schema's ban. The IfCached methods only read the maps and hand misses to a
 * single daemon thread, deduplicated by key, which calls the same blocking methods and so fills
 * the same maps.
 */
package io.confluent.kafka.schemaregistry.validator;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryServerVersion;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.schemaregistry.validator.core.CachedSchemaLookup;
import io.confluent.kafka.schemaregistry.validator.core.SubjectNames;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The validator's registry client: talks HTTP to the registry at its base URLs (trying them in turn,
 * with retries on connection and server errors), keeps what it learns in LRU caches, and remembers for
 * a while the ids, GUIDs and schemas the registry did not know, rejecting them without asking again.
 * As a {@link CachedSchemaLookup} it answers from its caches only and fetches what is missing in the
 * background.
 */
public class LruSchemaRegistryClient implements SchemaRegistryClient, CachedSchemaLookup {

  /**
   * Writes request bodies and reads every response body, error or not, as a JSON object.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private final List<String> baseUrls;
  private final int maxRetries;
  private final int retriesWaitMs;
  private final Map<String, String> httpHeaders;
  private final long badIdCacheTtlMs;
  private final long badSchemaCacheTtlMs;
  private final HttpClient http = HttpClient.newHttpClient();

  /**
   * Keyed by subject and id together; a null subject makes its own key.
   */
  private final Map<SubjectId, ParsedSchema> schemaById;
  private final Map<String, ParsedSchema> schemaByGuid;
  /**
   * Filled by register and by every lookUp, which also fills guidBySchema when the answer carries
   * a GUID.
   */
  private final Map<SubjectSchema, Integer> idBySchema;
  private final Map<SubjectSchema, String> guidBySchema;
  /** Expiry times of unknown (subject, id) pairs and GUIDs. */
  private final Map<Object, Long> badIds;
  /** Expiry times of schemas not registered under a subject. */
  private final Map<SubjectSchema, Long> badSchemas;

  /**
   * Keys of background lookups queued or running; concurrent because callers add and the fetcher
   * thread removes.
   */
  private final Set<Object> fetching = ConcurrentHashMap.newKeySet();
  /**
   * One thread, so background lookups run one at a time in the order queued; as a daemon it never
   * keeps the JVM from exiting.
   */
  private final ExecutorService fetcher = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "lru-schema-registry-client-fetcher");
    thread.setDaemon(true);
    return thread;
  });

  /**
   * The originals and maxIdQueryRange are what the validator's config hands over; this client sends
   * no further settings and does not limit its queries by an id range.
   */
  public LruSchemaRegistryClient(List<String> baseUrls, int cacheSize, int maxRetries,
      int retriesWaitMs, Map<String, ?> originals, Map<String, String> httpHeaders,
      int maxIdQueryRange, long badIdCacheTtlMs, long badSchemaCacheTtlMs) {
    // Copied, so the URL rotation in request sees a fixed list.
    this.baseUrls = List.copyOf(baseUrls);
    this.maxRetries = maxRetries;
    this.retriesWaitMs = retriesWaitMs;
    // Null means no extra headers, so request can add them without a check.
    this.httpHeaders = httpHeaders != null ? httpHeaders : Map.of();
    this.badIdCacheTtlMs = badIdCacheTtlMs;
    this.badSchemaCacheTtlMs = badSchemaCacheTtlMs;
    // All six maps share cacheSize, so each ban map too holds at most that many entries.
    this.schemaById = lru(cacheSize);
    this.schemaByGuid = lru(cacheSize);
    this.idBySchema = lru(cacheSize);
    this.guidBySchema = lru(cacheSize);
    this.badIds = lru(cacheSize);
    this.badSchemas = lru(cacheSize);
  }

  private static <K, V> Map<K, V> lru(int size) {
    // true selects access order, so each get moves an entry to the young end and removeEldestEntry
    // drops the least recently used once the limit is passed: with size 2, put a, put b, get a,
    // put c evicts b. Because a get reorders the map, reads need the lock as much as writes; with
    // size 0 each entry is dropped right after insertion.
    return Collections.synchronizedMap(new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > size;
      }
    });
  }

  public List<String> baseUrls() {
    return baseUrls;
  }

  @Override
  public int register(String subject, ParsedSchema schema) throws IOException, RestClientException {
    int id = ((Number) request("POST", "/subjects/" + encode(subject) + "/versions",
        schemaBody(schema), null, null, 0).get("id")).intValue();
    SubjectSchema key = new SubjectSchema(subject, schema);
    // Lifts an earlier not-found ban, which lookUp would otherwise keep enforcing for getVersion
    // and getGuid until its TTL ran out.
    badSchemas.remove(key);
    idBySchema.put(key, id);
    return id;
  }

  @Override
  public int getVersion(String subject, ParsedSchema schema) throws IOException, RestClientException {
    // Versions are not cached: each call goes through lookUp to the registry, though it refreshes
    // the id and GUID caches.
    return ((Number) lookUp(subject, schema).get("version")).intValue();
  }

  @Override
  public SchemaMetadata getLatestSchemaMetadata(String subject)
      throws IOException, RestClientException {
    // Neither cached nor banned, so a 404 here is only thrown.
    Map<?, ?> body =
        request("GET", "/subjects/" + encode(subject) + "/versions/latest", null, null, null, 0);
    return new SchemaMetadata(((Number) body.get("id")).intValue(),
        ((Number) body.get("version")).intValue());
  }

  @Override
  public ParsedSchema getSchemaBySubjectAndId(String subject, int id)
      throws IOException, RestClientException {
    SubjectId key = new SubjectId(subject, id);
    ParsedSchema schema = schemaById.get(key);
    if (schema != null) {
      return schema;
    }
    // A remembered miss fails at once, with no HTTP call, with the 404 and error code 40403 that
    // notBanned builds.
    notBanned(badIds, key, "Schema " + id + " not found");
    // A null subject leaves out the query; a 404 bans the key for badIdCacheTtlMs.
    Map<?, ?> body = request("GET", "/schemas/ids/" + id
        + (subject != null ? "?subject=" + encode(subject) : ""), null, badIds, key, badIdCacheTtlMs);
    schema = parseSchema(body);
    schemaById.put(key, schema);
    return schema;
  }

  @Override
  public ParsedSchema getSchemaByGuid(String guid, String format)
      throws IOException, RestClientException {
    // Keyed by the GUID alone, so format plays no part; GUID strings share badIds with SubjectId
    // keys.
    ParsedSchema schema = schemaByGuid.get(guid);
    if (schema != null) {
      return schema;
    }
    notBanned(badIds, guid, "Schema " + guid + " not found");
    schema = parseSchema(request("GET", "/schemas/guids/" + encode(guid), null,
        badIds, guid, badIdCacheTtlMs));
    schemaByGuid.put(guid, schema);
    return schema;
  }

  @Override
  public int getId(String subject, ParsedSchema schema) throws IOException, RestClientException {
    Integer id = idBySchema.get(new SubjectSchema(subject, schema));
    // A miss calls lookUp, which caches the id, so the next call for the same pair stays local.
    return id != null ? id : ((Number) lookUp(subject, schema).get("id")).intValue();
  }

  @Override
  public String getGuid(String subject, ParsedSchema schema) throws IOException, RestClientException {
    String guid = guidBySchema.get(new SubjectSchema(subject, schema));
    // If the answer carries no guid, null comes back and nothing is cached, so later calls ask
    // again.
    return guid != null ? guid : (String) lookUp(subject, schema).get("guid");
  }

  /** Looks the schema up under the subject, caching its id and GUID. */
  private Map<?, ?> lookUp(String subject, ParsedSchema schema)
      throws IOException, RestClientException {
    SubjectSchema key = new SubjectSchema(subject, schema);
    notBanned(badSchemas, key, "Schema not found under subject " + subject);
    // A 404 bans the subject and schema pair for badSchemaCacheTtlMs.
    Map<?, ?> body = request("POST", "/subjects/" + encode(subject), schemaBody(schema),
        badSchemas, key, badSchemaCacheTtlMs);
    idBySchema.put(key, ((Number) body.get("id")).intValue());
    if (body.get("guid") != null) {
      guidBySchema.put(key, (String) body.get("guid"));
    }
    return body;
  }

  @Override
  @SuppressWarnings("unchecked")
  public SchemaRegistryDeployment getSchemaRegistryDeployment()
      throws IOException, RestClientException {
    // Deployment attributes and server version are fetched on each call, never cached or banned.
    return new SchemaRegistryDeployment(
        (List<String>) request("GET", "/v1/metadata/deployment", null, null, null, 0).get("attributes"));
  }

  @Override
  public SchemaRegistryServerVersion getSchemaRegistryServerVersion()
      throws IOException, RestClientException {
    return new SchemaRegistryServerVersion(
        (String) request("GET", "/v1/metadata/version", null, null, null, 0).get("version"));
  }

  @Override
  public boolean isIdBanned(String subject, int schemaId) {
    return banned(badIds, new SubjectId(subject, schemaId));
  }

  @Override
  public boolean isGuidBanned(String guid) {
    return banned(badIds, guid);
  }

  @Override
  public ParsedSchema getSchemaBySubjectAndIdIfCached(String subject, int schemaId,
      SubjectNameStrategy subjectStrategy, String topic, boolean isKey, String contextName) {
    SubjectId key = new SubjectId(subject, schemaId);
    ParsedSchema schema = schemaById.get(key);
    // A miss returns null at once and queues a fetch of the schema followed by its id under the
    // subject the validator will ask for.
    if (schema == null) {
      fetch(key, () -> prefetchId(getSchemaBySubjectAndId(subject, schemaId), subject,
          subjectStrategy, topic, isKey, contextName));
    }
    return schema;
  }

  @Override
  public ParsedSchema getSchemaByGuidIfCached(String guid, String subject,
      SubjectNameStrategy subjectStrategy, String topic, boolean isKey, String contextName) {
    ParsedSchema schema = schemaByGuid.get(guid);
    if (schema == null) {
      fetch(guid, () -> prefetchId(getSchemaByGuid(guid, null), subject,
          subjectStrategy, topic, isKey, contextName));
    }
    return schema;
  }

  /**
   * Also fetches the id and GUID registered for the schema under the subject the validator will ask
   * about next, so that one retry usually finds both.
   */
  private Object prefetchId(ParsedSchema schema, String subject, SubjectNameStrategy strategy,
      String topic, boolean isKey, String contextName) throws IOException, RestClientException {
    // When the strategy derives the subject from the schema, the passed subject is replaced by the
    // one computed from the fetched schema, context name applied; other strategies keep it as
    // passed.
    if (strategy.usesSchema()) {
      subject = SubjectNames.maybeAddContextName(
          strategy.subjectName(topic, isKey, schema), contextName);
    }
    return lookUp(subject, schema);
  }

  @Override
  public Integer getIdIfCached(String subject, ParsedSchema schema) {
    SubjectSchema key = new SubjectSchema(subject, schema);
    Integer id = idBySchema.get(key);
    if (id == null) {
      // A ban answers ID_ABSENT, which tells a known miss apart from null, meaning not known yet.
      if (banned(badSchemas, key)) {
        return ID_ABSENT;
      }
      fetch(key, () -> lookUp(subject, schema));
    }
    return id;
  }

  @Override
  public String getGuidIfCached(String subject, ParsedSchema schema) {
    SubjectSchema key = new SubjectSchema(subject, schema);
    String guid = guidBySchema.get(key);
    if (guid == null) {
      if (banned(badSchemas, key)) {
        return GUID_ABSENT;
      }
      fetch(key, () -> lookUp(subject, schema));
    }
    return guid;
  }

  /** Runs the lookup in the background unless one for the same key is running. */
  private void fetch(Object key, Callable<?> lookup) {
    // add returns false while the same key is queued or running, so repeated misses queue one
    // lookup; the finally frees the key, so the next miss can queue a failed lookup again.
    if (fetching.add(key)) {
      fetcher.execute(() -> {
        try {
          lookup.call();
        } catch (Exception e) {
          // an unknown id or schema is remembered by the lookup itself; anything else is asked again
        } finally {
          fetching.remove(key);
        }
      });
    }
  }

  private <K> boolean banned(Map<K, Long> bad, K key) {
    Long until = bad.get(key);
    // With a TTL of 60000, a 404 at time 1000 stores 61000 and the key is banned until the clock
    // reaches 61000; a TTL of 0 stores the current time, which already counts as expired.
    if (until != null && until <= System.currentTimeMillis()) {
      // The two-argument remove only drops the entry while it still holds this expiry, so a ban
      // renewed meanwhile by another thread stays.
      bad.remove(key, until);
      return false;
    }
    return until != null;
  }

  private <K> void notBanned(Map<K, Long> bad, K key, String message) throws RestClientException {
    if (banned(bad, key)) {
      throw new RestClientException(message, 404, 40403);
    }
  }

  /**
   * Sends the request to each base URL in turn, at most maxRetries + 1 times in all, retrying after
   * connection and server errors. A 404 answer remembers the key in the bad cache given.
   */
  private <K> Map<?, ?> request(String method, String path, Object body, Map<K, Long> bad, K key,
      long ttlMs) throws IOException, RestClientException {
    // attempt picks the base URL in rotation: with two URLs and maxRetries 3, attempts 0 to 3 go
    // to the first, second, first and second.
    for (int attempt = 0; ; attempt++) {
      HttpRequest.Builder builder = HttpRequest.newBuilder(
          URI.create(baseUrls.get(attempt % baseUrls.size()) + path));
      httpHeaders.forEach(builder::header);
      if (body != null) {
        builder.header("Content-Type", "application/json")
            .method(method, HttpRequest.BodyPublishers.ofByteArray(MAPPER.writeValueAsBytes(body)));
      } else {
        builder.method(method, HttpRequest.BodyPublishers.noBody());
      }
      try {
        HttpResponse<byte[]> response =
            http.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());
        // Parsed before the status is checked, so an error answer must be a JSON object too; a
        // body Jackson cannot read throws an IOException and is retried like a failed connection.
        Map<?, ?> answer = MAPPER.readValue(response.body(), Map.class);
        if (response.statusCode() < 300) {
          return answer;
        }
        // Codes below 500, redirects and client errors alike, fail at once; server errors are
        // retried until the last attempt.
        if (response.statusCode() < 500 || attempt >= maxRetries) {
          // Only a 404 is remembered, and only when the caller passed a ban map.
          if (response.statusCode() == 404 && bad != null) {
            bad.put(key, System.currentTimeMillis() + ttlMs);
          }
          // The registry's error_code, or -1 when it is absent or not a number.
          Object code = answer.get("error_code");
          throw new RestClientException(String.valueOf(answer.get("message")),
              response.statusCode(), code instanceof Number ? ((Number) code).intValue() : -1);
        }
      } catch (IOException e) {
        // Connection failures are retried; the last one is rethrown.
        if (attempt >= maxRetries) {
          throw e;
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag and fails as an IOException, which the method's signature
        // allows.
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while calling the schema registry");
      }
      try {
        // Reached only when another attempt follows, so there is no wait after the last one.
        Thread.sleep(retriesWaitMs);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while calling the schema registry");
      }
    }
  }

  private static Map<String, String> schemaBody(ParsedSchema schema) {
    return Map.of("schemaType", schema.schemaType(), "schema", schema.canonicalString());
  }

  private static ParsedSchema parseSchema(Map<?, ?> body) throws RestClientException {
    Object type = body.get("schemaType");
    // A missing schemaType counts as Avro; any other type fails with 422 and error code 42201.
    if (type != null && !AvroSchema.TYPE.equals(type)) {
      throw new RestClientException("Unsupported schema type " + type, 422, 42201);
    }
    return new AvroSchema((String) body.get("schema"));
  }

  private static String encode(String segment) {
    // URLEncoder does form encoding and turns a space into "+", which a path reads literally; a
    // "+" in the input is already %2B, so the replace touches spaces only: "my topic-value"
    // becomes "my%20topic-value".
    return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
  }

  @Override
  public void reset() {
    // Clears caches and bans but not fetching, so a background lookup still running can refill the
    // maps afterwards.
    schemaById.clear();
    schemaByGuid.clear();
    idBySchema.clear();
    guidBySchema.clear();
    badIds.clear();
    badSchemas.clear();
  }

  @Override
  public void close() {
    // Interrupts a running lookup, whose request then fails with an InterruptedIOException that
    // fetch swallows, and drops the queued ones.
    fetcher.shutdownNow();
  }

  private record SubjectId(String subject, int id) {
  }

  /**
   * Equality rests on the subject and on ParsedSchema's equals and hashCode.
   */
  private record SubjectSchema(String subject, ParsedSchema schema) {
  }
}
