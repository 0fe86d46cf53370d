// Part of the schema-registry stand-in (see SchemaRegistryServer): the JSON both sides of its HTTP API share.
package io.confluent.kafka.schemaregistry.client;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.util.LinkedHashMap;
import java.util.Map;

final class RegistryJson {

  static final ObjectMapper MAPPER = new ObjectMapper();

  private RegistryJson() {
  }

  /** The body of a schema: {"schemaType": ..., "schema": ...}. */
  static Map<String, Object> schemaBody(ParsedSchema schema) {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("schemaType", schema.schemaType());
    body.put("schema", schema.canonicalString());
    return body;
  }

  /** The schema a body holds; only Avro schemas (the default type) are known. */
  static ParsedSchema parseSchema(Map<?, ?> body) throws RestClientException {
    Object type = body.get("schemaType");
    if (type != null && !AvroSchema.TYPE.equals(type)) {
      throw new RestClientException("Unsupported schema type " + type, 422, 42201);
    }
    try {
      return new AvroSchema((String) body.get("schema"));
    } catch (RuntimeException e) {
      throw new RestClientException("Invalid schema: " + e.getMessage(), 422, 42201);
    }
  }
}
