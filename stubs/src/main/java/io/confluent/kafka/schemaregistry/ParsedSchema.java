// Stands in for the maker's schema-registry ParsedSchema (not on Maven Central): a schema of some type,
// compared by type and canonical text.
package io.confluent.kafka.schemaregistry;

public interface ParsedSchema {

  /** The schema type, e.g. {@code AVRO}. */
  String schemaType();

  /** The full name of the schema's top-level type. */
  String name();

  /** The schema text in a normal form: equal schemas have equal text. */
  String canonicalString();

  /** The schema object of the type's own library. */
  Object rawSchema();
}
