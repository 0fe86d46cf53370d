/*
 * Uses one configured metadata subject for every topic and schema.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.util.Map;

import org.apache.avro.Schema;

public class StaticNamePolicy extends AbstractPolicy {

  /**
   * Null until configure runs; MetadataPolicyFactory calls configure right after construction.
   */
  private String subjectName;

  public StaticNamePolicy() {
  }

  protected StaticNamePolicy(MetadataSupplier metadataSupplier) {
    super(metadataSupplier);
  }

  @Override
  public void configure(Map<String, ?> configs, SchemaRegistryClient schemaRegistry) {
    super.configure(configs, schemaRegistry);
    StaticNamePolicyCfg cfg = new StaticNamePolicyCfg(configs);
    // Required key; a missing value makes StaticNamePolicyCfg throw before the name is set.
    subjectName = cfg.getString(StaticNamePolicyCfg.METADATA_NAME);
  }

  @Override
  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    return subjectName;
  }
}
