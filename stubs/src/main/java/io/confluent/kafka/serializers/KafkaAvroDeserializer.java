// Stands in for the maker's Avro deserializer (not on Maven Central): reads magic byte 0 and a 4-byte id (or
// magic byte 1 and a 16-byte GUID), fetches that writer schema from the registry and reads the Avro binary
// after it, into generic records, or with specific.avro.reader into generated classes, or with
// schema.reflection through Avro reflection. Settings: those of AbstractKafkaAvroSerDe and specific.avro.reader.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.ParsedSchema;
import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.serializers.schema.id.SchemaId;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.reflect.ReflectDatumReader;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.util.Utf8;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class KafkaAvroDeserializer extends AbstractKafkaAvroSerDe implements Deserializer<Object> {

  private boolean useSpecificAvroReader;

  public KafkaAvroDeserializer() {
  }

  public KafkaAvroDeserializer(SchemaRegistryClient client) {
    this.schemaRegistry = client;
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    configureSerDe(configs);
    useSpecificAvroReader = flag(configs, "specific.avro.reader", false);
  }

  @Override
  public Object deserialize(String topic, byte[] bytes) {
    return deserialize(topic, bytes, null);
  }

  /** Reads the value into the reader schema (null: the writer schema). */
  public Object deserialize(String topic, byte[] bytes, Schema readerSchema) {
    return bytes == null ? null : read(topic, bytes, readerSchema)[0];
  }

  /** The record and its schema's version under the subject the strategy names. */
  protected GenericContainerWithVersion deserializeWithSchemaAndVersion(String topic, boolean isKey, byte[] payload) {
    if (payload == null) {
      return null;
    }
    Object[] valueAndSchema = read(topic, payload, null);
    if (!(valueAndSchema[0] instanceof GenericContainer)) {
      throw new SerializationException("Not an Avro container for topic " + topic + ": " + valueAndSchema[0]);
    }
    Schema schema = (Schema) valueAndSchema[1];
    try {
      String subject = getSubjectName(topic, isKey, valueAndSchema[0], schema);
      int version = schemaRegistry.getVersion(subject, new AvroSchema(schema));
      return new GenericContainerWithVersion((GenericContainer) valueAndSchema[0], version);
    } catch (IOException | RestClientException e) {
      throw new SerializationException("Error getting the schema version for topic " + topic, e);
    }
  }

  /** The value and the writer schema. */
  private Object[] read(String topic, byte[] bytes, Schema readerSchema) {
    try {
      ByteBuffer buffer = ByteBuffer.wrap(bytes);
      SchemaId schemaId = new SchemaId(AvroSchema.TYPE);
      schemaId.fromBytes(buffer);
      ParsedSchema writer = schemaId.getId() != null
          ? schemaRegistry.getSchemaBySubjectAndId(null, schemaId.getId())
          : schemaRegistry.getSchemaByGuid(schemaId.getGuid().toString(), AvroSchema.TYPE);
      Schema writerSchema = (Schema) writer.rawSchema();
      Schema reader = readerSchema == null ? writerSchema : readerSchema;
      DatumReader<Object> datumReader = useSchemaReflection ? new ReflectDatumReader<>(writerSchema, reader)
          : useSpecificAvroReader ? new SpecificDatumReader<>(writerSchema, reader)
          : new GenericDatumReader<>(writerSchema, reader);
      Object value = datumReader.read(null,
          DecoderFactory.get().binaryDecoder(bytes, buffer.position(), buffer.remaining(), null));
      if (value instanceof Utf8) {
        value = value.toString();
      } else if (value instanceof ByteBuffer) {
        ByteBuffer valueBytes = (ByteBuffer) value;
        value = new byte[valueBytes.remaining()];
        valueBytes.get((byte[]) value);
      }
      return new Object[] {value, writerSchema};
    } catch (IOException | RestClientException | AvroRuntimeException | IllegalArgumentException
             | BufferUnderflowException e) {
      throw new SerializationException("Error deserializing Avro message for topic " + topic, e);
    }
  }
}
