/*
 * Registers one schema with a local registry and calls SchemaIdValidationCore.validateRecord on
 * record values of topic payments, printing each decision. Seven sensor slots of a
 * SensorValidationMetricsRecorder get cumulative counters in group schema-id-validation first, so
 * every call records into them. The Contexts differ only in client, GUID mode and async mode; the
 * async one uses a second client of its own and is retried until its answer stops being RETRY. At
 * the end the counters of that group are printed, and the metrics are closed even if a step
 * throws.
 */
package io.confluent.kafka.schemaregistry.validator.core;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryServer;
import io.confluent.kafka.schemaregistry.validator.LruSchemaRegistryClient;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.CumulativeCount;
import org.apache.kafka.common.protocol.ReadableBuf;
import org.apache.kafka.common.utils.TimeBasedSampler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls {@link SchemaIdValidationCore#validateRecord} for record values of topic {@code payments},
 * against a stand-in registry on 127.0.0.1 reached through {@link LruSchemaRegistryClient}, with the
 * metrics recorded on Kafka sensors; then in async mode, where a lookup that misses the client's cache
 * answers RETRY until the background fetch has filled it.
 */
public class SchemaIdValidationCoreExample {

  /**
   * Fixed answers aside from the four components: subjects named by topic, no context name, values
   * validated and keys not.
   */
  record Context(SchemaRegistryClient schemaRegistry, boolean validateWithGuid,
      boolean asyncValidationEnabled, ValidationMetricsRecorder metrics)
      implements SchemaValidationContext {

    @Override
    public SubjectNameStrategy subjectNameStrategy(boolean isKey) {
      return new TopicNameStrategy();
    }

    @Override
    public String contextName() {
      return null;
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
    public Logger logger() {
      return LoggerFactory.getLogger(SchemaIdValidationCore.class);
    }

    @Override
    public TimeBasedSampler loggingSampler() {
      return LoggingSamplers.perMinute(0);
    }
  }

  public static void main(String[] args) throws Exception {
    System.setProperty("org.slf4j.simpleLogger.log.org.apache.kafka", "warn");
    AvroSchema schema = new AvroSchema(
        "{\"type\":\"record\",\"name\":\"Payment\",\"fields\":[{\"name\":\"id\",\"type\":\"string\"}]}");
    byte[] body = {0x06, 'p', '-', '1'};
    Metrics metrics = new Metrics();
    SensorValidationMetricsRecorder recorder = new SensorValidationMetricsRecorder();
    // This list and names below are paired by index, so both must keep the same length and order.
    List<AtomicReference<Sensor>> fields = List.of(recorder.payloadRecordSensor,
        recorder.payloadRejectedSensor, recorder.payloadRetrySensor, recorder.headerRecordSensor,
        recorder.noneRecordSensor, recorder.noneRejectedSensor, recorder.clientErrorsSensor);
    List<String> names = List.of("payload-records", "payload-rejected", "payload-retries",
        "header-records", "none-records", "none-rejected", "client-errors");
    for (int i = 0; i < fields.size(); i++) {
      Sensor sensor = metrics.sensor(names.get(i));
      sensor.add(metrics.metricName(names.get(i), "schema-id-validation"), new CumulativeCount());
      fields.get(i).set(sensor);
    }
    // Closed in reverse order, the clients before the registry; metrics is closed separately in
    // the finally block.
    try (SchemaRegistryServer registry = new SchemaRegistryServer(List.of(), "1.0");
         LruSchemaRegistryClient client = client(registry);
         LruSchemaRegistryClient asyncClient = client(registry)) {
      int id = client.register("payments-value", schema);
      UUID guid = UUID.fromString(client.getGuid("payments-value", schema));
      System.out.println("registry " + registry.url() + ": schema id " + id + ", guid " + guid);
      // Id mode, synchronous: the value's framed id is what gets looked up.
      Context ids = new Context(client, false, false, recorder);
      show(ids, "framed with registered id " + id, framed(id, body), null);
      show(ids, "garbage bytes", "garbage".getBytes(), null);
      show(ids, "framed with unknown id 999", framed(999, body), null);
      show(ids, "tombstone", null, null);
      ByteBuffer header = ByteBuffer.allocate(17).put((byte) 1)
          .putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits());
      // Same client with validateWithGuid on, so the id comes from the header rather than the
      // value's bytes.
      show(new Context(client, true, false, recorder), "guid in the __value_schema_id header", body,
          new RecordHeader("__value_schema_id", header.array()));
      Context async = new Context(asyncClient, false, true, recorder);
      // First the registered id, then 999, which was never registered.
      for (int unknown : new int[] {id, 999}) {
        ValidationDecision decision = ValidationDecision.RETRY;
        // Up to 50 calls 20 ms apart; the loop ends at the first decision other than RETRY.
        for (int i = 1; i <= 50 && decision == ValidationDecision.RETRY; i++) {
          decision = show(async, "async, framed with id " + unknown + ", try " + i,
              framed(unknown, body), null);
          Thread.sleep(20);
        }
      }
      metrics.metrics().forEach((name, metric) -> {
        // The Metrics registry keeps metrics of other groups too; only this example's counters are
        // printed.
        if (name.group().equals("schema-id-validation")) {
          System.out.println("  " + name.name() + " = " + metric.metricValue());
        }
      });
    } finally {
      metrics.close();
    }
  }

  private static LruSchemaRegistryClient client(SchemaRegistryServer registry) {
    return new LruSchemaRegistryClient(List.of(registry.url()), 100, 0, 0, Map.of(), null, 0,
        60_000L, 60_000L);
  }

  private static byte[] framed(int id, byte[] body) {
    return ByteBuffer.allocate(5 + body.length).put((byte) 0).putInt(id).put(body).array();
  }

  private static ValidationDecision show(Context ctx, String what, byte[] value, Header header) {
    // A null value stays null rather than being wrapped, so a tombstone reaches validateRecord as
    // null; the key is always null.
    ValidationDecision decision = SchemaIdValidationCore.INSTANCE.validateRecord(ctx, "payments",
        null, value == null ? null : ReadableBuf.wrap(ByteBuffer.wrap(value)),
        header == null ? new Header[0] : new Header[] {header});
    System.out.println("  " + what + ": " + decision);
    return decision;
  }
}
