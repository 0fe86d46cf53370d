/*
 * Holds one metadata schema with its registry id and subject, reads field metadata from the
 * properties of the field passed in, and writes id and subject to headers so a reader can fetch
 * that same metadata version.
 */
package io.confluent.kafka.secured.serializers.avro.metadata.impl;

import io.confluent.kafka.secured.serializers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

public class DefaultMetadataProvider implements MetadataProvider {

  protected final Schema metadataSchema;
  protected final Schema objectSchema;
  private int id;
  private String subject;

  @Override
  public Schema getObjectSchema() {
    return metadataSchema;
  }

  @Override
  public Schema getMetadataSchema() {
    return metadataSchema;
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getSubject() {
    return subject;
  }

  /**
   * Leaves id 0 and subject null, so toHeader writes "0:null", which AbstractPolicy reads back as
   * embedded metadata.
   */
  public DefaultMetadataProvider(Schema objectSchema) {
    this.objectSchema = objectSchema;
    this.metadataSchema = objectSchema;
  }

  public DefaultMetadataProvider(Schema objectSchema, Schema metadataSchema, int id, String subject) {
    this.objectSchema = objectSchema;
    this.metadataSchema = metadataSchema;
    this.id = id;
    this.subject = subject;
  }

  @Override
  public void toHeader(Headers headers) {
    if (headers == null) return;
    // Bytes come from a supplier, so the formatted string is built only when HeadersUtils needs
    // it.
    HeadersUtils.setIfMissing(headers, "encryption.metadata",
        () -> String.format("%d:%s", id, subject).getBytes());
  }

  /**
   * metadataSchema is not consulted; the field's own properties are the metadata.
   */
  public Map<String, Object> getMetadata(Schema.Field field) {
    return field.getObjectProps();
  }
}
