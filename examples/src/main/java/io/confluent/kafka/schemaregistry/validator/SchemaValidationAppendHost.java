/*
 * Merges the broker's and a topic's configs, topic entries winning, and builds a
 * RecordSchemaValidator only when key or value validation is switched on; with neither on, append
 * lets every batch through untouched. When built, each sensor slot of the validator gets its own
 * cumulative-count sensor in group record-schema-validator, and configure runs after the slots are
 * filled. append feeds a batch's records to onAppend in order and throws on the first answer other
 * than ACCEPT, so later records of that batch are not looked at. counts reads the same metrics
 * back by name, and close releases the validator before the metrics.
 */
package io.confluent.kafka.schemaregistry.validator;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryServer;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.DeploymentScope;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicenseType;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LocalV1License;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.kafka.common.InvalidRecordException;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.compress.Compression;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.metrics.Metrics;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.metrics.stats.CumulativeCount;
import org.apache.kafka.common.record.MemoryRecords;
import org.apache.kafka.common.record.Record;
import org.apache.kafka.common.record.SimpleRecord;
import org.apache.kafka.server.interceptor.RecordInterceptor.RecordInterceptorResponse;

/**
 * Does the broker's part for {@link RecordSchemaValidator} (the broker that loads it can't be had):
 * merges the broker's and a topic's configs, creates the validator when the topic turns key or value
 * validation on, sets its sensors, and runs each record of an appended batch through it, refusing the
 * batch on the first rejected record.
 */
public class SchemaValidationAppendHost implements AutoCloseable {

  /**
   * Owned by this host and closed in close, which also drops every sensor made from it.
   */
  private final Metrics metrics = new Metrics();
  /**
   * Holds only the sensors made by sensor(), keyed by name; being a TreeMap, counts walks them in
   * name order.
   */
  private final Map<String, Sensor> sensors = new TreeMap<>();
  private final RecordSchemaValidator validator;

  public SchemaValidationAppendHost(Map<String, ?> brokerConfigs, Map<String, ?> topicConfigs) {
    // The topic's map is applied second, so a key set on both sides takes the topic's value.
    Map<String, Object> configs = new HashMap<>(brokerConfigs);
    configs.putAll(topicConfigs);
    // With neither flag true the validator is left null and no sensor is ever created.
    if (flag(configs, RecordSchemaValidatorConfig.KEY_SCHEMA_VALIDATION_CONFIG)
        || flag(configs, RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG)) {
      validator = new RecordSchemaValidator();
      // Each slot gets a distinct sensor name; a reused name would make metrics.sensor hand back
      // the same sensor and the second add of its metric would fail.
      validator.connectionErrorsSensor.set(sensor("connection-errors"));
      validator.clientErrorsSensor.set(sensor("client-errors"));
      validator.serverErrorsSensor.set(sensor("server-errors"));
      validator.headerRecordSensor.set(sensor("header-records"));
      validator.payloadRecordSensor.set(sensor("payload-records"));
      validator.noneRecordSensor.set(sensor("none-records"));
      validator.headerRejectedSensor.set(sensor("header-rejected"));
      validator.payloadRejectedSensor.set(sensor("payload-rejected"));
      validator.noneRejectedSensor.set(sensor("none-rejected"));
      validator.configure(configs);
    } else {
      // A null validator is the marker append and close test for "validation off".
      validator = null;
    }
  }

  private static boolean flag(Map<String, Object> configs, String name) {
    // A missing key gives String.valueOf(null) = "null", read as false; parseBoolean ignores case,
    // so "TRUE" is on and "yes" is off.
    return Boolean.parseBoolean(String.valueOf(configs.get(name)));
  }

  private Sensor sensor(String name) {
    Sensor sensor = metrics.sensor(name);
    // CumulativeCount keeps a running total from creation, so counts shows everything recorded
    // since the host was built.
    sensor.add(metrics.metricName(name, "record-schema-validator"), new CumulativeCount());
    sensors.put(name, sensor);
    return sensor;
  }

  /**
   * Throws InvalidRecordException, as the broker's append does, when the validator rejects a record.
   */
  public void append(TopicPartition tp, MemoryRecords records) {
    // Validation off: the batch is accepted without reading it.
    if (validator == null) {
      return;
    }
    for (Record record : records.records()) {
      // Any response that isn't ACCEPT counts as a rejection.
      if (validator.onAppend(tp, record) != RecordInterceptorResponse.ACCEPT) {
        throw new InvalidRecordException("Record at offset " + record.offset() + " of " + tp
            + " failed schema validation");
      }
    }
  }

  /** The counts of the sensors that recorded anything, by name. */
  public Map<String, Long> counts() {
    Map<String, Long> counts = new TreeMap<>();
    sensors.forEach((name, sensor) -> {
      // Rebuilds the metric name with the same name and group used in sensor(); metricValue
      // returns Object, so it's read through Number.
      long count = ((Number) metrics.metric(metrics.metricName(name, "record-schema-validator"))
          .metricValue()).longValue();
      // Sensors that never recorded are left out, so the printed map holds only what happened.
      if (count > 0) {
        counts.put(name, count);
      }
    });
    return counts;
  }

  /**
   * Starts a stand-in registry on 127.0.0.1, registers a schema under {@code payments-value} and
   * {@code payments-guid-value}, and appends one-record batches to those topics, printing what the
   * host decides; then does the same against a registry that reports a CP_FOR_CC licence attribute.
   */
  public static void main(String[] args) throws Exception {
    // Set before any Kafka class is used, so its loggers start at warn.
    System.setProperty("org.slf4j.simpleLogger.log.org.apache.kafka", "warn");
    AvroSchema schema = new AvroSchema(
        "{\"type\":\"record\",\"name\":\"Payment\",\"fields\":[{\"name\":\"id\",\"type\":\"string\"}]}");
    byte[] body = {0x06, 'p', '-', '1'};
    // Registry started with an empty licence attribute list; it stays up for the whole block and
    // is closed at its end.
    try (SchemaRegistryServer registry = new SchemaRegistryServer(List.of(), "1.0")) {
      LruSchemaRegistryClient client = new LruSchemaRegistryClient(List.of(registry.url()), 100, 0, 0,
          Map.of(), null, 0, 60_000L, 60_000L);
      int id = client.register("payments-value", schema);
      client.register("payments-guid-value", schema);
      // getGuid answers with a string; parsed here so its two longs can be written into the header
      // below.
      UUID guid = UUID.fromString(client.getGuid("payments-guid-value", schema));
      System.out.println("registry " + registry.url() + ": schema id " + id + ", guid " + guid);
      // The broker side carries only the registry URL; validation is switched on by the topic map
      // of each host.
      Map<String, Object> broker =
          Map.of(RecordSchemaValidatorConfig.SCHEMA_REGISTRY_URL_CONFIG, registry.url());
      try (SchemaValidationAppendHost host = new SchemaValidationAppendHost(broker,
          Map.of(RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG, "true"))) {
        TopicPartition tp = new TopicPartition("payments", 0);
        host.show("framed with registered id " + id, tp, framed(id, body), null);
        host.show("garbage bytes", tp, "garbage".getBytes(), null);
        host.show("framed with unknown id 999", tp, framed(999, body), null);
        // A null value, sent as a tombstone record.
        host.show("tombstone", tp, null, null);
        System.out.println("  sensors " + host.counts());
      }
      try (SchemaValidationAppendHost host = new SchemaValidationAppendHost(broker,
          Map.of(RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG, "true",
              RecordSchemaValidatorConfig.GUID_SCHEMA_VALIDATION_CONFIG, "true"))) {
        // 17 bytes: a single byte 1, then the GUID's high 64 bits and low 64 bits, each
        // big-endian.
        ByteBuffer header = ByteBuffer.allocate(17).put((byte) 1)
            .putLong(guid.getMostSignificantBits()).putLong(guid.getLeastSignificantBits());
        host.show("guid " + guid + " in the __value_schema_id header",
            new TopicPartition("payments-guid", 0), body, new RecordHeader("__value_schema_id", header.array()));
        System.out.println("  sensors " + host.counts());
      }
      try {
        // Only the URL, with both validation flags off; an IllegalArgumentException from configure
        // is caught and printed, and nothing is printed if it returns.
        new RecordSchemaValidator().configure(broker);
      } catch (IllegalArgumentException e) {
        System.out.println("both validation flags off: configure throws " + e);
      }
    }
    // The licence attribute string handed to the second registry, which reports it.
    String cpForCc = new LocalV1License(LicenseType.ENTERPRISE, DeploymentScope.CP_FOR_CC).toAttributeString();
    try (SchemaRegistryServer registry = new SchemaRegistryServer(List.of(cpForCc), "1.0");
         SchemaValidationAppendHost host = new SchemaValidationAppendHost(
             Map.of(RecordSchemaValidatorConfig.SCHEMA_REGISTRY_URL_CONFIG, registry.url()),
             Map.of(RecordSchemaValidatorConfig.VALUE_SCHEMA_VALIDATION_CONFIG, "true"))) {
      System.out.println("registry " + registry.url() + " reporting " + cpForCc);
      TopicPartition tp = new TopicPartition("payments", 0);
      // The licence lookup runs in the background; records pass until its answer is in.
      for (int i = 0; i < 50 && host.show("tombstone, append " + (i + 1), tp, null, null); i++) {
        Thread.sleep(100);
      }
    }
  }

  private static byte[] framed(int id, byte[] body) {
    // A zero byte, the id as four big-endian bytes, then the body; id 1 with a 4-byte body gives 9
    // bytes.
    return ByteBuffer.allocate(5 + body.length).put((byte) 0).putInt(id).put(body).array();
  }

  private boolean show(String what, TopicPartition tp, byte[] value, Header header) {
    Header[] headers = header == null ? new Header[0] : new Header[] {header};
    try {
      // One record with a null key and the current time, in an uncompressed batch, so append
      // checks exactly this record.
      append(tp, MemoryRecords.withRecords(Compression.NONE,
          new SimpleRecord(System.currentTimeMillis(), null, value, headers)));
      System.out.println("  " + tp.topic() + ", " + what + ": accepted");
      return true;
    } catch (InvalidRecordException e) {
      System.out.println("  " + tp.topic() + ", " + what + ": rejected (" + e.getMessage() + ")");
      return false;
    }
  }

  @Override
  public void close() {
    // The validator exists only when validation was on.
    if (validator != null) {
      validator.close();
    }
    metrics.close();
  }
}
