package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicy;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * Policy that does not store any metadata. Metadata functionality is disabled by returning null in provider requests.
 */
public class NoopMetadataPolicy implements MetadataPolicy {

  @Override
  public MetadataProvider getMetadata(String topic, Headers headers, String subject, Schema schema) {
    return null;
  }

  @Override
  public MetadataProvider getMetadata(String topic, String subject, Schema schema) {
    return null;
  }

  @Override
  public boolean disableFieldsProcessing() {
    return true;
  }
}
