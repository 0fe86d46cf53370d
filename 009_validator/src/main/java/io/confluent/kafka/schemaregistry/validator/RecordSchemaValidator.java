/*
 * Checks each appended record by reading a leading magic byte and a four-byte schema id from its
 * key and/or value, then asking the schema registry whether that id is the one registered under
 * the subject the naming strategy yields. configure must run before onAppend to set the
 * strategies, the validation flags and the log sampler, and it builds a registry client only when
 * none was passed to the constructor. onAppend counts records and non-accepted ones on optional
 * sensors, and every failure path turns into REJECT. Logging on all failure paths goes through one
 * shared sampler.
 */
package io.confluent.kafka.schemaregistry.validator;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.record.Record;
import org.apache.kafka.common.utils.AdaptiveSampler;
import org.apache.kafka.common.utils.LogAction;
import org.apache.kafka.common.utils.NoOpSampler;
import org.apache.kafka.common.utils.TimeBasedSampler;
import org.apache.kafka.server.interceptor.RecordInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link RecordInterceptor} that validates data in a topic has a matching schema in Schema
 * Registry.
 */
public class RecordSchemaValidator implements RecordInterceptor {

  private static final Logger log = LoggerFactory.getLogger(RecordSchemaValidator.class);

  /**
   * Every validated payload must begin with this byte; any other first byte makes the record
   * invalid.
   */
  protected static final byte MAGIC_BYTE = 0x0;

  protected SchemaRegistryClient schemaRegistry;
  protected SubjectNameStrategy keyStrategy;
  protected SubjectNameStrategy valueStrategy;
  protected boolean validateKey;
  protected boolean validateValue;

  /**
   * Each sensor reference may stay empty; incrementSensor skips unset ones, so metrics are
   * optional.
   */
  protected final AtomicReference<Sensor> allRecordsSensor = new AtomicReference<>();
  protected final AtomicReference<Sensor> rejectedRecordsSensor = new AtomicReference<>();
  protected final AtomicReference<Sensor> connectionErrorsSensor = new AtomicReference<>();
  protected final AtomicReference<Sensor> clientErrorsSensor = new AtomicReference<>();
  protected final AtomicReference<Sensor> serverErrorsSensor = new AtomicReference<>();

  /**
   * Logs every event until configure replaces it according to the configured samples per minute.
   */
  private TimeBasedSampler loggingSampler = new AllSampler();

  public RecordSchemaValidator() {
  }

  public RecordSchemaValidator(SchemaRegistryClient schemaRegistry) {
    this.schemaRegistry = schemaRegistry;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    RecordSchemaValidatorConfig config = new RecordSchemaValidatorConfig(configs);
    // A client given to the constructor is kept; only otherwise is one built, passing on all
    // originals under the "confluent." prefix.
    if (schemaRegistry == null) {
      schemaRegistry = new LruSchemaRegistryClient(
        config.getSchemaRegistryUrls(),
        config.getMaxCacheSize(),
        config.getMaxRetries(),
        config.getRetriesWaitMs(),
        config.originalsWithPrefix("confluent."),
        null,
        config.getMaxIdQueryRange(),
        config.getBadIdCacheTtl(),
        config.getBadSchemaCacheTtl()
      );
    }
    keyStrategy = config.keySubjectNameStrategy();
    valueStrategy = config.valueSubjectNameStrategy();
    validateKey = config.validateKey();
    validateValue = config.validateValue();

    // With both flags off every record would be accepted unchecked, so this setup is refused.
    if (!validateKey && !validateValue) {
      throw new IllegalArgumentException("Neither key or value validation is enabled");
    }

    loggingSampler = perMinuteSampler(config.getSamplesPerMin());
  }

  @Override
  public RecordInterceptorResponse onAppend(TopicPartition tp, Record record) {
    incrementSensor(allRecordsSensor);
    RecordInterceptorResponse response = getRecordInterceptorResponse(tp, record);
    // Every REJECT, whatever caused it, counts as a rejected record.
    if (response != RecordInterceptorResponse.ACCEPT) {
      incrementSensor(rejectedRecordsSensor);
    }
    return response;
  }

  private RecordInterceptorResponse getRecordInterceptorResponse(TopicPartition tp, Record record) {
    try {
      // The key is checked before the value; a rejected key skips the value lookup entirely.
      if (validateKey && !validate(keyStrategy, tp, record.key(), true)) {
        return RecordInterceptorResponse.REJECT;
      }
      if (validateValue && !validate(valueStrategy, tp, record.value(), false)) {
        return RecordInterceptorResponse.REJECT;
      }
    } catch (IOException e) {
      // Only IOException counts as a connection error; the generic branch below rejects without
      // touching any sensor.
      incrementSensor(connectionErrorsSensor);
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.error("Invalid record due to exception", e);
      }
      return RecordInterceptorResponse.REJECT;
    } catch (Exception e) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.error("Invalid record due to exception", e);
      }
      return RecordInterceptorResponse.REJECT;
    }
    return RecordInterceptorResponse.ACCEPT;
  }

  private boolean validate(
      SubjectNameStrategy strategy,
      TopicPartition tp,
      ByteBuffer payload,
      boolean isKey
  ) throws IOException {
    try {
      // Traced: bytes 00 00 00 00 07 give id 7 and a registry check; a null payload or strategy
      // gives 0 and passes, which covers tombstones; a bad magic byte gives Integer.MIN_VALUE and
      // fails because payload and strategy are both set; a stored id of 0 or below also fails.
      int id = getSchemaId(strategy, payload);
      // If there is no schema id, return true only if there is no data either. This is done to
      // account for tombstone records.
      return id > 0 ? validateSchemaID(strategy, tp, id, isKey) : strategy == null || payload == null;
    } catch (RestClientException e) {
      LogAction action = loggingSampler.maybeSample(System.nanoTime());
      int status = e.getStatus();
      // Status 500 or above counts as a server error; anything lower, such as 404, counts as a
      // client error. Both reject.
      if (status >= 500) {
        incrementSensor(serverErrorsSensor);
        if (action.shouldLog()) {
          log.warn("Invalid record due to REST server error", e);
        }
      } else {
        incrementSensor(clientErrorsSensor);
        if (action.shouldLog()) {
          log.info("Invalid record due to REST client error", e);
        }
      }
      return false;
    }
  }

  private int getSchemaId(
      SubjectNameStrategy strategy,
      ByteBuffer payload
  ) {
    if (strategy == null || payload == null) {
      return 0;
    }

    // Reading the magic byte advances the position of the given buffer, so getInt reads the four
    // bytes right after it.
    ByteBuffer buffer = getByteBuffer(payload);

    if (buffer == null) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.info("Invalid record due to missing magic byte");
      }
      // A non-positive id that validate turns into false, since both strategy and payload are
      // non-null here.
      return Integer.MIN_VALUE;
    }

    return buffer.getInt();
  }

  protected boolean validateSchemaID(
      SubjectNameStrategy strategy,
      TopicPartition tp,
      int id,
      boolean isKey
  ) throws IOException, RestClientException {
    String subject = null;
    // A strategy that needs no schema yields the subject up front; otherwise the schema is fetched
    // by id alone and the subject is derived from it afterwards.
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(tp.topic(), isKey, null);
    }
    ParsedSchema schema = schemaRegistry.getSchemaBySubjectAndId(subject, id);
    if (subject == null) {
      subject = strategy.subjectName(tp.topic(), isKey, schema);
    }
    // Example: a payload carrying id 7 whose subject holds the same schema under id 12 is
    // rejected.
    int savedId = schemaRegistry.getId(subject, schema);
    boolean validated = id == savedId;
    if (!validated && loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
      log.info("Invalid record due to id {} not matching existing id {}", id, savedId);
    }
    return validated;
  }

  private static ByteBuffer getByteBuffer(ByteBuffer payload) {
    if (payload.get() != MAGIC_BYTE) {
      return null;
    }
    return payload;
  }

  private static void incrementSensor(AtomicReference<Sensor> atomicSensor) {
    Sensor sensor = atomicSensor.get();
    if (sensor != null) {
      sensor.record();
    }
  }

  public void close() {
    if (schemaRegistry != null) {
      // The client is reset before it is closed; a close failure is rethrown unchecked.
      schemaRegistry.reset();
      try {
        schemaRegistry.close();
      } catch (IOException e) {
        throw new RuntimeException("Exception while closing schema registry client", e);
      }
    }
  }

  private static TimeBasedSampler perMinuteSampler(long samplesPerMin) {
    // Negative means never log, zero means log everything, and a positive rate gets an adaptive
    // sampler, the only one wrapped for concurrent use.
    if (samplesPerMin < 0) {
      return new NoOpSampler();
    } else if (samplesPerMin == 0) {
      return new AllSampler();
    } else {
      return new ConcurrentSampler(new AdaptiveSampler(true, samplesPerMin));
    }
  }

  // We make an unsynchronized class thread-safe by decorating it
  private static class ConcurrentSampler implements TimeBasedSampler {

    private final TimeBasedSampler sampler;

    public ConcurrentSampler(TimeBasedSampler sampler) {
      this.sampler = sampler;
    }

    @Override
    public synchronized LogAction maybeSample(long requestTimeNanos) {
      return sampler.maybeSample(requestTimeNanos);
    }
  }

  private static class AllSampler implements TimeBasedSampler {

    @Override
    public LogAction maybeSample(long requestTimeNanos) {
      // Always answers LOGGED, so every event is logged.
      return LogAction.LOGGED;
    }
  }
}
