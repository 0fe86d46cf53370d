/*
 * Drives SchemaIdValidationCore.validateRecord against a MockSchemaRegistryClient and checks each
 * ACCEPT, REJECT or RETRY decision and the counts on the recorder's sensors. Ctx validates values
 * only and names subjects with TopicNameStrategy, so topic t checks subject t-value. decide wraps
 * a byte array for topic t with no key. count puts a counting sensor into one of the recorder's
 * sensor slots on its first call and reads that count on later calls.
 */
package io.confluent.kafka.schemaregistry.validator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.MockSchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.CumulativeCount;
import org.apache.kafka.common.protocol.ReadableBuf;
import org.apache.kafka.common.utils.TimeBasedSampler;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SchemaIdValidationCoreTest {

  /**
   * Two empty records that differ only by name, so registering them gives two different schema
   * ids.
   */
  private static final AvroSchema SCHEMA =
      new AvroSchema("{\"type\":\"record\",\"name\":\"P\",\"fields\":[]}");
  private static final AvroSchema OTHER =
      new AvroSchema("{\"type\":\"record\",\"name\":\"Q\",\"fields\":[]}");
  private static final byte[] BODY = {2, 'x'};

  private final MockSchemaRegistryClient registry = new MockSchemaRegistryClient(List.of(), "1");
  private final Metrics metrics = new Metrics();
  private final SensorValidationMetricsRecorder recorder = new SensorValidationMetricsRecorder();

  /**
   * asyncValidationEnabled is true exactly when a lookup is given, which routes decisions through
   * the cache stubs.
   */
  record Ctx(SchemaRegistryClient schemaRegistry, String contextName, boolean validateWithGuid,
      CachedSchemaLookup lookup, ValidationMetricsRecorder metrics)
      implements SchemaValidationContext {

    @Override
    public SubjectNameStrategy subjectNameStrategy(boolean isKey) {
      return new TopicNameStrategy();
    }

    @Override
    public boolean validateKey() {
      return false;
    }

    @Override
    public boolean validateValue() {
      return true;
    }

    @Override
    public boolean asyncValidationEnabled() {
      return lookup != null;
    }

    @Override
    public CachedSchemaLookup cachedSchemaLookup() {
      return lookup;
    }

    @Override
    public Logger logger() {
      return LoggerFactory.getLogger(SchemaIdValidationCoreTest.class);
    }

    @Override
    public TimeBasedSampler loggingSampler() {
      return LoggingSamplers.perMinute(-1);
    }
  }

  private ValidationDecision decide(Ctx ctx, byte[] value, Header... headers) {
    return SchemaIdValidationCore.INSTANCE.validateRecord(ctx, "t", null,
        value == null ? null : ReadableBuf.wrap(ByteBuffer.wrap(value)), headers);
  }

  /**
   * On the first call the sensor is named from the reference's identity hash and given a
   * CumulativeCount, and 0 is returned. Later calls rebuild the same name and read the count, so
   * each test calls it once per slot before validating.
   */
  private double count(AtomicReference<Sensor> field) {
    if (field.get() == null) {
      String name = "s" + System.identityHashCode(field);
      field.set(metrics.sensor(name));
      field.get().add(metrics.metricName(name, "test"), new CumulativeCount());
      return 0;
    }
    return (double) metrics.metric(metrics.metricName("s" + System.identityHashCode(field), "test"))
        .metricValue();
  }

  /**
   * Magic byte 0, a 4-byte big-endian id, then the body: framed(1, BODY) is 0,0,0,0,1,2,'x', seven
   * bytes.
   */
  private static byte[] framed(int id, byte[] body) {
    return ByteBuffer.allocate(5 + body.length).put((byte) 0).putInt(id).put(body).array();
  }

  /**
   * Magic byte 1 followed by the GUID's 16 bytes, most significant half first, for 17 bytes in
   * all.
   */
  private static byte[] guidBytes(String guid) {
    UUID uuid = UUID.fromString(guid);
    return ByteBuffer.allocate(17).put((byte) 1).putLong(uuid.getMostSignificantBits())
        .putLong(uuid.getLeastSignificantBits()).array();
  }

  @Test
  void validatesPayloadIdsAndCountsThem() throws Exception {
    int id = registry.register("t-value", SCHEMA);
    int otherId = registry.register("u-value", OTHER);
    // List order matters, because the expected counts at the end follow it.
    List<AtomicReference<Sensor>> sensors = List.of(recorder.payloadRecordSensor,
        recorder.payloadRejectedSensor, recorder.noneRejectedSensor, recorder.clientErrorsSensor);
    sensors.forEach(this::count);
    Ctx ctx = new Ctx(registry, null, false, null, recorder);

    assertEquals(ValidationDecision.ACCEPT, decide(ctx, framed(id, BODY)));
    assertEquals(ValidationDecision.REJECT, decide(ctx, "garbage".getBytes()));
    assertEquals(ValidationDecision.REJECT, decide(ctx, new byte[] {0, 0}));
    assertEquals(ValidationDecision.REJECT, decide(ctx, framed(99, BODY)));
    // registered, but under another subject
    assertEquals(ValidationDecision.REJECT, decide(ctx, framed(otherId, BODY)));
    assertEquals(ValidationDecision.ACCEPT, decide(ctx, null));

    // Three, two, two and two, in the order of the sensor list: payload records, payload
    // rejections, none rejections and client errors.
    assertEquals(List.of(3.0, 2.0, 2.0, 2.0), sensors.stream().map(this::count).toList());
  }

  @Test
  void guidModeTakesHeaderGuidElsePayload() throws Exception {
    int id = registry.register("t-value", SCHEMA);
    String guid = registry.getGuid("t-value", SCHEMA);
    count(recorder.headerRecordSensor);
    Ctx ctx = new Ctx(registry, null, true, null, recorder);

    // The header GUID decides here: the garbage payload still passes, and the header sensor counts
    // one record.
    assertEquals(ValidationDecision.ACCEPT,
        decide(ctx, "garbage".getBytes(), new RecordHeader("__value_schema_id", guidBytes(guid))));
    assertEquals(1.0, count(recorder.headerRecordSensor));
    // a header carrying an id is not used: the payload decides
    Header idHeader = new RecordHeader("__value_schema_id", framed(id, new byte[0]));
    assertEquals(ValidationDecision.REJECT, decide(ctx, "garbage".getBytes(), idHeader));
    assertEquals(ValidationDecision.ACCEPT, decide(ctx, framed(id, BODY), idHeader));
    assertEquals(ValidationDecision.ACCEPT, decide(ctx, guidBytes(guid)));
    // An unregistered GUID in the header rejects the record.
    assertEquals(ValidationDecision.REJECT,
        decide(ctx, BODY, new RecordHeader("__value_schema_id", guidBytes(UUID.randomUUID().toString()))));
  }

  @Test
  void contextNamePrefixesTheSubject() throws Exception {
    // The subject carries the context prefix, so only the context named ctx accepts it, and the
    // default context does not.
    int id = registry.register(":.ctx:t-value", SCHEMA);

    assertEquals(ValidationDecision.ACCEPT,
        decide(new Ctx(registry, "ctx", false, null, recorder), framed(id, BODY)));
    assertEquals(ValidationDecision.REJECT,
        decide(new Ctx(registry, "default", false, null, recorder), framed(id, BODY)));
  }

  @Test
  void asyncLookupRetriesOnMissAndRejectsBannedIds() {
    CachedSchemaLookup lookup = mock(CachedSchemaLookup.class);
    // Each cache stub answers null once and then its value, and isIdBanned is true only for id 9.
    // Those two misses account for the two RETRY decisions before ACCEPT and for the retry count
    // of 2.
    when(lookup.getSchemaBySubjectAndIdIfCached(eq("t-value"), eq(7), any(), eq("t"), anyBoolean(),
        isNull())).thenReturn(null, SCHEMA);
    when(lookup.getIdIfCached("t-value", SCHEMA)).thenReturn(null, 7);
    when(lookup.isIdBanned(anyString(), anyInt())).thenAnswer(call -> call.getArgument(1, Integer.class) == 9);
    count(recorder.payloadRetrySensor);
    Ctx ctx = new Ctx(registry, null, false, lookup, recorder);

    assertEquals(ValidationDecision.RETRY, decide(ctx, framed(7, BODY)));
    assertEquals(ValidationDecision.RETRY, decide(ctx, framed(7, BODY)));
    assertEquals(ValidationDecision.ACCEPT, decide(ctx, framed(7, BODY)));
    assertEquals(ValidationDecision.REJECT, decide(ctx, framed(9, BODY)));
    assertEquals(2.0, count(recorder.payloadRetrySensor));
  }
}
