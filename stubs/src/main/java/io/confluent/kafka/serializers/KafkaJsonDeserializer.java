// Stands in for the maker's JSON deserializer (not on Maven Central): reads JSON with Jackson into maps, lists,
// strings, numbers and booleans.
package io.confluent.kafka.serializers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

public class KafkaJsonDeserializer<T> implements Deserializer<T> {

  private final ObjectMapper objectMapper = new ObjectMapper();

  @Override
  @SuppressWarnings("unchecked")
  public T deserialize(String topic, byte[] bytes) {
    if (bytes == null) {
      return null;
    }
    try {
      return (T) objectMapper.readValue(bytes, Object.class);
    } catch (IOException e) {
      throw new SerializationException("Error deserializing JSON message for topic " + topic, e);
    }
  }
}
