// Stands in for the maker's Avro serializer (not on Maven Central): writes magic byte 0, the schema's 4-byte id
// in the registry and the value in Avro binary. Settings: those of AbstractKafkaAvroSerDe, and
// auto.register.schemas (default true; when false the schema must be registered under its subject already).
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.avro.AvroSchema;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

public class KafkaAvroSerializer extends AbstractKafkaAvroSerDe implements Serializer<Object> {

  private boolean isKey;
  private boolean autoRegisterSchema = true;

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    this.isKey = isKey;
    configureSerDe(configs);
    autoRegisterSchema = flag(configs, "auto.register.schemas", true);
  }

  @Override
  public byte[] serialize(String topic, Object data) {
    if (data == null) {
      return null;
    }
    Schema schema = AvroSchemaUtils.getSchema(data, useSchemaReflection);
    try {
      AvroSchema avroSchema = new AvroSchema(schema);
      String subject = getSubjectName(topic, isKey, data, schema);
      // This stub gets the id only by registering or by looking up this exact schema, while the
      // library's serializer can also use the subject's latest registered schema when
      // use.latest.version is set.
      int id = autoRegisterSchema ? schemaRegistry.register(subject, avroSchema) : schemaRegistry.getId(subject, avroSchema);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0);
      out.write(ByteBuffer.allocate(4).putInt(id).array());
      BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
      DatumWriter<Object> writer = data instanceof SpecificRecord ? new SpecificDatumWriter<>(schema)
          : data instanceof GenericContainer || !useSchemaReflection ? new GenericDatumWriter<>(schema)
          : new ReflectDatumWriter<>(schema);
      writer.write(data instanceof byte[] ? ByteBuffer.wrap((byte[]) data) : data, encoder);
      encoder.flush();
      return out.toByteArray();
    } catch (IOException | RestClientException | AvroRuntimeException | ClassCastException e) {
      throw new SerializationException("Error serializing Avro message for topic " + topic, e);
    }
  }
}
