// Stands in for the maker's schema-registry client interface (not on Maven Central). Implemented here by
// MockSchemaRegistryClient (in memory, for mock:// URLs) and CachedSchemaRegistryClient (HTTP).
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryDeployment;
import io.confluent.kafka.schemaregistry.client.rest.entities.SchemaRegistryServerVersion;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.Closeable;
import java.io.IOException;

import org.apache.avro.Schema;

public interface SchemaRegistryClient extends Closeable {

  /** Registers the schema under the subject (a no-op when it is there already); returns its id. */
  int register(String subject, ParsedSchema schema) throws IOException, RestClientException;

  /** The schema with this id; the subject may be null. */
  ParsedSchema getSchemaBySubjectAndId(String subject, int id) throws IOException, RestClientException;

  /** The schema with this GUID; the format may be null. */
  ParsedSchema getSchemaByGuid(String guid, String format) throws IOException, RestClientException;

  /** The id of the schema as registered under the subject. */
  int getId(String subject, ParsedSchema schema) throws IOException, RestClientException;

  /** The GUID of the schema as registered under the subject. */
  String getGuid(String subject, ParsedSchema schema) throws IOException, RestClientException;

  /** The version of the schema within the subject. */
  int getVersion(String subject, ParsedSchema schema) throws IOException, RestClientException;

  SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException, RestClientException;

  SchemaRegistryDeployment getSchemaRegistryDeployment() throws IOException, RestClientException;

  SchemaRegistryServerVersion getSchemaRegistryServerVersion() throws IOException, RestClientException;

  /** Drops what the client has cached. */
  void reset();

  /** The Avro schema with this id. */
  default Schema getBySubjectAndId(String subject, int id) throws IOException, RestClientException {
    return (Schema) getSchemaBySubjectAndId(subject, id).rawSchema();
  }

  @Override
  default void close() throws IOException {
  }
}
