/*
 * Reads a field's metadata from the same-named field of a separate metadata schema rather than
 * from the object schema.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import java.util.Map;

import org.apache.avro.Schema;

public class CatalogMetadataProvider extends DefaultMetadataProvider {

  @Override
  public Schema getObjectSchema() {
    return objectSchema;
  }

  public CatalogMetadataProvider(Schema objectSchema, Schema metadataSchema, int id, String subject) {
    super(objectSchema, metadataSchema, id, subject);
  }

  @Override
  public Map<String, Object> getMetadata(Schema.Field field) {
    Schema.Field metadataField = metadataSchema.getField(field.name());
    // A field absent from the metadata schema yields null, not an empty map.
    return metadataField != null ? metadataField.getObjectProps() : null;
  }
}
