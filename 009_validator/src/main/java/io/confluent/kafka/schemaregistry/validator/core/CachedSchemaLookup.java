package io.confluent.kafka.schemaregistry.validator.core;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

/**
 * A non-blocking, cache-only view on a Schema Registry client. Every lookup returns
 * immediately with whatever is cached; callers treat a {@code null} result as "not yet known".
 */
public interface CachedSchemaLookup {

  /**
   * Sentinel that {@link #getIdIfCached} may return for a schema known not to be registered
   * under the subject.
   */
  Integer ID_ABSENT = Integer.MIN_VALUE;

  /**
   * Sentinel that {@link #getGuidIfCached} may return for a schema known not to be registered
   * under the subject.
   */
  String GUID_ABSENT = "";

  /**
   * Returns {@code true} when {@code schemaId} is known not to be usable under {@code subject},
   * so the record can be rejected without a lookup.
   */
  boolean isIdBanned(String subject, int schemaId);

  /**
   * Returns {@code true} when {@code guid} is known not to be usable, so the record can be
   * rejected without a lookup.
   */
  boolean isGuidBanned(String guid);

  /**
   * Non-blocking variant of {@code getSchemaBySubjectAndId}. Returns the parsed
   * {@link ParsedSchema} when cached; {@code null} otherwise.
   */
  ParsedSchema getSchemaBySubjectAndIdIfCached(String subject, int schemaId,
      SubjectNameStrategy subjectStrategy, String topic, boolean isKey, String contextName);

  /**
   * Non-blocking variant of {@code getSchemaByGuid}. Returns the parsed
   * {@link ParsedSchema} when cached; {@code null} otherwise.
   */
  ParsedSchema getSchemaByGuidIfCached(String guid, String subject,
      SubjectNameStrategy subjectStrategy, String topic, boolean isKey, String contextName);

  /**
   * Non-blocking variant of {@code getIdBySubjectAndSchema}. Returns the registered
   * schema id when cached; {@code null} otherwise.
   *
   * <p>See {@link #ID_ABSENT} for the negative sentinel.
   */
  Integer getIdIfCached(String subject, ParsedSchema schema);

  /**
   * Non-blocking variant of {@code getGuidBySubjectAndSchema}. Returns the registered guid
   * when cached; {@code null} otherwise.
   *
   * <p>See {@link #GUID_ABSENT} for the negative sentinel.
   */
  String getGuidIfCached(String subject, ParsedSchema schema);

}
