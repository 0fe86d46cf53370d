package io.confluent.kafka.schemaregistry.validator.core;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.serializers.schema.id.SchemaId;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.protocol.ReadableBuf;
import org.apache.kafka.common.utils.LogAction;

/**
 * Decides whether a Kafka record's key and value carry schema-id (or schema-guid) bytes that
 * the configured Schema Registry agrees with.
 *
 * <p>The validator holds no state; everything it needs comes from the
 * {@link SchemaValidationContext} passed on every call, so the shared {@link #INSTANCE} can be
 * used from many threads.
 *
 * <p>For each of key and value (when enabled):
 * <ol>
 *   <li>Resolve the {@link SubjectNameStrategy} for the field.</li>
 *   <li>In guid mode, read the guid from the schema-id record header, or otherwise the id or
 *       guid from the payload prefix; in id mode, read the magic byte and 4-byte id from the
 *       payload.</li>
 *   <li>Look up the schema and compare the id / guid registered for the subject.</li>
 * </ol>
 * The result is {@link ValidationDecision#ACCEPT}, {@link ValidationDecision#REJECT}, or, when
 * an async cache lookup is not yet complete, {@link ValidationDecision#RETRY}.
 */
public final class SchemaIdValidationCore {

  /** Magic byte expected at offset 0 of any SR-encoded payload. */
  private static final byte MAGIC_BYTE = 0;

  /**
   * This shared instance is the only one, since the constructor is private.
   */
  public static final SchemaIdValidationCore INSTANCE = new SchemaIdValidationCore();

  /** Maximum number of payload bytes handed to {@link SchemaId#fromBytes}. */
  private static final int SCHEMA_ID_PREFIX_BYTES = 17;

  private SchemaIdValidationCore() {
  }

  /**
   * Validate one record's key and value field bytes against the configured Schema Registry.
   *
   * @param ctx        the wiring for this validator instance
   * @param topic      the topic name (used by the subject-name strategy)
   * @param key        the record's key bytes; only read when {@code ctx.validateKey()} is true
   * @param value      the record's value bytes; only read when {@code ctx.validateValue()} is
   *                   true
   * @param headers    the record's headers (consulted in guid mode)
   * @return {@link ValidationDecision#ACCEPT} when all validated fields agree (or were
   *         skipped), {@link ValidationDecision#RETRY} when an async lookup is pending,
   *         {@link ValidationDecision#REJECT} otherwise
   */
  public ValidationDecision validateRecord(SchemaValidationContext ctx,
                                           String topic,
                                           ReadableBuf key,
                                           ReadableBuf value,
                                           Header[] headers) {
    // Every record is counted once under its detected encoding. It is then counted at most once
    // more, as rejected or as retry. Accepted records have no separate counter.
    RecordValidationResult result = validateRecordInternal(ctx, topic, key, value, headers);
    ctx.metrics().recordRecord(result.schemaIdType);
    if (result.decision == ValidationDecision.REJECT) {
      ctx.metrics().recordRejected(result.schemaIdType);
    } else if (result.decision == ValidationDecision.RETRY) {
      ctx.metrics().recordRetry(result.schemaIdType);
    }
    return result.decision;
  }

  /**
   * The key is checked before the value. A key reject or retry returns at once, so the value bytes
   * are never read and only the key's encoding is reported.
   */
  private RecordValidationResult validateRecordInternal(SchemaValidationContext ctx,
                                                        String topic,
                                                        ReadableBuf key,
                                                        ReadableBuf value,
                                                        Header[] headers) {
    // Encoding observed on this record, merged over key and value (see mergeSchemaIdType).
    SchemaIdType schemaIdType = SchemaIdType.NONE;
    try {
      if (ctx.validateKey()) {
        ValidationResult keyResult = validate(ctx, topic, key, headers, true);
        schemaIdType = mergeSchemaIdType(schemaIdType, keyResult.schemaIdType);
        if (!keyResult.valid) {
          if (keyResult.retry) {
            return new RecordValidationResult(ValidationDecision.RETRY, schemaIdType);
          }
          return new RecordValidationResult(ValidationDecision.REJECT, schemaIdType);
        }
      }
      if (ctx.validateValue()) {
        ValidationResult valueResult = validate(ctx, topic, value, headers, false);
        schemaIdType = mergeSchemaIdType(schemaIdType, valueResult.schemaIdType);
        if (!valueResult.valid) {
          if (valueResult.retry) {
            return new RecordValidationResult(ValidationDecision.RETRY, schemaIdType);
          }
          return new RecordValidationResult(ValidationDecision.REJECT, schemaIdType);
        }
      }
      return new RecordValidationResult(ValidationDecision.ACCEPT, schemaIdType);
    } catch (IOException e) {
      ctx.metrics().recordConnectionError();
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().error("Invalid record due to exception", e);
      }
      return new RecordValidationResult(ValidationDecision.REJECT, schemaIdType);
    } catch (Exception e) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().error("Invalid record due to exception", e);
      }
      return new RecordValidationResult(ValidationDecision.REJECT, schemaIdType);
    }
  }

  /**
   * Merges two detected encodings: HEADER wins over PAYLOAD, which wins over NONE.
   */
  private static SchemaIdType mergeSchemaIdType(SchemaIdType current, SchemaIdType incoming) {
    // Example: a key with HEADER and a value with PAYLOAD reports HEADER. A key with NONE and a
    // value with PAYLOAD reports PAYLOAD.
    if (current == SchemaIdType.HEADER || incoming == SchemaIdType.HEADER) {
      return SchemaIdType.HEADER;
    }
    if (current == SchemaIdType.PAYLOAD || incoming == SchemaIdType.PAYLOAD) {
      return SchemaIdType.PAYLOAD;
    }
    return SchemaIdType.NONE;
  }

  /**
   * Returns the cache lookup to use iff async validation is enabled, otherwise {@code null}.
   */
  private static CachedSchemaLookup asyncLookup(SchemaValidationContext ctx) {
    // The cache-only path needs both the flag and a non-null lookup. A null result sends callers
    // to the blocking registry calls.
    return ctx.asyncValidationEnabled() ? ctx.cachedSchemaLookup() : null;
  }

  private ValidationResult validate(SchemaValidationContext ctx,
                            String topic,
                            ReadableBuf payload,
                            Header[] headers,
                            boolean isKey) throws IOException {
    // A null strategy means the field is accepted without reading its bytes, in both id and guid
    // mode.
    SubjectNameStrategy strategy = ctx.subjectNameStrategy(isKey);
    return validateWithStrategy(ctx, strategy, topic, payload, headers, isKey);
  }

  private ValidationResult validateWithStrategy(SchemaValidationContext ctx,
                                        SubjectNameStrategy strategy,
                                        String topic,
                                        ReadableBuf payload,
                                        Header[] headers,
                                        boolean isKey) throws IOException {
    // Detected encoding; stays NONE until a schema id has been read from the payload.
    SchemaIdType detectedType = SchemaIdType.NONE;

    // Guid mode handles the header and both payload encodings itself. The code below only parses
    // the id-mode prefix.
    if (ctx.validateWithGuid()) {
      return validateWithGuidInHeader(ctx, strategy, topic, payload, headers, isKey);
    }

    try {
      int id;
      id = getSchemaId(ctx, strategy, payload);
      if (id <= 0) {
        // 0 means there was nothing to validate (no strategy or payload) or a zero id;
        // a negative id means a missing magic byte or an invalid id.
        return new ValidationResult(strategy == null || payload == null, SchemaIdType.NONE);
      }
      // This is set before any lookup so that a failure after the id was read is still reported as
      // PAYLOAD.
      detectedType = SchemaIdType.PAYLOAD;
      CachedSchemaLookup lookup = asyncLookup(ctx);
      if (lookup != null) {
        return validateSchemaIDAsync(ctx, lookup, strategy, topic, id, isKey);
      }
      return new ValidationResult(validateSchemaID(ctx, strategy, topic, id, isKey),
          SchemaIdType.PAYLOAD);
    } catch (RestClientException e) {
      // One sample decision covers every log line for this failure, so they are logged together or
      // not at all. A status of 500 and above counts as a server error; anything lower counts as a
      // client error.
      LogAction action = ctx.loggingSampler().maybeSample(System.nanoTime());
      int status = e.getStatus();
      if (action.shouldLog()) {
        ctx.logger().warn("Error with guid validation enabled: {}", ctx.validateWithGuid());
      }
      if (status >= 500) {
        ctx.metrics().recordServerError();
        if (action.shouldLog()) {
          ctx.logger().warn("Invalid record due to REST server error", e);
        }
      } else {
        ctx.metrics().recordClientError();
        if (action.shouldLog()) {
          ctx.logger().info("Invalid record due to REST client error", e);
        }
      }
    } catch (SerializationException e) {
      // Thrown by the subject-name strategy when no subject can be resolved; the id had
      // already been read, so the failure is attributed to the payload.
      detectedType = SchemaIdType.PAYLOAD;
      classifyStrategyFailure(ctx, e, ctx.loggingSampler().maybeSample(System.nanoTime()));
    } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
      // Not enough bytes to read the magic byte or an integer
      LogAction action = ctx.loggingSampler().maybeSample(System.nanoTime());
      if (action.shouldLog()) {
        ctx.logger().info("Invalid record due to insufficient bytes to read an integer for schema ID");
      }
    }
    // Every caught failure rejects the field. Only the async lookups ever ask for a retry.
    return new ValidationResult(false, detectedType);
  }

  /**
   * Guid mode: validates the guid from the schema-id record header when present, otherwise
   * the id or guid prefixed to the payload.
   */
  private ValidationResult validateWithGuidInHeader(SchemaValidationContext ctx,
                                                    SubjectNameStrategy strategy,
                                                    String topic,
                                                    ReadableBuf payload,
                                                    Header[] headers,
                                                    boolean isKey) throws IOException {
    SchemaId schemaId = new SchemaId("null");
    // There is nothing to validate, so the field is accepted with NONE and the headers are not
    // examined.
    if (strategy == null || payload == null) {
      return new ValidationResult(true, SchemaIdType.NONE);
    }
    byte[] headerValue = getSchemaIdHeader(headers, isKey);
    SchemaIdType detectedType = SchemaIdType.NONE;
    try {
      if (headerValue != null) {
        schemaId.fromBytes(ByteBuffer.wrap(headerValue));
        // The header is used only when it decodes to a guid without an id. A missing header, or
        // one carrying an id, falls through to the payload prefix.
        if (schemaId.getId() == null && schemaId.getGuid() != null) {
          detectedType = SchemaIdType.HEADER;
          CachedSchemaLookup lookup = asyncLookup(ctx);
          if (lookup != null) {
            return validateGuidAsync(ctx, lookup, strategy, topic, isKey,
                schemaId.getGuid().toString(), SchemaIdType.HEADER);
          }
          return new ValidationResult(
              validateGuid(ctx, strategy, topic, isKey, schemaId.getGuid().toString()),
              SchemaIdType.HEADER);
        }
      }
      // The payload result carries its own encoding, either PAYLOAD or NONE.
      return validateFromPayload(ctx, strategy, topic, payload, isKey);
    } catch (RestClientException e) {
      // Failures after a header guid was found stay HEADER. All other failures come from the
      // payload path and count as PAYLOAD.
      if (detectedType != SchemaIdType.HEADER) {
        detectedType = SchemaIdType.PAYLOAD;
      }
      LogAction action = ctx.loggingSampler().maybeSample(System.nanoTime());
      int status = e.getStatus();
      if (status >= 500) {
        ctx.metrics().recordServerError();
        if (action.shouldLog()) {
          ctx.logger().warn("Invalid record due to REST server error", e);
        }
      } else {
        ctx.metrics().recordClientError();
        if (action.shouldLog()) {
          ctx.logger().info("Invalid record due to REST client error", e);
        }
      }
    } catch (SerializationException e) {
      if (detectedType != SchemaIdType.HEADER) {
        detectedType = SchemaIdType.PAYLOAD;
      }
      classifyStrategyFailure(ctx, e, ctx.loggingSampler().maybeSample(System.nanoTime()));
    } catch (BufferUnderflowException | IndexOutOfBoundsException e) {
      LogAction action = ctx.loggingSampler().maybeSample(System.nanoTime());
      if (action.shouldLog()) {
        ctx.logger().info("Invalid record due to insufficient bytes to read a value for schema ID");
      }
    } catch (IllegalArgumentException e) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to missing magic byte");
      }
    }
    return new ValidationResult(false, detectedType);
  }

  /**
   * Increments the appropriate error counter for a {@link SerializationException} thrown
   * from {@code strategy.subjectName(...)}, based on its cause: a
   * {@link RestClientException} from SR, an {@link IOException} on the connection side,
   * or anything else.
   */
  private void classifyStrategyFailure(SchemaValidationContext ctx,
                                       SerializationException e,
                                       LogAction action) {
    // Only the direct cause is inspected. A cause of any other type is logged but adds to no
    // counter.
    Throwable cause = e.getCause();
    if (cause instanceof RestClientException) {
      int status = ((RestClientException) cause).getStatus();
      if (status >= 500) {
        ctx.metrics().recordServerError();
        if (action.shouldLog()) {
          ctx.logger().warn(
              "Invalid record due to REST server error during subject resolution", e);
        }
      } else {
        ctx.metrics().recordClientError();
        if (action.shouldLog()) {
          ctx.logger().info(
              "Invalid record due to REST client error during subject resolution", e);
        }
      }
    } else if (cause instanceof IOException) {
      ctx.metrics().recordConnectionError();
      if (action.shouldLog()) {
        ctx.logger().warn(
            "Invalid record due to connection error during subject resolution", e);
      }
    } else if (action.shouldLog()) {
      ctx.logger().info(
          "Invalid record: no usable subject could be resolved for the topic", e);
    }
  }

  private static void readSchemaId(SchemaId schemaId, ReadableBuf payload) {
    // At most SCHEMA_ID_PREFIX_BYTES are taken, fewer when the payload is shorter. Afterwards the
    // position is reset to just past the bytes fromBytes consumed. For example, start 0 with 5
    // bytes consumed leaves the payload at 5, not 17.
    int start = payload.position();
    ByteBuffer prefix = payload.readByteBuffer(Math.min(payload.remaining(), SCHEMA_ID_PREFIX_BYTES));
    schemaId.fromBytes(prefix);
    payload.position(start + prefix.position());
  }

  private int getSchemaId(SchemaValidationContext ctx,
                                 SubjectNameStrategy strategy,
                                 ReadableBuf payload) {
    int id = 0;
    if (strategy == null || payload == null) {
      return id;
    }
    // An empty payload throws here, and validateWithStrategy turns that into a reject with
    // encoding NONE.
    byte magicByte = payload.readByte();
    if (magicByte != MAGIC_BYTE) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to missing magic byte");
      }
      // This value is negative and non-zero, so the caller rejects the field with encoding NONE.
      return Integer.MIN_VALUE;
    }
    // The id is returned as read. Zero or negative values are handled by the caller's id <= 0
    // check.
    return payload.readInt();
  }

  private byte[] getSchemaIdHeader(Header[] headers, boolean isKey) {
    String headerKey = isKey? "__key_schema_id" : "__value_schema_id";
    byte[] headerValue = null;
    // There is no early exit, so when the key repeats, the last matching header wins.
    for (Header h : headers) {
      if (h.key().equals(headerKey)) {
        headerValue = h.value();
      }
    }
    return headerValue;
  }

  private ValidationResult validateFromPayload(SchemaValidationContext ctx,
                                           SubjectNameStrategy strategy,
                                           String topic,
                                           ReadableBuf payload,
                                           boolean isKey)
      throws IOException, RestClientException {
    try {
      SchemaId schemaId = new SchemaId("null");
      readSchemaId(schemaId, payload);
      CachedSchemaLookup lookup = asyncLookup(ctx);
      // An id takes precedence over a guid. When neither is set, the field is rejected with
      // encoding NONE.
      if (schemaId.getId() != null) {
        if (lookup != null) {
          return validateSchemaIDAsync(ctx, lookup, strategy, topic, schemaId.getId(), isKey);
        }
        return new ValidationResult(
            validateSchemaID(ctx, strategy, topic, schemaId.getId(), isKey),
            SchemaIdType.PAYLOAD);
      } else if (schemaId.getGuid() != null) {
        if (lookup != null) {
          return validateGuidAsync(ctx, lookup, strategy, topic, isKey,
              schemaId.getGuid().toString(), SchemaIdType.PAYLOAD);
        }
        return new ValidationResult(
            validateGuid(ctx, strategy, topic, isKey, schemaId.getGuid().toString()),
            SchemaIdType.PAYLOAD);
      }
    } catch (IllegalArgumentException e) {
      // `SchemaId.fromBytes(...)` throws IAE when the payload prefix cannot be decoded.
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to missing magic byte");
      }
    }
    return new ValidationResult(false, SchemaIdType.NONE);
  }

  private boolean validateGuid(SchemaValidationContext ctx,
                               SubjectNameStrategy strategy,
                               String topic,
                               boolean isKey,
                               String guid) throws RestClientException, IOException {
    String subject = null;
    // Strategies that ignore the schema resolve the subject before the lookup. The others resolve
    // it only after the schema is fetched, because subjectName needs it.
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, null);
    }
    // Each subject is prefixed with context if configured
    subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());

    ParsedSchema schema = ctx.schemaRegistry().getSchemaByGuid(guid, null);

    if (strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, schema);
      // Each subject is prefixed with context if configured
      subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());
    }
    String savedGuid = ctx.schemaRegistry().getGuid(subject, schema);
    // A null savedGuid simply fails the comparison and rejects the field.
    boolean validated = guid.equals(savedGuid);
    if (!validated) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to guid {} not matching existing guid {}", guid, savedGuid);
      }
    }
    return validated;
  }

  private ValidationResult validateGuidAsync(SchemaValidationContext ctx,
                                             CachedSchemaLookup lookup,
                                             SubjectNameStrategy strategy,
                                             String topic,
                                             boolean isKey,
                                             String guid,
                                             SchemaIdType schemaIdType) {
    String subject = null;
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, null);
    }
    subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());

    // Banned guid: reject without any further lookup.
    if (lookup.isGuidBanned(guid)) {
      return new ValidationResult(false, schemaIdType);
    }

    ParsedSchema schema =
        lookup.getSchemaByGuidIfCached(guid, subject, strategy, topic, isKey, ctx.contextName());
    // A cache miss asks for a retry instead of blocking.
    if (schema == null) {
      return new ValidationResult(false, schemaIdType, true);
    }

    if (strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, schema);
      subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());
    }
    String savedGuid = lookup.getGuidIfCached(subject, schema);
    // Only null means not yet cached. The GUID_ABSENT sentinel is a real value and goes on to the
    // comparison.
    if (savedGuid == null) {
      return new ValidationResult(false, schemaIdType, true);
    }
    boolean validated = guid.equals(savedGuid);
    if (!validated) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to guid {} not matching existing guid {}", guid, savedGuid);
      }
    }
    return new ValidationResult(validated, schemaIdType);
  }

  private boolean validateSchemaID(SchemaValidationContext ctx,
                                          SubjectNameStrategy strategy,
                                          String topic,
                                          int id,
                                          boolean isKey) throws IOException, RestClientException {
    String subject = null;
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, null);
    }
    // Each subject is prefixed with context if configured
    subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());

    ParsedSchema schema = ctx.schemaRegistry().getSchemaBySubjectAndId(subject, id);

    if (strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, schema);
      // Each subject is prefixed with context if configured
      subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());
    }
    int savedId = ctx.schemaRegistry().getId(subject, schema);
    // The record's id is compared with the id registered for the resolved subject, not merely
    // checked for existence.
    boolean validated = id == savedId;
    if (!validated) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to id {} not matching existing id {}", id, savedId);
      }
    }
    return validated;
  }

  /**
   * Cache-only variant of {@link #validateSchemaID(SchemaValidationContext, SubjectNameStrategy,
   * String, int, boolean)}: every lookup is served from the {@link CachedSchemaLookup}. When a
   * value is not cached yet it returns a {@link ValidationResult} with
   * {@code valid=false, retry=true}.
   */
  private ValidationResult validateSchemaIDAsync(SchemaValidationContext ctx,
                                                CachedSchemaLookup lookup,
                                                SubjectNameStrategy strategy,
                                                String topic,
                                                int id,
                                                boolean isKey) {
    String subject = null;
    // For strategies that use the schema, subject is still derived from null here. The ban check
    // and the first cache lookup therefore run before the real subject is known.
    if (!strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, null);
    }
    subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());

    // Banned (subject, id) pair: reject without any further lookup.
    if (lookup.isIdBanned(subject, id)) {
      return new ValidationResult(false, SchemaIdType.PAYLOAD);
    }

    ParsedSchema schema =
        lookup.getSchemaBySubjectAndIdIfCached(subject, id, strategy, topic, isKey, ctx.contextName());
    if (schema == null) {
      // Schema not cached yet; ask the caller to retry this record.
      ctx.logger().debug(
          "Async schema validation: returning RETRY for schema id={}, subject={}", id, subject);
      return new ValidationResult(false, SchemaIdType.PAYLOAD, true);
    }

    if (strategy.usesSchema()) {
      subject = strategy.subjectName(topic, isKey, schema);
      subject = SubjectNames.maybeAddContextName(subject, ctx.contextName());
    }
    Integer savedId = lookup.getIdIfCached(subject, schema);
    if (savedId == null) {
      // The registered id is not cached yet; treat as a retry.
      ctx.logger().debug(
          "Async schema validation: returning RETRY for id cache miss, subject={}", subject);
      return new ValidationResult(false, SchemaIdType.PAYLOAD, true);
    }
    // savedId is unboxed here, and the null check above is what prevents a NullPointerException.
    // The ID_ABSENT sentinel, Integer.MIN_VALUE, never equals a positive id, so it rejects.
    boolean validated = id == savedId;
    if (!validated) {
      if (ctx.loggingSampler().maybeSample(System.nanoTime()).shouldLog()) {
        ctx.logger().info("Invalid record due to id {} not matching existing id {}", id, savedId);
      }
    }
    return new ValidationResult(validated, SchemaIdType.PAYLOAD);
  }

  // Internal result holder that bundles validity, detected encoding and retry flag.
  private static class ValidationResult {
    final boolean valid;
    final SchemaIdType schemaIdType;
    final boolean retry;
    /**
     * retry is only set together with valid=false, and callers check valid first.
     */
    ValidationResult(boolean valid, SchemaIdType schemaIdType) {
      this(valid, schemaIdType, false);
    }
    ValidationResult(boolean valid, SchemaIdType schemaIdType, boolean retry) {
      this.valid = valid;
      this.schemaIdType = schemaIdType;
      this.retry = retry;
    }
  }

  /**
   * Holds the record-level decision plus the encoding merged over the fields that were actually
   * checked.
   */
  private static class RecordValidationResult {
    final ValidationDecision decision;
    final SchemaIdType schemaIdType;

    RecordValidationResult(ValidationDecision decision, SchemaIdType schemaIdType) {
      this.decision = decision;
      this.schemaIdType = schemaIdType;
    }
  }

}
