// Stands in for the maker's schema-registry AvroSchema (not on Maven Central): an Avro schema as a ParsedSchema.
package io.confluent.kafka.schemaregistry.avro;

import io.confluent.kafka.schemaregistry.ParsedSchema;

import org.apache.avro.Schema;

public class AvroSchema implements ParsedSchema {

  public static final String TYPE = "AVRO";

  private final Schema schema;

  public AvroSchema(Schema schema) {
    this.schema = schema;
  }

  public AvroSchema(String schemaText) {
    this(new Schema.Parser().parse(schemaText));
  }

  @Override
  public String schemaType() {
    return TYPE;
  }

  @Override
  public String name() {
    return schema.getFullName();
  }

  @Override
  public String canonicalString() {
    return schema.toString();
  }

  @Override
  public Schema rawSchema() {
    return schema;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AvroSchema && canonicalString().equals(((AvroSchema) o).canonicalString());
  }

  @Override
  public int hashCode() {
    return canonicalString().hashCode();
  }
}
