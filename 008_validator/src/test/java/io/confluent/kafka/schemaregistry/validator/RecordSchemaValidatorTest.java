/*
 * Runs the validator and the registry client against an in-process registry started once for the
 * class, with one schema registered under t-value. Records are built as onAppend receives them,
 * carrying the schema id either framed in the value or as a GUID in a header. The tests check
 * which records are accepted or rejected, how unknown ids stay banned for their TTL, and how
 * cached lookups fill in the background.
 */
package io.confluent.kafka.schemaregistry.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryServer;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.compress.Compression;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.record.Record;
import org.apache.kafka.common.record.SimpleRecord;
import org.apache.kafka.server.interceptor.RecordInterceptor.RecordInterceptorResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class RecordSchemaValidatorTest {

  private static final AvroSchema SCHEMA =
      new AvroSchema("{\"type\":\"record\",\"name\":\"P\",\"fields\":[]}");
  private static final TopicPartition TP = new TopicPartition("t", 0);
  /**
   * Bytes after the framing, or the whole value when the id comes in a header.
   */
  private static final byte[] BODY = {2, 'x'};
  private static final TopicNameStrategy STRATEGY = new TopicNameStrategy();

  private static SchemaRegistryServer server;
  private static LruSchemaRegistryClient client;
  private static int id;

  @BeforeAll
  static void startRegistry() throws Exception {
    // No deployment attributes, unlike the licensed registry set up further down.
    server = new SchemaRegistryServer(List.of(), "1");
    client = client(60_000L);
    // t-value is the subject TopicNameStrategy gives values of topic t.
    id = client.register("t-value", SCHEMA);
  }

  @AfterAll
  static void stopRegistry() {
    client.close();
    server.close();
  }

  private static LruSchemaRegistryClient client(long badIdTtlMs) {
    // Cache size 10, no retries and no wait, so each miss is exactly one HTTP call; the schema ban
    // lasts a minute.
    return new LruSchemaRegistryClient(List.of(server.url()), 10, 0, 0, Map.of(), null, 0,
        badIdTtlMs, 60_000L);
  }

  private static RecordSchemaValidator validator(String url, String... configs) {
    Map<String, Object> props = new HashMap<>(Map.of(
        RecordSchemaValidatorConfig.SCHEMA_REGISTRY_URL_CONFIG, url,
        RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG, "true"));
    // Extra configs come as key, value pairs and override the two defaults above.
    for (int i = 0; i < configs.length; i += 2) {
      props.put(configs[i], configs[i + 1]);
    }
    RecordSchemaValidator validator = new RecordSchemaValidator();
    // Runs the license lookup on the calling thread, so its outcome is in place before onAppend.
    validator.licenseLookupExecutor = Runnable::run;
    validator.configure(props);
    return validator;
  }

  private static Record record(byte[] value, Header... headers) {
    // Wraps the record in a MemoryRecords batch to get the Record form onAppend takes; the key is
    // null.
    return MemoryRecords.withRecords(Compression.NONE, new SimpleRecord(0L, null, value, headers))
        .records().iterator().next();
  }

  private static byte[] framed(int schemaId) {
    // A zero byte, the id as four big-endian bytes, then BODY: framed(1) is 0, 0, 0, 0, 1, 2, 'x',
    // seven bytes in all.
    return ByteBuffer.allocate(5 + BODY.length).put((byte) 0).putInt(schemaId).put(BODY).array();
  }

  @Test
  void validatesValueSchemaIdsAgainstTheRegistry() {
    RecordSchemaValidator validator = validator(server.url());
    Sensor payloadRecords = Mockito.mock(Sensor.class);
    Sensor clientErrors = Mockito.mock(Sensor.class);
    // The sensors are swapped for mocks so their counts can be verified.
    validator.payloadRecordSensor.set(payloadRecords);
    validator.clientErrorsSensor.set(clientErrors);

    assertEquals(RecordInterceptorResponse.ACCEPT, validator.onAppend(TP, record(framed(id))));
    assertEquals(RecordInterceptorResponse.REJECT, validator.onAppend(TP, record("garbage".getBytes())));
    // Framed correctly but with an id the registry does not know.
    assertEquals(RecordInterceptorResponse.REJECT, validator.onAppend(TP, record(framed(999))));
    assertEquals(RecordInterceptorResponse.REJECT, validator.onAppend(TP, record(framed(0))));
    // A null value carries nothing to check and passes.
    assertEquals(RecordInterceptorResponse.ACCEPT, validator.onAppend(TP, record(null)));
    Mockito.verify(payloadRecords, Mockito.times(2)).record();
    Mockito.verify(clientErrors).record();
    validator.close();
  }

  @Test
  void guidInTheSchemaIdHeaderIsValidated() throws Exception {
    UUID guid = UUID.fromString(client.getGuid("t-value", SCHEMA));
    RecordSchemaValidator validator = validator(server.url(),
        RecordSchemaValidatorConfig.GUID_SCHEMA_VALIDATION_CONFIG, "true");
    // A version byte of 1 followed by the 16 GUID bytes, high half first.
    byte[] header = ByteBuffer.allocate(17).put((byte) 1).putLong(guid.getMostSignificantBits())
        .putLong(guid.getLeastSignificantBits()).array();

    assertEquals(RecordInterceptorResponse.ACCEPT,
        validator.onAppend(TP, record(BODY, new RecordHeader("__value_schema_id", header))));
    // Framed ids keep working with GUID validation on.
    assertEquals(RecordInterceptorResponse.ACCEPT, validator.onAppend(TP, record(framed(id))));
    // Changes a byte in the GUID's high half, so the header names a different GUID.
    header[5]++;
    assertEquals(RecordInterceptorResponse.REJECT,
        validator.onAppend(TP, record(BODY, new RecordHeader("__value_schema_id", header))));
    validator.close();
  }

  @Test
  void destinationLicensedCpForCcRejectsRecords() throws Exception {
    String cpForCc =
        new LocalV1License(LicenseType.TRIAL, DeploymentScope.CP_FOR_CC).toAttributeString();
    // This registry reports a CP_FOR_CC license as a deployment attribute, and then even a null
    // value, accepted elsewhere, is rejected.
    try (SchemaRegistryServer licensed = new SchemaRegistryServer(List.of(cpForCc), "1")) {
      RecordSchemaValidator validator = validator(licensed.url());
      assertEquals(RecordInterceptorResponse.REJECT, validator.onAppend(TP, record(null)));
      validator.close();
    }
  }

  @Test
  void configureNeedsKeyOrValueValidation() {
    // Value validation is off and key validation keeps its default false.
    assertThrows(IllegalArgumentException.class, () -> validator(server.url(),
        RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG, "false"));
  }

  @Test
  void contextNamePrefixesSubjectsExceptTheDefaultContext() {
    assertEquals(":.ctx:t-value", RecordSchemaValidator.maybeAddContextName("t-value", "ctx"));
    // The leading dot of the context name is optional, and a null subject yields the bare prefix.
    assertEquals(":.ctx:", RecordSchemaValidator.maybeAddContextName(null, ".ctx"));
    // Both "default" and "." name the default context.
    assertEquals("t-value", RecordSchemaValidator.maybeAddContextName("t-value", "default"));
    assertEquals("t-value", RecordSchemaValidator.maybeAddContextName("t-value", "."));
  }

  @Test
  void unknownIdsAreRememberedForTheirTtl() throws Exception {
    LruSchemaRegistryClient remembering = client(60_000L);
    LruSchemaRegistryClient forgetting = client(0L);
    // Relies on the registry handing out ids in sequence; the register call below confirms next
    // was the id assigned.
    int next = id + 1;
    assertEquals(404, assertThrows(RestClientException.class,
        () -> remembering.getSchemaBySubjectAndId("u-value", next)).getStatus());
    // A TTL of 0 stores an expiry that has already passed, so nothing is remembered.
    assertThrows(RestClientException.class, () -> forgetting.getSchemaBySubjectAndId("u-value", next));
    assertEquals(next, client.register("u-value",
        new AvroSchema("{\"type\":\"record\",\"name\":\"Q\",\"fields\":[]}")));

    // The ban outlives the registration, so the remembering client still fails while the
    // forgetting one finds Q.
    assertTrue(remembering.isIdBanned("u-value", next));
    assertThrows(RestClientException.class, () -> remembering.getSchemaBySubjectAndId("u-value", next));
    assertEquals("Q", forgetting.getSchemaBySubjectAndId("u-value", next).name());
    remembering.close();
    forgetting.close();
  }

  @Test
  void cachedLookupFetchesInTheBackground() throws Exception {
    LruSchemaRegistryClient lookup = client(60_000L);
    // The miss returns null and queues a fetch that loads the schema and then, since
    // TopicNameStrategy keeps the subject, its id under t-value.
    assertNull(lookup.getSchemaBySubjectAndIdIfCached("t-value", id, STRATEGY, "t", false, null));
    // Polls at most 100 times 20 ms, two seconds; the fetch caches the schema before the id, so
    // once the id shows, the schema is there too.
    for (int i = 0; i < 100 && lookup.getIdIfCached("t-value", SCHEMA) == null; i++) {
      Thread.sleep(20);
    }
    assertEquals(SCHEMA, lookup.getSchemaBySubjectAndIdIfCached("t-value", id, STRATEGY, "t", false, null));
    assertEquals(id, lookup.getIdIfCached("t-value", SCHEMA));
    lookup.close();
  }
}
