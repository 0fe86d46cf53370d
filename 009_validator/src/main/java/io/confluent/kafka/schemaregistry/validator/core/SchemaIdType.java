package io.confluent.kafka.schemaregistry.validator.core;

/**
 * Which encoding (or absence thereof) the schema-ID validator detected for a record field.
 */
public enum SchemaIdType {

  /** Schema guid was carried on a Kafka record header ({@code __value_schema_id} etc.). */
  HEADER("header"),

  /** Schema id / guid was prefixed to the payload bytes. */
  PAYLOAD("payload"),

  /** No schema id / guid could be detected for the field. */
  NONE("none");

  private final String value;

  SchemaIdType(String value) {
    this.value = value;
  }

  /**
   * Returns the lower-case label, e.g. "payload" for PAYLOAD, rather than the constant name.
   */
  public String getValue() {
    return value;
  }
}
