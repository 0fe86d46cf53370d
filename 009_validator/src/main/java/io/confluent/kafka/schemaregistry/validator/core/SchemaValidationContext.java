package io.confluent.kafka.schemaregistry.validator.core;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import org.apache.kafka.common.utils.TimeBasedSampler;
import org.slf4j.Logger;

/**
 * Wiring passed into every {@link SchemaIdValidationCore#validateRecord} call.
 */
public interface SchemaValidationContext {

  /**
   * Returns the Schema Registry client used to look up id / guid pairs.
   */
  SchemaRegistryClient schemaRegistry();

  /**
   * Returns the subject-name strategy for the key or value, or {@code null} to skip
   * validation of that field.
   */
  SubjectNameStrategy subjectNameStrategy(boolean isKey);

  /** Schema Registry context name added to every subject. */
  String contextName();

  /**
   * When false, the key is neither read nor counted toward the detected encoding.
   */
  boolean validateKey();

  boolean validateValue();

  /**
   * Switches to guid validation: the header guid is used first, then the payload prefix, which may
   * still hold an id.
   */
  boolean validateWithGuid();

  /**
   * Whether the core validator should use {@link #cachedSchemaLookup()} instead of blocking
   * Schema Registry calls.
   */
  boolean asyncValidationEnabled();

  /**
   * Receives the per-record outcome and error counts.
   */
  ValidationMetricsRecorder metrics();

  Logger logger();

  /**
   * Sampler consulted before every sampled log statement in the core validator.
   */
  TimeBasedSampler loggingSampler();

  /**
   * Returns the non-blocking cache lookup used when async validation is enabled.
   *
   * <p>Default behaviour: returns {@link #schemaRegistry()} when it implements
   * {@link CachedSchemaLookup}, {@code null} otherwise.
   */
  default CachedSchemaLookup cachedSchemaLookup() {
    io.confluent.kafka.schemaregistry.client.SchemaRegistryClient client = schemaRegistry();
    // Any other client yields null, and the validator then uses blocking calls even with async
    // validation enabled.
    return (client instanceof CachedSchemaLookup) ? (CachedSchemaLookup) client : null;
  }

}
