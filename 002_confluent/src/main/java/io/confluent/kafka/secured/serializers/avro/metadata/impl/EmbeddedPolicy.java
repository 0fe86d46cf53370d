/*
 * Returns a fresh embedded provider on every call, ignoring topic, subject and headers, with no
 * cache or registry lookup; MetadataPolicyFactory uses it when no policy class is configured.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import io.confluent.kafka.secured.serializers.avro.metadata.MetadataPolicy;
import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

public class EmbeddedPolicy implements MetadataPolicy {
  @Override
  public MetadataProvider getMetadata(String topic, String subject, Schema objectSchema) {
    return new EmbeddedMetadataProvider(objectSchema);
  }

  @Override
  public MetadataProvider getMetadata(String topic, Headers headers, String subject, Schema objectSchema) {
    return new EmbeddedMetadataProvider(objectSchema);
  }
}
