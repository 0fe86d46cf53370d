/*
 * Decides, for each record appended to a partition, whether to accept or reject it by checking
 * that the schema id or GUID it carries is the one Schema Registry has for the expected subject.
 * configure builds the registry client, subject strategies and log sampler, and must run before
 * onAppend unless a client was injected. onAppend first consults a destination license result,
 * then validates the key and then the value, and counts records and rejections by where the id was
 * found. License lookups run asynchronously: their futures are shared between instances in a
 * static map keyed by registry URLs, and a lookup that failed is retried after a delay.
 */
package io.confluent.kafka.schemaregistry.validator;

import com.google.common.annotations.VisibleForTesting;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.schemaregistry.utils.QualifiedSubject;
import io.confluent.kafka.schemaregistry.validator.core.SchemaIdType;
import io.confluent.kafka.schemaregistry.validator.licensing.DestinationLicenseValidator;
import io.confluent.kafka.schemaregistry.validator.licensing.entities.LicensePrivilegeLevel;
import io.confluent.kafka.serializers.schema.id.SchemaId;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.metrics.Sensor;
import org.apache.kafka.common.utils.AdaptiveSampler;
import org.apache.kafka.common.utils.LogAction;
import org.apache.kafka.common.utils.NoOpSampler;
import org.apache.kafka.common.utils.TimeBasedSampler;
import org.apache.kafka.server.interceptor.RecordInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordSchemaValidator implements RecordInterceptor {

  /**
   * Expected first byte of a payload when ids are read from the payload only; getByteBuffer
   * consumes it before the 4-byte id is read.
   */
  protected static final byte MAGIC_BYTE = 0x0;

  protected SchemaRegistryClient schemaRegistry;

  protected SubjectNameStrategy keyStrategy;
  protected SubjectNameStrategy valueStrategy;

  protected Logger log = LoggerFactory.getLogger(RecordSchemaValidator.class);

  protected String contextName;

  protected boolean validateKey;

  protected boolean validateValue;

  protected boolean validateWithGuid;

  /**
   * The sensors start empty and are recorded only once something sets them; incrementSensor skips
   * any that are still null.
   */
  protected final AtomicReference<Sensor> connectionErrorsSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> clientErrorsSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> serverErrorsSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> headerRecordSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> payloadRecordSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> noneRecordSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> headerRejectedSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> payloadRejectedSensor = new AtomicReference<>();

  protected final AtomicReference<Sensor> noneRejectedSensor = new AtomicReference<>();

  /**
   * Outcome for one side of a record (key or value): whether it passed and where its id was found,
   * so onAppend can pick the right sensor.
   */
  protected static class ValidationResult {
    final boolean valid;
    final SchemaIdType schemaIdType;

    ValidationResult(boolean valid, SchemaIdType schemaIdType) {
      this.valid = valid;
      this.schemaIdType = schemaIdType;
    }
  }

  /**
   * Carries the final response together with the schema id type merged across key and value.
   */
  private static class RecordValidationResult {
    final RecordInterceptorResponse response;
    final SchemaIdType schemaIdType;

    RecordValidationResult(RecordInterceptorResponse response, SchemaIdType schemaIdType) {
      this.response = response;
      this.schemaIdType = schemaIdType;
    }
  }

  /**
   * Logs everything until configure replaces it with a sampler built from the configured samples
   * per minute.
   */
  private TimeBasedSampler loggingSampler = new AllSampler();

  public RecordSchemaValidator() {
  }

  /**
   * A client passed here is kept by configure, which builds its own client only when none is set.
   */
  public RecordSchemaValidator(SchemaRegistryClient schemaRegistry, Logger log) {
    this.schemaRegistry = schemaRegistry;
    this.log = log;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    RecordSchemaValidatorConfig config = new RecordSchemaValidatorConfig(configs);
    // Builds an LRU-caching client only when none was injected; settings prefixed "confluent." are
    // passed through as client configuration.
    if (this.schemaRegistry == null) {
      this.schemaRegistry = new LruSchemaRegistryClient(
          config.getSchemaRegistryUrls(),
          config.getMaxCacheSize(),
          config.getMaxRetries(),
          config.getRetriesWaitMs(),
          config.originalsWithPrefix("confluent."),
          null,
          config.getMaxIdQueryRange(),
          config.getBadIdCacheTtl(),
          config.getBadSchemaCacheTtl());
    }
    this.keyStrategy = config.keySubjectNameStrategy();
    this.valueStrategy = config.valueSubjectNameStrategy();
    this.validateKey = config.validateKey();
    this.validateValue = config.validateValue();
    this.validateWithGuid = config.getEnableGuidSchemaValidation();
    this.contextName = config.getSchemaValidationContextName();
    // Runs after every field is assigned. With both sides disabled, getRecordInterceptorResponse
    // would accept every record without checking anything.
    if (!validateKey && !validateValue) {
      throw new IllegalArgumentException("Neither key or value validation is enabled");
    }
    this.loggingSampler = perMinuteSampler(config.getSamplesPerMin());
  }

  @Override
  public RecordInterceptorResponse onAppend(TopicPartition tp,
      org.apache.kafka.common.record.Record r) {
    // A null result means the lookup is still pending, and the record goes on to normal
    // validation. Only a completed result marked invalid rejects.
    DestinationLicenseValidator.ValidationResult licenseResult = destinationLicenseResult();
    if (licenseResult != null && !licenseResult.isValid()) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.error("Record validation rejected due to destination Schema Registry license restriction: {}",
            licenseResult.getErrorMessage());
      }
      return RecordInterceptorResponse.REJECT;
    }
    RecordValidationResult result = getRecordInterceptorResponse(tp, r);
    // Every record that gets past the license check is counted once under its id type. Only
    // non-ACCEPT outcomes also count as rejected; license rejections return earlier and are
    // counted by neither.
    incrementRecordSensor(result.schemaIdType);
    if (result.response != RecordInterceptorResponse.ACCEPT) {
      incrementRejectedSensor(result.schemaIdType);
    }
    return result.response;

  }

  private void incrementRecordSensor(SchemaIdType schemaIdType) {
    switch(schemaIdType) {
      case HEADER:
        incrementSensor(headerRecordSensor);
        break;
      case PAYLOAD:
        incrementSensor(payloadRecordSensor);
        break;
      case NONE:
        incrementSensor(noneRecordSensor);
        break;
    }
  }

  private void incrementRejectedSensor(SchemaIdType schemaIdType) {
    switch(schemaIdType) {
      case HEADER:
        incrementSensor(headerRejectedSensor);
        break;
      case PAYLOAD:
        incrementSensor(payloadRejectedSensor);
        break;
      case NONE:
        incrementSensor(noneRejectedSensor);
        break;
    }
  }

  private static final long LICENSE_RETRY_MINUTES = 1;
  /**
   * Per-instance snapshot tying the current client to its license future; it is replaced when the
   * client changes or a failed-open result can be refreshed.
   */
  private final AtomicReference<LicenseCheck> licenseCheck = new AtomicReference<>();
  Executor licenseLookupExecutor = ForkJoinPool.commonPool();
  /**
   * Runs a task one minute after submission; used to evict failed-open entries so a later call can
   * look the license up again.
   */
  Executor licenseRetryScheduler =
      CompletableFuture.delayedExecutor(LICENSE_RETRY_MINUTES, TimeUnit.MINUTES);
  /**
   * Shared by all instances in the JVM, so validators pointing at the same registry URLs reuse a
   * single license lookup.
   */
  private static final ConcurrentMap<List<String>,
      CompletableFuture<DestinationLicenseValidator.ValidationResult>> SHARED_LICENSE_RESULTS =
      new ConcurrentHashMap<>();
  /**
   * Returned when a lookup throws or yields null: valid, so records keep flowing, with UNKNOWN
   * privilege, which marks it for retry.
   */
  private static final DestinationLicenseValidator.ValidationResult LICENSE_LOOKUP_FAILED_OPEN =
      new DestinationLicenseValidator.ValidationResult(true, null, LicensePrivilegeLevel.UNKNOWN);

  /**
   * Reads the client once so the whole check uses a consistent value. A new check is built when
   * there is none or the client changed. Shared lookups are used for clients with a destination
   * key; otherwise a private future is installed, and only the thread whose compareAndSet wins
   * starts the lookup, so concurrent callers do not start duplicates. licenseCheck is read again
   * afterwards because another thread may have won the swap. getNow returns null while the lookup
   * is pending.
   */
  private DestinationLicenseValidator.ValidationResult destinationLicenseResult() {
    SchemaRegistryClient client = this.schemaRegistry;
    LicenseCheck check = licenseCheck.get();
    if (check == null || check.client != client) {
      List<String> destination = destinationKey(client);
      if (destination != null) {
        licenseCheck.compareAndSet(check,
            new LicenseCheck(client, destination, sharedLicenseLookup(destination, client)));
      } else {
        LicenseCheck pending =
            new LicenseCheck(client, null, new CompletableFuture<>());
        if (licenseCheck.compareAndSet(check, pending)) {
          runLicenseLookup(client, pending.result);
        }
      }
      check = licenseCheck.get();
    } else if (check.failedOpen()) {
      check = retryFailedLookup(check);
    }
    return check.result.getNow(null);
  }

  /**
   * Swaps in a newer shared result only once it has completed; until then the old failed-open
   * result keeps allowing records. Example: a lookup fails and returns UNKNOWN; a minute later its
   * map entry is removed, the next call sees null and starts a new lookup while still returning
   * the old result, and a later call swaps in the new result once it is done.
   */
  private LicenseCheck retryFailedLookup(LicenseCheck check) {
    CompletableFuture<DestinationLicenseValidator.ValidationResult> current =
        SHARED_LICENSE_RESULTS.get(check.destination);
    if (current == null) {
      current = sharedLicenseLookup(check.destination, check.client);
    }
    // If the map still holds the same future, the retry delay has not elapsed yet and the current
    // check is kept.
    if (current != check.result && current.isDone()) {
      licenseCheck.compareAndSet(check,
          new LicenseCheck(check.client, check.destination, current));
      return licenseCheck.get();
    }
    return check;
  }

  /**
   * putIfAbsent makes only the first caller for a destination run the lookup; later callers get
   * that caller's future.
   */
  private CompletableFuture<DestinationLicenseValidator.ValidationResult> sharedLicenseLookup(
      List<String> destination, SchemaRegistryClient client) {
    CompletableFuture<DestinationLicenseValidator.ValidationResult> mine =
        new CompletableFuture<>();
    CompletableFuture<DestinationLicenseValidator.ValidationResult> existing =
        SHARED_LICENSE_RESULTS.putIfAbsent(destination, mine);
    if (existing != null) {
      return existing;
    }
    mine.thenAccept(result -> {
      if (result.getPrivilegeLevel() == LicensePrivilegeLevel.UNKNOWN) {
        // The two-argument remove deletes the entry only if it still maps to this future, so a
        // newer lookup for the same destination is never evicted by this older one.
        licenseRetryScheduler.execute(() -> SHARED_LICENSE_RESULTS.remove(destination, mine));
      }
    });
    runLicenseLookup(client, mine);
    return mine;
  }

  /**
   * Runs the validation on licenseLookupExecutor and always completes the target normally, with
   * the real result or the failed-open result, so getNow never throws for these futures.
   */
  private void runLicenseLookup(SchemaRegistryClient client,
      CompletableFuture<DestinationLicenseValidator.ValidationResult> target) {
    CompletableFuture
        .supplyAsync(() -> DestinationLicenseValidator.validateDestination(client),
            licenseLookupExecutor)
        .whenComplete((result, error) -> {
          if (error != null) {
            log.warn("Destination license lookup failed, allowing validation to proceed", error);
          }
          target.complete(result != null ? result : LICENSE_LOOKUP_FAILED_OPEN);
        });
  }

  /**
   * Sorting through a TreeSet removes duplicates and order, so ["b","a","a"] and ["a","b"] give
   * the same key ["a","b"]. Other client types, or a client with no URLs, get null and a private
   * lookup.
   */
  private static List<String> destinationKey(SchemaRegistryClient client) {
    if (client instanceof LruSchemaRegistryClient) {
      List<String> urls = ((LruSchemaRegistryClient) client).baseUrls();
      if (!urls.isEmpty()) {
        return List.copyOf(new TreeSet<>(urls));
      }
    }
    return null;
  }

  /**
   * Empties the static map for every instance, so the next check for each destination starts a
   * fresh lookup.
   */
  static void clearSharedLicenseResults() {
    SHARED_LICENSE_RESULTS.clear();
  }

  /**
   * Immutable, so a check can be swapped atomically through licenseCheck. A null destination marks
   * a private, unshared lookup.
   */
  private static final class LicenseCheck {
    final SchemaRegistryClient client;
    final List<String> destination;
    final CompletableFuture<DestinationLicenseValidator.ValidationResult> result;

    LicenseCheck(SchemaRegistryClient client, List<String> destination,
        CompletableFuture<DestinationLicenseValidator.ValidationResult> result) {
      this.client = client;
      this.destination = destination;
      this.result = result;
    }

    /**
     * True only for a completed, shared lookup whose privilege level is UNKNOWN, which is how the
     * failed-open result is recognised.
     */
    boolean failedOpen() {
      DestinationLicenseValidator.ValidationResult done = result.getNow(null);
      return destination != null && done != null
          && done.getPrivilegeLevel() == LicensePrivilegeLevel.UNKNOWN;
    }
  }

  /**
   * The key is checked before the value, and a rejected key skips the value check. The id type
   * merges whatever was detected before a rejection or exception. IOExceptions also count as
   * connection errors; every other escaping exception is only logged. Both reject.
   */
  private RecordValidationResult getRecordInterceptorResponse(TopicPartition tp,
      org.apache.kafka.common.record.Record r) {
    SchemaIdType schemaIdType = SchemaIdType.NONE;
    try {
      if (validateKey) {
        ValidationResult keyResult = validate(keyStrategy, tp, r.key(), r.headers(), true);
        schemaIdType = mergeSchemaIdType(schemaIdType, keyResult.schemaIdType);
        if (!keyResult.valid) {
          return new RecordValidationResult(RecordInterceptorResponse.REJECT, schemaIdType);
        }
      }
      if (validateValue) {
        ValidationResult valueResult = validate(valueStrategy, tp, r.value(), r.headers(), false);
        schemaIdType = mergeSchemaIdType(schemaIdType, valueResult.schemaIdType);
        if (!valueResult.valid) {
          return new RecordValidationResult(RecordInterceptorResponse.REJECT, schemaIdType);
        }
      }
    } catch (IOException e) {
      incrementSensor(connectionErrorsSensor);
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.error("Invalid record due to exception", e);
      }
      return new RecordValidationResult(RecordInterceptorResponse.REJECT, schemaIdType);
    } catch (Exception e) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.error("Invalid record due to exception", e);
      }
      return new RecordValidationResult(RecordInterceptorResponse.REJECT, schemaIdType);
    }
    return new RecordValidationResult(RecordInterceptorResponse.ACCEPT, schemaIdType);
  }

  /**
   * Merges validation results across key and value: prefer HEADER, then PAYLOAD, then NONE.
   */
  private static SchemaIdType mergeSchemaIdType(SchemaIdType current, SchemaIdType incoming) {
    if (current == SchemaIdType.HEADER || incoming == SchemaIdType.HEADER) {
      return SchemaIdType.HEADER;
    }
    if (current == SchemaIdType.PAYLOAD || incoming == SchemaIdType.PAYLOAD) {
      return SchemaIdType.PAYLOAD;
    }
    return SchemaIdType.NONE;
  }

  /**
   * Chooses between GUID-aware validation and the mode that reads only a numeric id from the
   * payload.
   */
  private ValidationResult validate(SubjectNameStrategy strategy, TopicPartition tp,
      ByteBuffer payload, Header[] headers, boolean isKey)
      throws IOException {
    if (validateWithGuid) {
      return validateWithGuidInHeader(strategy, tp, payload, headers, isKey);
    } else {
      // Read the schema ID from the payload; a BufferUnderflowException means there
      // are too few bytes to read it.
      SchemaIdType detectedType = SchemaIdType.NONE;
      try {
        // getInt throws BufferUnderflowException if fewer than 4 bytes follow the magic byte, as
        // does an empty payload when its first byte is read.
        int id = getSchemaId(strategy, payload);
        if (id <= 0) {
          // Nothing to check (no strategy or payload) is accepted; a zero id or a missing magic
          // byte (MIN_VALUE) is not
          return new ValidationResult(strategy == null || payload == null, SchemaIdType.NONE);
        }
        // Set before the registry call so that a RestClientException thrown during validation is
        // still counted as PAYLOAD.
        detectedType = SchemaIdType.PAYLOAD;
        return new ValidationResult(validateSchemaID(strategy, tp, id, isKey), SchemaIdType.PAYLOAD);
      } catch (RestClientException e) {
        LogAction action = loggingSampler.maybeSample(System.nanoTime());
        int status = e.getStatus();
        if (action.shouldLog()) {
          log.warn("Error with guid validation enabled: {}", validateWithGuid);
        }
        // Status 500 or above counts as a server error and anything lower as a client error; both
        // fall through to rejection.
        if (status >= 500) {
          incrementSensor(serverErrorsSensor);
          if (action.shouldLog()) {
            log.warn("Invalid record due to REST server error",
            e);
          }
        } else {
          incrementSensor(clientErrorsSensor);
          if (action.shouldLog()) {
            log.info("Invalid record due to REST client error",
            e);
          }
        }
      } catch (BufferUnderflowException e) {
        LogAction action = loggingSampler.maybeSample(System.nanoTime());
        if (action.shouldLog()) {
          log.info(
              "Invalid record due to insufficient bytes to read an integer for schema ID");
        }
      }
      // Reached only from the catches: a record is PAYLOAD if its id was read before the failure,
      // otherwise NONE.
      return new ValidationResult(false, detectedType);
    }
  }

  /**
   * With nothing to check the record is accepted. Otherwise the header for this side is tried
   * first, and only a header that decodes to a GUID with no numeric id is validated as HEADER. A
   * missing header, or one holding a numeric id, falls back to the payload.
   */
  private ValidationResult validateWithGuidInHeader(SubjectNameStrategy strategy, TopicPartition tp,
      ByteBuffer payload, Header[] headers, boolean isKey)
      throws IOException {
    // The "null" argument stands as written; fromBytes below fills the id from the header bytes.
    SchemaId schemaId = new SchemaId("null");
    if (strategy == null || payload == null) {
      return new ValidationResult(true, SchemaIdType.NONE);
    } else {
      byte[] headerValue = getSchemaIdHeader(headers, isKey);
      SchemaIdType detectedType = SchemaIdType.NONE;
      try {
        if (headerValue != null) {
          schemaId.fromBytes(ByteBuffer.wrap(headerValue));
          if (schemaId.getId() == null && schemaId.getGuid() != null) {
            detectedType = SchemaIdType.HEADER;
            return new ValidationResult(validateGuid(strategy, tp, isKey,
                schemaId.getGuid().toString()), SchemaIdType.HEADER);
          }
        }
        return validateFromPayload(strategy, tp, payload, isKey);
      } catch (RestClientException e) {
        // Keeps HEADER when the failing call was the header GUID check; failures on the payload
        // path are counted as PAYLOAD.
        if (detectedType != SchemaIdType.HEADER) {
          detectedType = SchemaIdType.PAYLOAD;
        }
        LogAction action = loggingSampler.maybeSample(System.nanoTime());
        int status = e.getStatus();
        if (status >= 500) {
          incrementSensor(serverErrorsSensor);
          if (action.shouldLog()) {
            log.warn("Invalid record due to REST server error",
                e);
          }
        } else {
          incrementSensor(clientErrorsSensor);
          if (action.shouldLog()) {
            log.info("Invalid record due to REST client error",
                e);
          }
        }
      } catch (BufferUnderflowException e) {
        LogAction action = loggingSampler.maybeSample(System.nanoTime());
        if (action.shouldLog()) {
          log.info("Invalid record due to insufficient bytes to read a value for schema ID");
        }
      } catch (IllegalArgumentException e) {
        if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
          log.info("Invalid record due to missing magic byte");
        }
      }
      return new ValidationResult(false, detectedType);
    }
  }

  /**
   * Returns 0 when there is nothing to check and Integer.MIN_VALUE when the magic byte is absent;
   * validate treats any non-positive id as not found.
   */
  private int getSchemaId(SubjectNameStrategy strategy, ByteBuffer payload) {
    if (strategy == null || payload == null) {
      return 0;
    }
    ByteBuffer buffer = getByteBuffer(payload);
    if (buffer == null) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.info("Invalid record due to missing magic byte");
      }
      return Integer.MIN_VALUE;
    }
    return buffer.getInt();
  }

  /**
   * Searches the headers array directly. If the header appears more than once the last value wins,
   * and null means it is absent.
   */
  private byte[] getSchemaIdHeader(Header[] headers, boolean isKey) {
    String headerKey = isKey ? "__key_schema_id" : "__value_schema_id";
    byte[] headerValue = null;
    for (Header h: headers) {
      if (h.key().equals(headerKey)) {
        headerValue = h.value();
      }
    }
    return headerValue;
  }

  /**
   * A numeric id is checked by id and a GUID by GUID, and both report PAYLOAD. A payload with
   * neither, or one whose magic byte check fails, is rejected as NONE. BufferUnderflowException is
   * not caught here and reaches the caller.
   */
  private ValidationResult validateFromPayload(SubjectNameStrategy strategy,
      TopicPartition tp, ByteBuffer payload, boolean isKey) throws IOException, RestClientException {
    try {
      SchemaId schemaId = new SchemaId("null");
      schemaId.fromBytes(payload);
      if (schemaId.getId() != null) {
        return new ValidationResult(validateSchemaID(strategy, tp, schemaId.getId(), isKey),
            SchemaIdType.PAYLOAD);
      } else if (schemaId.getGuid() != null) {
        return new ValidationResult(validateGuid(strategy, tp, isKey,
            schemaId.getGuid().toString()), SchemaIdType.PAYLOAD);
      }
    } catch (IllegalArgumentException e) {
      if (loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
        log.info("Invalid record due to missing magic byte");
      }
    }
    return new ValidationResult(false, SchemaIdType.NONE);
  }

  /**
   * For strategies that ignore the schema, the subject is built from the topic before the lookup.
   * For strategies that use it, the schema is fetched by GUID first and the subject is derived
   * from it. The record is valid only if the GUID the registry reports for that subject and schema
   * equals the record's own, string for string.
   */
  private boolean validateGuid(SubjectNameStrategy strategy, TopicPartition tp, boolean isKey,
      String guid) throws RestClientException, IOException {
    String subject = null;
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(tp.topic(), isKey, null);
    }
    // For schema-based strategies the subject is still null here, so this yields just the context
    // or null, and the real subject is set after the lookup.
    subject = maybeAddContextName(subject, contextName);
    ParsedSchema schema = schemaRegistry.getSchemaByGuid(guid, null);
    if (strategy.usesSchema()) {
      subject = strategy.subjectName(tp.topic(), isKey, schema);
      subject = maybeAddContextName(subject, contextName);
    }
    String savedGuid = schemaRegistry.getGuid(subject, schema);
    boolean validated = guid.equals(savedGuid);
    if (!validated && loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
      log.info("Invalid record due to guid {} not matching existing guid {}", guid, savedGuid);
    }
    return validated;
  }

  /**
   * Same flow as validateGuid for numeric ids, except that the lookup is made by subject and id.
   * Example: if a record carries id 7 and the registry returns 7 for that subject and schema, it
   * is accepted; if it returns 12, it is rejected and logged.
   */
  protected boolean validateSchemaID(SubjectNameStrategy strategy, TopicPartition tp,
      int id, boolean isKey) throws IOException, RestClientException {
    String subject = null;
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(tp.topic(), isKey, null);
    }
    subject = maybeAddContextName(subject, contextName);
    ParsedSchema schema = schemaRegistry.getSchemaBySubjectAndId(subject, id);
    if (strategy.usesSchema()) {
      subject = strategy.subjectName(tp.topic(), isKey, schema);
      subject = maybeAddContextName(subject, contextName);
    }
    int savedId = schemaRegistry.getId(subject, schema);
    boolean validated = id == savedId;
    if (!validated && loggingSampler.maybeSample(System.nanoTime()).shouldLog()) {
      log.info("Invalid record due to id {} not matching existing id {}", id, savedId);
    }
    return validated;
  }

  @VisibleForTesting
  protected static String maybeAddContextName(String subject, String contextName) {
    if (contextName != null
        && !contextName.isEmpty()
        && !contextName.equals(".")
        && !contextName.trim().equals("default")) {
      contextName = QualifiedSubject.normalizeContext(contextName);
      return subject != null ? contextName + subject : contextName;
    } else {
      return subject;
    }
  }

  /**
   * The relative get advances the buffer past the magic byte, so the following getInt reads the
   * id. An empty buffer throws BufferUnderflowException, which validate catches.
   */
  private static ByteBuffer getByteBuffer(ByteBuffer payload) {
    if (payload.get() != MAGIC_BYTE) {
      return null;
    }
    return payload;
  }


  /**
   * Lets sensors stay optional: unset references are skipped instead of failing the record.
   */
  private static void incrementSensor(AtomicReference<Sensor> atomicSensor) {
    Sensor sensor = atomicSensor.get();
    if (sensor != null) {
      sensor.record();
    }
  }

  /**
   * Resets the client before closing it, including a client passed to the constructor. An
   * IOException from close is rethrown unchecked.
   */
  @Override
  public void close() {
    if (this.schemaRegistry != null) {
      this.schemaRegistry.reset();
      try {
        this.schemaRegistry.close();
      } catch (IOException e) {
        throw new RuntimeException("Exception while closing schema registry client", e);
      }
    }
  }

  /**
   * A negative rate selects NoOpSampler, zero logs every event, and a positive rate uses an
   * AdaptiveSampler behind a synchronised wrapper.
   */
  private static TimeBasedSampler perMinuteSampler(long samplesPerMin) {
    if (samplesPerMin < 0L) {
      return new NoOpSampler();
    } else if (samplesPerMin == 0L) {
      return new AllSampler();
    } else {
      return new ConcurrentSampler(
          new AdaptiveSampler(true, samplesPerMin));
    }
  }

  /**
   * Always answers LOGGED, so every sampled log statement is written.
   */
  private static class AllSampler implements TimeBasedSampler {
    @Override
    public LogAction maybeSample(long requestTimeNanos) {
      return LogAction.LOGGED;
    }
  }

  /**
   * onAppend calls on any thread share one sampler, and this wrapper serialises their calls into
   * the wrapped sampler.
   */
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

}
