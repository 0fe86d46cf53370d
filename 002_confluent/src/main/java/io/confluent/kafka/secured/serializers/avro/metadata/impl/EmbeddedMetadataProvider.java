/*
 * Provider whose metadata lives in the object schema itself, with no registry id or subject.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import org.apache.avro.Schema;

public class EmbeddedMetadataProvider extends DefaultMetadataProvider {

  @Override
  public Schema getObjectSchema() {
    return objectSchema;
  }

  public EmbeddedMetadataProvider(Schema objectSchema) {
    super(objectSchema);
  }
}
