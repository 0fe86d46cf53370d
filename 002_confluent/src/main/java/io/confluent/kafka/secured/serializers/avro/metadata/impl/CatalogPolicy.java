/*
 * StaticNamePolicy whose providers read metadata from the catalog schema's fields.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

public class CatalogPolicy extends StaticNamePolicy {
  public CatalogPolicy() {
    super(CatalogMetadataProvider::new);
  }
}
