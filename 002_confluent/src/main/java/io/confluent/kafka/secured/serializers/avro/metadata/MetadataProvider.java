package io.confluent.kafka.secured.serializers.avro.metadata;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * Provides Metadata based on a Kafka message header information.
 */

public interface MetadataProvider {

  Schema getObjectSchema();
  /**
   * Get the metadata schema.
   * @return The schema
   */
  Schema getMetadataSchema();

  /**
   * Get the internal identifier of the schema.
   */
  int getId();

  /**
   * Get the schema registry subject of this schema.
   */
  String getSubject();

  /**
   * Add metadata information to the kafka header if not already.
   *
   * @param headers header to update
   */
  void toHeader(Headers headers);

  /**
   * Get metadata map for field.
   *
   * @return The metadata for the field
   */
  Map<String, Object> getMetadata(Schema.Field field);
}
