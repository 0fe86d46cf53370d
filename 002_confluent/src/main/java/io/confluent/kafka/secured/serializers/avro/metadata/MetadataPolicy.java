package io.confluent.kafka.secured.serializers.avro.metadata;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.io.Closeable;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

@SuppressWarnings("unused")
public interface MetadataPolicy extends Closeable {

  String METADATA_HEADER_KEY = "encryption.metadata";

  /**
   * Should this policy disable the processing of fields?
   * @return true to disable field processing
   */
  default boolean disableFieldsProcessing() {
    return false;
  }

  /**
   * Get metadata based on the header.
   *
   * @param topic topic of the data
   * @param headers headers of the kafka event
   * @param subject schema registry subject
   * @param objectSchema schema
   * @return metadata provider
   */
  MetadataProvider getMetadata(String topic, Headers headers, String subject, Schema objectSchema);

  /**
   * Get metadata
   * @param topic topic of the data
   * @param subject schema registry subject
   * @param objectSchema object
   * @return metadata
   */
  MetadataProvider getMetadata(String topic, String subject, Schema objectSchema);

  default void configure(Map<String, ?> configs, SchemaRegistryClient schemaRegistry) {
  }

  default void close() {
  }

}
