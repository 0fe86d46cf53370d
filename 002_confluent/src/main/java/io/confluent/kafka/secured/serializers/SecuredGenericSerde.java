/*
 * Pairs one secured serializer and one deserializer for the same type as a Kafka Serde. configure
 * reads the cipher settings for both sides under default.key.serde or default.value.serde, the
 * Kafka Streams default serde keys, and close closes both. Subclasses supply the concrete pair
 * through the protected constructor.
 */
package io.confluent.kafka.secured.serializers;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

public class SecuredGenericSerde<O,
    S extends SecuredGenericSerializer<O>,
    D extends SecuredGenericDeserializer<O>>
    implements Serde<O> {
  private final S serializer;
  private final D deserializer;

  protected SecuredGenericSerde(S serializer, D deserializer) {
    this.serializer = serializer;
    this.deserializer = deserializer;
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    serializer.configure(configs, isKey, isKey ? "default.key.serde" : "default.value.serde");
    deserializer.configure(configs, isKey, isKey ? "default.key.serde" : "default.value.serde");
  }

  @Override
  public void close() {
    serializer.close();
    deserializer.close();
  }

  @Override
  public Serializer<O> serializer() {
    return serializer;
  }

  @Override
  public Deserializer<O> deserializer() {
    return deserializer;
  }
}
